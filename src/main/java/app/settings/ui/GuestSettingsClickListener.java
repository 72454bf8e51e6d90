/*
 * Handles clicks on the guest settings screen. The int action code fixed at construction chooses
 * what each click does. Code 0 goes back one destination and code 1 opens the login graph. Codes 2
 * to 5 open the twitter_url, facebook_url, privacy_url and terms_url string resources through an
 * ACTION_VIEW intent, and any other code goes to the licenses screen. Every branch reads
 * resources, the NavController or the activity through the stored fragment, so clicks must arrive
 * while that fragment is attached.
 */
package app.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.settings.GuestSettingsFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves several rows, and the action code picks the branch in onClick. A code outside 0
 * to 5 is not rejected; it falls through to the licenses branch.
 */
public final class GuestSettingsClickListener implements View.OnClickListener {
   /**
    * Final, so a given instance performs the same action on every click.
    */
   public final int action;
   /**
    * Supplies the NavController, the resources and the activity context for every branch.
    */
   public final GuestSettingsFragment fragment;
   
   public GuestSettingsClickListener(GuestSettingsFragment guestSettingsFragment, int i) {
      this.action = i;
      this.fragment = guestSettingsFragment;
   }
   
   @Override
   public final void onClick(View view) {
      GuestSettingsFragment guestSettingsFragment;
      int initialValue;
      NavController controller;
      Bundle args;
      String url;
      Intent intent;
      // Each case returns after a single navigation or intent, so one click runs exactly one
      // action.
      switch(this.action) {
      case 0:
         guestSettingsFragment = this.fragment;
         initialValue = GuestSettingsFragment.INITIAL_VALUE;
         // The Kotlin runtime check throws NullPointerException if the stored fragment is null,
         // before any navigation is attempted.
         Intrinsics.checkNotNullParameter(guestSettingsFragment, "this$0");
         // Looks up the NavController of the nearest NavHostFragment above this fragment and
         // throws if there is none.
         controller = NavHostFragment.findNavController(guestSettingsFragment);
         Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
         // navigateUp returns false and changes nothing when there is no destination to go up to.
         controller.navigateUp();
         return;
      case 1:
         guestSettingsFragment = this.fragment;
         initialValue = GuestSettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(guestSettingsFragment, "this$0");
         controller = NavHostFragment.findNavController(guestSettingsFragment);
         Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
         // The empty Bundle becomes the destination's arguments, and the null NavOptions leaves
         // the action's own defaults in force.
         args = new Bundle();
         controller.navigate(R.id.action_global_login_navigation, args, null);
         return;
      case 2:
         guestSettingsFragment = this.fragment;
         initialValue = GuestSettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(guestSettingsFragment, "this$0");
         url = guestSettingsFragment.getResources().getString(R.string.twitter_url);
         Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.twitter_url)");
         // An implicit VIEW intent lets the system choose the app for the URL. If no app can
         // handle it, startActivity throws ActivityNotFoundException.
         intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse(url));
         guestSettingsFragment.startActivity(intent);
         return;
      case 3:
         guestSettingsFragment = this.fragment;
         initialValue = GuestSettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(guestSettingsFragment, "this$0");
         url = guestSettingsFragment.getResources().getString(R.string.facebook_url);
         Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.facebook_url)");
         intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse(url));
         guestSettingsFragment.startActivity(intent);
         return;
      case 4:
         guestSettingsFragment = this.fragment;
         initialValue = GuestSettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(guestSettingsFragment, "this$0");
         url = guestSettingsFragment.getResources().getString(R.string.privacy_url);
         Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.privacy_url)");
         intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse(url));
         guestSettingsFragment.startActivity(intent);
         return;
      case 5:
         guestSettingsFragment = this.fragment;
         initialValue = GuestSettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(guestSettingsFragment, "this$0");
         url = guestSettingsFragment.getResources().getString(R.string.terms_url);
         Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.terms_url)");
         intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse(url));
         guestSettingsFragment.startActivity(intent);
         return;
      // Every code other than 0 to 5 ends up here, including negative ones.
      default:
         guestSettingsFragment = this.fragment;
         initialValue = GuestSettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(guestSettingsFragment, "this$0");
         controller = NavHostFragment.findNavController(guestSettingsFragment);
         Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
         args = new Bundle();
         controller.navigate(R.id.action_global_licensesFragment, args, null);
      }
   }
}
