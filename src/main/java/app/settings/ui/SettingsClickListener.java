/*
 * Dispatches clicks on the signed-in settings screen by an action code fixed at construction.
 * Codes 0 and 1 first check connectivity. When online, code 0 starts a one-time read of the server
 * time offset and code 1 shows a logout confirmation dialog; when offline, each shows a toast.
 * Codes 2 to 8 open the system notification page, navigate with the fragment's NavController, or
 * fire ACTION_VIEW intents for URL string resources. Code 9 picks a connect or a disconnect dialog
 * from the fragment's appUser. The positive buttons of these dialogs pass the follow-up step to
 * SettingsDialogClickListener with codes 0, 1 or 2. Codes outside 0 to 9 navigate up.
 */
package app.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.models.User;
import com.callefen.android.settings.SettingsFragment;

import app.backend.AppUtils;
import app.deeplink.FragmentDialogClickListener;
import app.box.listeners.FragmentDialogListener;
import app.box.listeners.ProfileDialogListener;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds only the code and the fragment, so every decision reads the fragment's fields as they are
 * at click time.
 */
public final class SettingsClickListener implements View.OnClickListener {
   public final int action;
   public final SettingsFragment fragment;
   
   public SettingsClickListener(SettingsFragment settingsFragment, int i) {
      this.action = i;
      this.fragment = settingsFragment;
   }
   
   @Override
   public final void onClick(View view) {
      SettingsFragment settingsFragment;
      Fragment hostFragment;
      int initialValue;
      NavController controller;
      Bundle args;
      AppUtils appUtils;
      FragmentActivity activity;
      String url;
      Intent intent;
      User user;
      User latestUser;
      switch(this.action) {
      case 0:
         settingsFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         appUtils = AppUtils.INSTANCE;
         activity = settingsFragment.requireActivity();
         Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
         // Without a network connection nothing is read, and the only effect is the no_internet
         // toast.
         if (AppUtils.isNetworkAvailable(activity)) {
            // Reads login_time from the rb_shared_preference file in mode 0 (MODE_PRIVATE).
            // getLong returns 0 when the key is missing, so a user with no stored time reaches
            // AccountAgeCheckListener with loginTime 0.
            long loginTime = settingsFragment.requireActivity().getSharedPreferences("rb_shared_preference", 0).getLong("login_time", 0L);
            // A single-value listener fires once with the node's current value and is then
            // removed, so the check runs once per click.
            AppUtils.serverTimeOffsetRef.addListenerForSingleValueEvent(new AccountAgeCheckListener(loginTime, settingsFragment));
         } else {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(settingsFragment.requireActivity(), R.string.no_internet, 0).show();
         }
         break;
      case 1:
         settingsFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         // Logged before the connectivity check, so the tap is recorded even when the device is
         // offline.
         AppLogger.INSTANCE.log("Logout tapped");
         appUtils = AppUtils.INSTANCE;
         activity = settingsFragment.requireActivity();
         Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
         // When offline, the user_offline toast replaces the dialog, so logout cannot be started
         // from this path without a connection.
         if (AppUtils.isNetworkAvailable(activity)) {
            // The yes button passes code 0 to SettingsDialogClickListener, which calls logout. The
            // no button uses ProfileDialogListener.SETTINGS.
            String message = settingsFragment.getResources().getString(R.string.settings_logout_message2);
            Intrinsics.checkNotNullExpressionValue(message, "resources.getString(R.st…settings_logout_message2)");
            (new AlertDialog.Builder(settingsFragment.requireActivity())).setTitle(settingsFragment.getResources().getString(R.string.settings_logout)).setMessage(message).setPositiveButton(settingsFragment.getResources().getString(R.string.label_yes), new SettingsDialogClickListener(settingsFragment, 0)).setNegativeButton(settingsFragment.getResources().getString(R.string.label_no), ProfileDialogListener.SETTINGS).show();
         } else {
            Toast.makeText(settingsFragment.requireActivity(), settingsFragment.getResources().getString(R.string.user_offline), 0).show();
         }
         break;
      case 2:
         hostFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(hostFragment, "this$0");
         // System notification settings from API 26 on, the in-app screen before
         if (Build.VERSION.SDK_INT >= 26) {
            // The EXTRA_APP_PACKAGE extra names which app's notification page the system should
            // open.
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            Context context = hostFragment.getContext();
            // getContext returns null when the fragment is detached. In that case the extra is put
            // as null and the intent is still started.
            String packageName = null;
            if (context != null) {
               packageName = context.getPackageName();
            }

            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
            hostFragment.startActivity(intent);
         } else {
            // Below API 26 the click navigates to the in-app notification settings destination
            // instead.
            controller = NavHostFragment.findNavController(hostFragment);
            Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
            args = new Bundle();
            controller.navigate(R.id.action_settingsFragment_to_notificationSettingsFragment, args, null);
         }
         break;
      case 3:
         settingsFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         // Goes to the blocked list destination with no arguments.
         controller = NavHostFragment.findNavController(settingsFragment);
         Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
         args = new Bundle();
         controller.navigate(R.id.action_settingsFragment_to_blockedListFragment, args, null);
         break;
      case 4:
         hostFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(hostFragment, "this$0");
         // Cases 4 to 7 differ only in the string resource parsed as the URL. A device with no app
         // for that URL makes startActivity throw.
         url = hostFragment.getResources().getString(R.string.twitter_url);
         Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.twitter_url)");
         intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse(url));
         hostFragment.startActivity(intent);
         break;
      case 5:
         hostFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(hostFragment, "this$0");
         url = hostFragment.getResources().getString(R.string.facebook_url);
         Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.facebook_url)");
         intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse(url));
         hostFragment.startActivity(intent);
         break;
      case 6:
         hostFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(hostFragment, "this$0");
         url = hostFragment.getResources().getString(R.string.privacy_url);
         Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.privacy_url)");
         intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse(url));
         hostFragment.startActivity(intent);
         break;
      case 7:
         hostFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(hostFragment, "this$0");
         url = hostFragment.getResources().getString(R.string.terms_url);
         Intrinsics.checkNotNullExpressionValue(url, "resources.getString(R.string.terms_url)");
         intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse(url));
         hostFragment.startActivity(intent);
         break;
      case 8:
         settingsFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         // Same licenses destination as the guest screen's default branch.
         controller = NavHostFragment.findNavController(settingsFragment);
         Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
         args = new Bundle();
         controller.navigate(R.id.action_global_licensesFragment, args, null);
         break;
      case 9:
         settingsFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         // Offers to disconnect when both Spotify id and token are stored, otherwise to connect
         user = settingsFragment.appUser;
         // Both spotify_id and spotify_token must be non-null for the disconnect dialog. For
         // example, a user with an id but a null token, or a null appUser, falls through to the
         // connect dialog. Disconnect confirms with code 1, which clears both fields; connect
         // confirms with code 2, which shows SpotifyAuthFragment.
         if ((user == null ? null : user.getSpotify_id()) != null) {
            latestUser = settingsFragment.appUser;
            if ((latestUser != null ? latestUser.getSpotify_token() : null) != null) {
               (new AlertDialog.Builder(settingsFragment.requireActivity())).setTitle(settingsFragment.getResources().getString(R.string.settings_disconnect_spotify)).setMessage(settingsFragment.getResources().getString(R.string.settings_disconnect_spotify_msg)).setPositiveButton(settingsFragment.getResources().getString(R.string.disconnect_label), new SettingsDialogClickListener(settingsFragment, 1)).setNegativeButton(settingsFragment.getResources().getString(R.string.cancel_label), FragmentDialogClickListener.settings).show();
               // Leaves the switch so the connect dialog below is not shown as well.
               break;
            }
         }

         (new AlertDialog.Builder(settingsFragment.requireActivity())).setTitle(settingsFragment.getResources().getString(R.string.settings_connect_spotify)).setMessage(settingsFragment.getResources().getString(R.string.settings_connect_spotify_msg)).setPositiveButton(settingsFragment.getResources().getString(R.string.connect_label), new SettingsDialogClickListener(settingsFragment, 2)).setNegativeButton(settingsFragment.getResources().getString(R.string.cancel_label), FragmentDialogListener.SETTINGS).show();
         break;
      // Every code outside 0 to 9 navigates up, the same as the back control.
      default:
         settingsFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         controller = NavHostFragment.findNavController(settingsFragment);
         Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
         controller.navigateUp();
      }
   }
}
