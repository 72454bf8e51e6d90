/*
 * Click handler for the email login screen, where an integer type picks the action. Type 1
 * validates the typed address and, when online, asks Firebase to email a sign-in link to it; every
 * other type pops the navigation back stack. Before sending, it hides the send and back buttons,
 * shows the progress bar and stores the address in shared preferences. The send task's completion
 * goes to EmailSendListener with the fragment's view model. The binding is fetched again before
 * each view change and must be non-null while a click runs.
 */
package app.deeplink;

import android.content.SharedPreferences;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.R;
import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.auth.EmailLoginFragment;

import app.backend.AppUtils;
import app.ui.EmailLoginBinding;
import com.google.firebase.auth.ActionCodeSettings;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

import java.util.Objects;

public final class EmailLoginClickListener implements View.OnClickListener {

    /**
     * Only 1 sends the link; 0 and any value other than 1 navigate up.
     */
    public final int type;
    public final EmailLoginFragment fragment;

    public EmailLoginClickListener(EmailLoginFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                EmailLoginFragment fragment = this.fragment;
                int requestCode = EmailLoginFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                NavController controller = NavHostFragment.findNavController(fragment);
                Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
                controller.navigateUp();
            }
            return;

            case 1: {
                EmailLoginFragment fragment = this.fragment;
                int requestCode = EmailLoginFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                AppUtils utils = AppUtils.INSTANCE;
                FragmentActivity activity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                // When offline, the address is neither checked nor stored and no request is made;
                // the else branch only shows a toast.
                if (AppUtils.isNetworkAvailable(activity)) {
                    EmailLoginBinding binding = fragment.getBinding();
                    Intrinsics.checkNotNull(binding);
                    String email = ((EditText) binding.emailInput).getText().toString();
                    Intrinsics.checkNotNullParameter(email, "email");
                    // The whole text must match Android's email pattern, so an empty field or an
                    // address with surrounding spaces fails. On failure only the field's error is
                    // set, and the buttons stay usable.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        binding = fragment.getBinding();
                        Intrinsics.checkNotNull(binding);
                        ((EditText) binding.emailInput).setError(fragment.getResources().getString(R.string.invalid_email));
                    } else {
                        // Visibility 4 is INVISIBLE and 0 is VISIBLE. Hiding send and back stops a
                        // second tap while the request runs, and the buttons keep their space so
                        // the layout does not shift.
                        binding = fragment.getBinding();
                        Intrinsics.checkNotNull(binding);
                        ((Button) binding.sendButton).setVisibility(4);
                        binding = fragment.getBinding();
                        Intrinsics.checkNotNull(binding);
                        ((Button) binding.backButton).setVisibility(4);
                        binding = fragment.getBinding();
                        Intrinsics.checkNotNull(binding);
                        ((ProgressBar) binding.progressBar).setVisibility(0);
                        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so "user_email" is
                        // on disk before the link request starts.
                        SharedPreferences.Editor editor = fragment.requireActivity().getSharedPreferences("rb_shared_preference", 0).edit();
                        editor.putString("user_email", email);
                        editor.commit();
                        AuthViewModel viewModel = fragment.getViewModel();
                        // If the fragment has no view model, this throws a NullPointerException
                        // before any request is sent.
                        Objects.requireNonNull(viewModel);
                        Timber.d("Email: %s", email);
                        // Settings for the sign-in link that is sent by email.
                        ActionCodeSettings.Builder settingsBuilder = ActionCodeSettings.newBuilder();
                        // Continue URL that the emailed link carries.
                        settingsBuilder.setUrl("https://app.example/finish-sign-up");
                        // The emailed link is to be opened and handled inside the app rather than
                        // on a web page.
                        settingsBuilder.setHandleCodeInApp(true);
                        settingsBuilder.setIOSBundleId("com.example.app.ios");
                        // true asks Android to offer installing the app when it is missing; null
                        // sets no minimum app version.
                        settingsBuilder.setAndroidPackageName("com.example.app.android", true, null);
                        ActionCodeSettings settings = settingsBuilder.build();
                        // The default FirebaseAuth instance, tied to the default Firebase app.
                        FirebaseAuth auth = FirebaseAuth.getInstance();
/* Left out of the build (see README):
                        m6.a_2.j(auth, "getInstance()");
                        com.google.android.gms.common.internal.a_2.e(email);
                        // Email-link sign-in is refused unless the settings allow handling the
                        // code in the app. This throws on the click thread; it does not fail the
                        // request task.
                        if (!settings.z) {
                            String err = "You must set canHandleCodeInApp in your ActionCodeSettings to true for Email-Link Sign-in.";
                            throw new IllegalArgumentException(err);
                        }

                        jb_2 api = auth.e;
                        hc.d_2 firebaseApp = auth.a;
                        String tenantId = auth.i;
                        Objects.requireNonNull(api);
                        settings.B = 6;
                        // The request carries the email, the settings built above, and the tenant
                        // id of this FirebaseAuth instance.
                        nd_2 request = new bc_2(email, settings, tenantId, "sendSignInLinkToEmail");
                        request.f(firebaseApp);
*/
                        Intrinsics.checkNotNullExpressionValue(auth, "getInstance()");
                        // The send runs asynchronously, and both success and failure reach
                        // EmailSendListener, built with false and the view model; this method does
                        // not show the hidden buttons again.
                        auth.sendSignInLinkToEmail(email, settings).addOnCompleteListener(new EmailSendListener(false, viewModel));
                    }
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(fragment.requireActivity(), R.string.no_internet, 0).show();
                }
            }
            return;

            // Any type other than 0 and 1 ends here and, like case 0, pops the back stack.
            default: {
                EmailLoginFragment fragment = this.fragment;
                int requestCode = EmailLoginFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                NavController controller = NavHostFragment.findNavController(fragment);
                Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
                controller.navigateUp();
            }
        }
    }
}
