/*
 * Dialog button handler whose action depends on which constructor built it. Built from the
 * missing-email fragment, it navigates to the onboarding destination and closes the dialog. Built
 * from the edit-profile fragment, it asks for permission to read external storage. The which
 * argument is ignored, so every button it is attached to behaves the same.
 */
package app.deeplink;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.auth.MissingEmailFragment;
import com.callefen.android.profile.EditProfileFragment;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final Object target;
    /**
     * 0 means a MissingEmailFragment target and 1 an EditProfileFragment; onClick casts target by
     * this code, so the two fields are fixed together at construction.
     */
    public final int type;

    public DialogActionListener(MissingEmailFragment fragment) {
        this.type = 0;
        this.target = fragment;
    }

    public DialogActionListener(EditProfileFragment fragment) {
        this.type = 1;
        this.target = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0: {
                MissingEmailFragment target = (MissingEmailFragment) this.target;
                int requestCode = MissingEmailFragment.DEFAULT_REQUEST;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "this$0");
                NavController controller = NavHostFragment.findNavController(target);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
                controller.navigate(R.id.onBoardingFragment, null, null);
                dialog.dismiss();
            }
            return;
            default: {
                EditProfileFragment target = (EditProfileFragment) this.target;
                int initialState = EditProfileFragment.INITIAL_STATE;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "this$0");
                String[] permissions = new String[1];
                String permission = "android.permission.READ_EXTERNAL_STORAGE";
                permissions[0] = permission;
                // The answer arrives through the activity's permission result callback with
                // request code 101; this branch leaves the dialog open.
                androidx.core.app.ActivityCompat.requestPermissions(target.requireActivity(), permissions, 101);
            }
        }
    }
}
