package app.deeplink;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.auth.MissingEmailFragment;
import com.callefen.android.profile.EditProfileFragment;

/**
 * Dialog button handler for two screens. Each constructor fixes the type, so the cast in onClick
 * always matches the target's class.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final Object target;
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
                int requestCode = MissingEmailFragment.REQUEST_CODE;
                m6.a_2.k(target, "this$0");
                NavController controller = NavHostFragment.findNavController(target);
                m6.a_2.h(controller, "NavHostFragment.findNavController(this)");
                // Navigates to the onboarding destination by id, then dismisses the dialog.
                controller.d(R.id.onBoardingFragment, null, null);
                dialog.dismiss();
            }
            return;
            default: {
                EditProfileFragment target = (EditProfileFragment) this.target;
                int initialState = EditProfileFragment.INITIAL_STATE;
                m6.a_2.k(target, "this$0");
                String[] permissions = new String[1];
                String permission = "android.permission.READ_EXTERNAL_STORAGE";
                permissions[0] = permission;
                // 101 is the request code returned with the permission result. Any handler for
                // that result must check the same number.
                c0.b_2.b(target.requireActivity(), permissions, 101);
            }
        }
    }
}
