/*
 * Handles taps on the missing-email screen. Its submit path (type 1) checks the network, validates
 * the typed address and swaps the form for a progress bar. It then reads the link stored under
 * "email_link" in the "rb_shared_preference" preferences and passes the address, that link and the
 * activity to the view model's signIn. The fragment's binding must be non-null whenever a click
 * arrives.
 */
package app.deeplink;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.auth.MissingEmailFragment;

import app.backend.AppUtils;
import app.databinding.MissingEmailBinding;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the missing-email screen buttons: 0 pops the back stack, 1 submits the address, and any
 * other type asks to leave through the fragment's cancel dialog.
 */
public final class MissingEmailClickListener implements View.OnClickListener {

    /**
     * Fixed per instance, so each button needs its own listener.
     */
    public final int type;
    public final MissingEmailFragment fragment;

    public MissingEmailClickListener(MissingEmailFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        // The cases have no braces, so the fragment and requestCode locals declared under case 0
        // stay in scope for the later cases. Each case assigns them before reading, as Java
        // requires when case 0 is skipped.
        switch (type) {

            case 0:
                MissingEmailFragment fragment = this.fragment;
                int requestCode = MissingEmailFragment.DEFAULT_REQUEST;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                NavController controller = NavHostFragment.findNavController(fragment);
                Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
                controller.navigateUp();
            return;

            case 1:
                fragment = this.fragment;
                requestCode = MissingEmailFragment.DEFAULT_REQUEST;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                AppUtils utils = AppUtils.INSTANCE;
                FragmentActivity activity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                // When offline, the address is not read and only a short toast appears.
                if (AppUtils.isNetworkAvailable(activity)) {
                    MissingEmailBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    String email = ((EditText) binding.emailInput).getText().toString();
                    Intrinsics.checkNotNullParameter(email, "email");
                    // The full text must match Android's email pattern, so an empty field fails;
                    // in that case only an error is shown on the input.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        binding = fragment.binding;
                        Intrinsics.checkNotNull(binding);
                        ((EditText) binding.emailInput).setError(fragment.getResources().getString(R.string.invalid_email));
                    } else {
                        // Visibility 8 is GONE and 0 is VISIBLE: the form leaves the layout and
                        // the progress bar takes its place before any sign-in starts.
                        binding = fragment.binding;
                        Intrinsics.checkNotNull(binding);
                        ((ConstraintLayout) binding.contentLayout).setVisibility(8);
                        binding = fragment.binding;
                        Intrinsics.checkNotNull(binding);
                        ((ProgressBar) binding.progressBar).setVisibility(0);
                        String emailLink = fragment.requireActivity().getSharedPreferences("rb_shared_preference", 0)
                                .getString("email_link", null);
                        // With no stored link, no sign-in call is made, and the screen stays on
                        // the progress bar with the form hidden.
                        if (emailLink != null) {
                            AuthViewModel viewModel = fragment.getViewModel();
                            FragmentActivity currentActivity = fragment.requireActivity();
                            Intrinsics.checkNotNullExpressionValue(currentActivity, "requireActivity()");
                            viewModel.signIn(email, emailLink, currentActivity);
                        }
                    }
                } else {
                    Toast.makeText(fragment.requireActivity(), R.string.no_internet, 0).show();
                }
            return;

            default:
                fragment = this.fragment;
                requestCode = MissingEmailFragment.DEFAULT_REQUEST;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.showCancelDialog();
        }
    }
}
