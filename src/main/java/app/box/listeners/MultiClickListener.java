package app.box.listeners;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.boxui.CreateBoxGifCallback;
import app.profile.listeners.FollowListAdapter;

import com.giphy.sdk.ui.views.c_2;
import com.callefen.android.R;
import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.create.CreateBoxFragment;
import com.callefen.android.home.HomeFragment;
import com.callefen.android.models.Box;
import com.callefen.android.models.User;
import com.callefen.android.profile.UserProfileFragment;

import java.io.Serializable;

import kg.n_2;

public final class MultiClickListener implements View.OnClickListener {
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
        GPHGifCallback gPHGifCallback = new GPHGifCallback(boxSettingsFragment);
        ((c_2) this.source).F0 = gPHGifCallback;
        ((c_2) this.source).y(boxSettingsFragment.getChildFragmentManager(), "giphy_dialog");
        return;

      case 1:
        CreateBoxFragment createBoxFragment = (CreateBoxFragment) this.owner;
        CreateBoxGifCallback gifCallback = new CreateBoxGifCallback(createBoxFragment);
        ((c_2) this.source).F0 = gifCallback;
        ((c_2) this.source).y(createBoxFragment.getChildFragmentManager(), "giphy_dialog");
        return;

      case 2:
        HomeFragment homeFragment = (HomeFragment) this.owner;
        Box box = (Box) ((n_2) this.source).t;
        if (box != null) {
          whitelisted = box.getWhitelisted();
        }
        // Boxes with an unknown or positive whitelist flag open directly, the rest go through the PIN screen
        if (whitelisted == null) {
          Object obj = ((n_2) this.source).t;
          m6.a_2.i(obj);
          Box box2 = (Box) obj;
          NavController childFragmentNavController = NavHostFragment.u(homeFragment);
          Bundle bundle = new Bundle();
          if (Parcelable.class.isAssignableFrom(Box.class)) {
            bundle.putParcelable("box", (Parcelable) (Object) box2);
          } else if (!Serializable.class.isAssignableFrom(Box.class)) {
            throw new UnsupportedOperationException(Box.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
          } else {
            bundle.putSerializable("box", (Serializable) box2);
          }
          childFragmentNavController.d(R.id.action_global_boxFragment, bundle, null);
          return;
        } else if (whitelisted) {
          Object obj2 = ((n_2) this.source).t;
          m6.a_2.i(obj2);
          Box box3 = (Box) obj2;
          NavController childFragmentNavController2 = NavHostFragment.u(homeFragment);
          Bundle bundle2 = new Bundle();
          if (Parcelable.class.isAssignableFrom(Box.class)) {
            bundle2.putParcelable("box", (Parcelable) (Object) box3);
          } else if (!Serializable.class.isAssignableFrom(Box.class)) {
            throw new UnsupportedOperationException(Box.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
          } else {
            bundle2.putSerializable("box", (Serializable) box3);
          }
          childFragmentNavController2.d(R.id.action_global_boxFragment, bundle2, null);
          return;
        } else {
          Object obj3 = ((n_2) this.source).t;
          m6.a_2.i(obj3);
          Box box4 = (Box) obj3;
          NavController childFragmentNavController3 = NavHostFragment.u(homeFragment);
          Bundle bundle3 = new Bundle();
          if (Parcelable.class.isAssignableFrom(Box.class)) {
            bundle3.putParcelable("box", (Parcelable) (Object) box4);
          } else if (!Serializable.class.isAssignableFrom(Box.class)) {
            throw new UnsupportedOperationException(Box.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
          } else {
            bundle3.putSerializable("box", (Serializable) box4);
          }
          childFragmentNavController3.d(R.id.action_global_pinFragment, bundle3, null);
          return;
        }

      case 3:
        User user = (User) this.source;
        FollowListAdapter followListAdapter = (FollowListAdapter) this.owner;
        String guest_name = user.getGuest_name();
        if (guest_name == null || guest_name.length() == 0) {
          i = 1;
        }
        // Only users without a guest name are passed on
        if (i != 0) {
          FollowListAdapter.FollowListener followListener = followListAdapter.listener;
          String id2 = user.getId();
          m6.a_2.i(id2);
          followListener.onUserSelected(id2);
        }
        return;

      default:
        Box box5 = (Box) this.source;
        UserProfileFragment userProfileFragment = (UserProfileFragment) this.owner;
        NavController childFragmentNavController4 = NavHostFragment.u(userProfileFragment);
        Bundle bundle4 = new Bundle();
        if (Parcelable.class.isAssignableFrom(Box.class)) {
          bundle4.putParcelable("box", (Parcelable) (Object) box5);
        } else if (!Serializable.class.isAssignableFrom(Box.class)) {
          throw new UnsupportedOperationException(Box.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        } else {
          bundle4.putSerializable("box", (Serializable) box5);
        }
        childFragmentNavController4.d(R.id.action_global_boxFragment, bundle4, null);
        return;
    }
  }

  public MultiClickListener(Box box, UserProfileFragment userProfileFragment) {
    this.action = 4;
    this.source = box;
    this.owner = userProfileFragment;
  }

  public MultiClickListener(n_2 recentBox, HomeFragment homeFragment) {
    this.action = 2;
    this.source = recentBox;
    this.owner = homeFragment;
  }

  public MultiClickListener(User user, FollowListAdapter followListAdapter) {
    this.action = 3;
    this.source = user;
    this.owner = followListAdapter;
  }

  public MultiClickListener(c_2 giphyDialog, BoxSettingsFragment boxSettingsFragment) {
    this.action = 0;
    this.source = giphyDialog;
    this.owner = boxSettingsFragment;
  }

  public MultiClickListener(c_2 giphyDialog, CreateBoxFragment createBoxFragment) {
    this.action = 1;
    this.source = giphyDialog;
    this.owner = createBoxFragment;
  }
}
