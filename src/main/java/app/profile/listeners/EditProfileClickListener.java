/*
 * Handles three clicks on the edit-profile screen, chosen by the index given at construction. 0
 * navigates back, 1 starts picking a new avatar image, and any other value opens the colour
 * screen. The last two require a network connection and otherwise only show a no-internet toast.
 * Image picking also needs read access to external storage. It either explains the need in a
 * dialog, requests the permission, or launches the picker when access is already granted.
 */
package app.profile.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.backend.AppUtils;
import app.deeplink.DialogActionListener;
import com.callefen.android.R;
import com.callefen.android.profile.EditProfileFragment;
import kotlin.jvm.internal.Intrinsics;

public final class EditProfileClickListener implements View.OnClickListener {
    /**
     * 0 is back navigation, 1 is avatar picking, anything else is colour selection.
     */
    public final int caseIndex;
    public final EditProfileFragment fragment;

    public EditProfileClickListener(EditProfileFragment editProfileFragment, int i) {
        this.caseIndex = i;
        this.fragment = editProfileFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0: {
                EditProfileFragment fragment = this.fragment;
                int i = EditProfileFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // findNavController walks up from the fragment to its NavHost and throws if the
                // fragment is not inside one.
                NavController navController = NavHostFragment.findNavController(fragment);
                Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
                navController.navigateUp();
                return;
            }
            case 1: {
                EditProfileFragment fragment = this.fragment;
                int i = EditProfileFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                AppUtils appUtils = AppUtils.INSTANCE;
                FragmentActivity requireActivity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                if (AppUtils.isNetworkAvailable(requireActivity)) {
                    // The permission is checked on every tap, so a grant or revoke made in system
                    // settings takes effect on the next click.
                    if (ContextCompat.checkSelfPermission(fragment.requireActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        Activity requiredActivity = fragment.requireActivity();
                        // True when the user has refused before without choosing not to be asked
                        // again. A non-cancelable dialog then explains the request, and its OK
                        // button passes control to DialogActionListener.
                        if (requiredActivity.shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
                            builder.setTitle(R.string.edit_profile_change_photo);
                            builder.setMessage(R.string.edit_profile_avatar_permission);
                            builder.setPositiveButton(R.string.label_ok, new DialogActionListener(fragment));
                            builder.setCancelable(false);
                            builder.create();
                            builder.show();
                        } else {
                            // Requested through the activity, so the answer arrives at the
                            // activity's permission callback with request code 101, not back at
                            // this listener.
                            ActivityCompat.requestPermissions(fragment.requireActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 101);
                        }
                    } else {
                        Intent intent = new Intent("android.intent.action.PICK");
                        intent.setType("image/*");
                        fragment.startActivityForResult(intent, 1991);
                    }
                } else {
                    Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                Fragment fragment = this.fragment;
                int i = EditProfileFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                AppUtils appUtils = AppUtils.INSTANCE;
                FragmentActivity requireActivity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                if (AppUtils.isNetworkAvailable(requireActivity)) {
                    NavController navController = NavHostFragment.findNavController(fragment);
                    Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
                    // Navigates with an empty Bundle and no NavOptions, so the colour screen
                    // receives no arguments.
                    navController.navigate(R.id.action_editProfileFragment_to_colorFragment, new Bundle(), null);
                } else {
                    Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
