/*
 * Handles five unrelated click actions, the action number being fixed by which constructor built
 * the listener: 0 and 1 open a Giphy dialog for the box settings or create box screen, 2 opens the
 * recent box from the home screen, 3 reports a follow list user click, and 4 opens a box from a
 * user profile. The owner is the fragment or adapter that acts and the source is the data or
 * dialog it acts on; onClick casts both according to action. Each box opening packs the Box into a
 * Bundle under the key "box" before navigating.
 */
package app.box.listeners;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.boxui.CreateBoxGifCallback;
import app.profile.listeners.FollowListAdapter;

import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.callefen.android.R;
import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.create.CreateBoxFragment;
import com.callefen.android.home.HomeFragment;
import com.callefen.android.models.Box;
import com.callefen.android.models.User;
import com.callefen.android.profile.UserProfileFragment;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class MultiClickListener implements View.OnClickListener {
  /**
   * Set only by the constructors, to a value from 0 to 4; the default branch of onClick is the one
   * for 4.
   */
  public final int action;
  public final Object owner;
  public final Object source;

  @Override
  public final void onClick(View view) {
    int action = this.action;
    int i = 0;
    Boolean whitelisted = null;
    switch(action) {
      case 0:
        BoxSettingsFragment boxSettingsFragment = (BoxSettingsFragment) this.owner;
        // The gif selection listener is installed before show, so a chosen gif goes to
        // GiphyCallback for the settings fragment; the dialog is shown in that fragment's child
        // fragment manager under the tag giphy_dialog.
        GiphyCallback gPHGifCallback = new GiphyCallback(boxSettingsFragment);
        ((GiphyDialogFragment) this.source).setGifSelectionListener(gPHGifCallback);
        ((GiphyDialogFragment) this.source).show(boxSettingsFragment.getChildFragmentManager(), "giphy_dialog");
        return;

      case 1:
        CreateBoxFragment createBoxFragment = (CreateBoxFragment) this.owner;
        // Same as action 0, but the selection goes to CreateBoxGifCallback for the create box
        // fragment.
        CreateBoxGifCallback gifCallback = new CreateBoxGifCallback(createBoxFragment);
        ((GiphyDialogFragment) this.source).setGifSelectionListener(gifCallback);
        ((GiphyDialogFragment) this.source).show(createBoxFragment.getChildFragmentManager(), "giphy_dialog");
        return;

      case 2:
        HomeFragment homeFragment = (HomeFragment) this.owner;
        // The box is read from the ref at click time, not when the listener was built; an empty
        // ref leaves whitelisted null.
        Box box = (Box) ((Ref.ObjectRef) this.source).element;
        if (box != null) {
          whitelisted = box.getWhitelisted();
        }
        // Boxes with an unknown or positive whitelist flag open directly, the rest go through the PIN screen
        if (whitelisted == null) {
          Object obj = ((Ref.ObjectRef) this.source).element;
          // checkNotNull throws if the ref still holds no box, since an empty ref also leaves
          // whitelisted null and lands in this branch.
          Intrinsics.checkNotNull(obj);
          Box box2 = (Box) obj;
          NavController childFragmentNavController = NavHostFragment.findNavController(homeFragment);
          Bundle bundle = new Bundle();
          // Box is checked at run time: Parcelable is preferred, Serializable is the fallback, and
          // a class that is neither throws UnsupportedOperationException before any navigation.
          if (Parcelable.class.isAssignableFrom(Box.class)) {
            bundle.putParcelable("box", (Parcelable) (Object) box2);
          } else if (!Serializable.class.isAssignableFrom(Box.class)) {
            throw new UnsupportedOperationException(Box.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
          } else {
            bundle.putSerializable("box", (Serializable) box2);
          }
          // No nav options are passed; the box screen receives the bundle as its arguments.
          childFragmentNavController.navigate(R.id.action_global_boxFragment, bundle, null);
          return;
        } else if (whitelisted) {
          Object obj2 = ((Ref.ObjectRef) this.source).element;
          Intrinsics.checkNotNull(obj2);
          Box box3 = (Box) obj2;
          NavController childFragmentNavController2 = NavHostFragment.findNavController(homeFragment);
          Bundle bundle2 = new Bundle();
          if (Parcelable.class.isAssignableFrom(Box.class)) {
            bundle2.putParcelable("box", (Parcelable) (Object) box3);
          } else if (!Serializable.class.isAssignableFrom(Box.class)) {
            throw new UnsupportedOperationException(Box.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
          } else {
            bundle2.putSerializable("box", (Serializable) box3);
          }
          childFragmentNavController2.navigate(R.id.action_global_boxFragment, bundle2, null);
          return;
        } else {
          Object obj3 = ((Ref.ObjectRef) this.source).element;
          Intrinsics.checkNotNull(obj3);
          Box box4 = (Box) obj3;
          NavController childFragmentNavController3 = NavHostFragment.findNavController(homeFragment);
          Bundle bundle3 = new Bundle();
          if (Parcelable.class.isAssignableFrom(Box.class)) {
            bundle3.putParcelable("box", (Parcelable) (Object) box4);
          } else if (!Serializable.class.isAssignableFrom(Box.class)) {
            throw new UnsupportedOperationException(Box.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
          } else {
            bundle3.putSerializable("box", (Serializable) box4);
          }
          // A whitelist flag of false sends the same bundle to the PIN screen instead of the box
          // screen.
          childFragmentNavController3.navigate(R.id.action_global_pinFragment, bundle3, null);
          return;
        }

      case 3:
        User user = (User) this.source;
        FollowListAdapter followListAdapter = (FollowListAdapter) this.owner;
        String guest_name = user.getGuest_name();
        // i starts at 0 and becomes 1 only for a null or empty guest name, so "" gives 1 and any
        // non-empty name leaves 0.
        if (guest_name == null || guest_name.length() == 0) {
          i = 1;
        }
        // Only users without a guest name are passed on
        if (i != 0) {
          FollowListAdapter.FollowListener followListener = followListAdapter.listener;
          String id2 = user.getId();
          // A forwarded user must have a non-null id, or checkNotNull throws before the listener
          // is called.
          Intrinsics.checkNotNull(id2);
          followListener.onUserClicked(id2);
        }
        return;

      default:
        // Action 4 opens the box captured at construction straight on the box screen, with no
        // whitelist or PIN check.
        Box box5 = (Box) this.source;
        UserProfileFragment userProfileFragment = (UserProfileFragment) this.owner;
        NavController childFragmentNavController4 = NavHostFragment.findNavController(userProfileFragment);
        Bundle bundle4 = new Bundle();
        if (Parcelable.class.isAssignableFrom(Box.class)) {
          bundle4.putParcelable("box", (Parcelable) (Object) box5);
        } else if (!Serializable.class.isAssignableFrom(Box.class)) {
          throw new UnsupportedOperationException(Box.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        } else {
          bundle4.putSerializable("box", (Serializable) box5);
        }
        childFragmentNavController4.navigate(R.id.action_global_boxFragment, bundle4, null);
        return;
    }
  }

  public MultiClickListener(Box box, UserProfileFragment userProfileFragment) {
    this.action = 4;
    this.source = box;
    this.owner = userProfileFragment;
  }

  /**
   * The ref itself is stored rather than its current element, so the box it holds can change
   * between building the listener and the click.
   */
  public MultiClickListener(Ref.ObjectRef recentBox, HomeFragment homeFragment) {
    this.action = 2;
    this.source = recentBox;
    this.owner = homeFragment;
  }

  public MultiClickListener(User user, FollowListAdapter followListAdapter) {
    this.action = 3;
    this.source = user;
    this.owner = followListAdapter;
  }

  public MultiClickListener(GiphyDialogFragment giphyDialog, BoxSettingsFragment boxSettingsFragment) {
    this.action = 0;
    this.source = giphyDialog;
    this.owner = boxSettingsFragment;
  }

  public MultiClickListener(GiphyDialogFragment giphyDialog, CreateBoxFragment createBoxFragment) {
    this.action = 1;
    this.source = giphyDialog;
    this.owner = createBoxFragment;
  }
}
