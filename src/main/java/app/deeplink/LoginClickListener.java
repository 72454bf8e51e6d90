package app.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.R;
import com.callefen.android.auth.LoginFragment;

import app.auth.FailureHandler;
import app.auth.SuccessHandler;
import app.backend.AppUtils;
import app.databinding.AuthBinding;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;



/**
 * Handles the login screen buttons by type: 0 Facebook, 1 Apple, 2 opens email login, 3 guest
 * login, and any other value pops the back stack.
 */
public final class LoginClickListener implements View.OnClickListener {

    public final int type;
    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                LoginFragment fragment = this.fragment;
                int requestCode = LoginFragment.facebookRequestCode;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                AppUtils utils = AppUtils.INSTANCE;

                FragmentActivity activity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                // Offline taps only show a toast, and the Facebook button is not triggered.
                if (AppUtils.isNetworkAvailable(activity)) {
                    AuthBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((ProgressBar) binding.progressBar).setVisibility(0);
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((ConstraintLayout) binding.contentLayout).setVisibility(8);
                    binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    ((LoginButton) binding.facebookLoginButton).performClick();
                } else {
                    Toast.makeText(fragment.requireActivity(), R.string.no_internet, 0).show();
                }
            }
            return;

            case 1: {
                LoginFragment fragment = this.fragment;
                int requestCode = LoginFragment.facebookRequestCode;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Timber.d("Tapped apple sign in");
                FirebaseAuth appleAuth = FirebaseAuth.getInstance();
                Objects.requireNonNull(appleAuth, "null reference");
                OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
                String[] scopes = new String[]{"email", "name"};
                ArrayList scopeList = new ArrayList(java.util.Arrays.asList(scopes));
                // The scopes go into the provider's extras bundle under this key, and that bundle
                // later becomes the sign-in intent's extras.
                provider.setScopes(new ArrayList(scopeList));
                FirebaseAuth auth = fragment.firebaseAuth;
                // The fragment's auth field must be set before this tap; if it is null, the click
                // ends in an exception.
                if (auth == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("auth");
                    throw null;
                }
                FirebaseUser user = auth.getCurrentUser();
                Boolean isGuest;
                if (user == null) {
                    isGuest = null;
                } else {
                    isGuest = user.isAnonymous();
                }
                FirebaseAuth currentAuth = fragment.firebaseAuth;
                if (currentAuth == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("auth");
                    throw null;
                }
                FirebaseUser currentUser = currentAuth.getCurrentUser();
                String uid;
                if (currentUser == null) {
                    uid = null;
                } else {
                    uid = currentUser.getUid();
                }
                // This runs only when isGuest is exactly Boolean.TRUE and a uid exists. With no
                // signed-in user both values stay null, so the "pushids" call is skipped.
                if (Intrinsics.areEqual(isGuest, Boolean.TRUE) && uid != null) {
                    AppUtils utils = AppUtils.INSTANCE;
                    AppUtils.usersRef.child(uid).child("pushids").removeValue();
                }
                AuthBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                ((ProgressBar) binding.progressBar).setVisibility(0);
                binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                ((ConstraintLayout) binding.contentLayout).setVisibility(8);
                Timber.d("Guest: " + isGuest + ", UID: " + uid);
                FirebaseAuth signInAuth = fragment.firebaseAuth;
                if (signInAuth == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("auth");
                    throw null;
                }
                Activity activity = fragment.requireActivity();
                Objects.requireNonNull(activity, "null reference");
/* Left out of the build (see README):
                sa.j_2 taskSource = new sa.j_2<>();
                // Only one provider flow may be pending per FirebaseAuth. The flag is set and the
                // receiver is registered for the auth-intent action before the sign-in activity is
                // started, so the result broadcast has a listener.
                p_2 flowState = signInAuth.k.b;
                int started;
                // A flow that is already pending fails with status 17057.
                if (!flowState.a) {
                    qc.o_2 receiver = (qc.o_2) (flowState.b = new qc.o_2(flowState, activity, taskSource, signInAuth, null));
                    y0.a_2.a(activity)
                            .b(receiver, new IntentFilter("com.google.firebase.auth.ACTION_RECEIVE_FIREBASE_AUTH_INTENT"));
                    started = 1;
                    flowState.a = true;
                } else {
                    started = 0;
                }
                sa.i_2 signInTask;
                if (started == 0) {
                    signInTask = l_2.d(nc_2.a(new Status(17057, null)));
                } else {
                    a0_2 flowManager = signInAuth.k;
                    Context applicationContext = activity.getApplicationContext();
                    Objects.requireNonNull(flowManager);
                    Objects.requireNonNull(applicationContext, "null reference");
                    // The app name is committed synchronously before the sign-in page opens, so it
                    // is stored even if this process is killed while that page is in front.
                    SharedPreferences.Editor editor = applicationContext.getSharedPreferences("com.google.firebase.auth.internal.ProcessDeathHelper", 0).edit();
                    hc.d_2 firebaseApp = signInAuth.a;
                    firebaseApp.a();
                    editor.putString("firebaseAppName", firebaseApp.b);
                    editor.commit();
                    // Opens the provider's sign-in page through Firebase's generic IDP activity.
                    Intent intent = new Intent("com.google.firebase.auth.internal.NONGMSCORE_SIGN_IN");
                    intent.setClass(activity, GenericIdpActivity.class);
                    // The explicit class and package keep this intent inside the app's own
                    // process.
                    intent.setPackage(activity.getPackageName());
                    intent.putExtras(providerExtras);
                    activity.startActivity(intent);
                    signInTask = taskSource.a;
                }
*/
                // Both outcomes, including the immediate failure for an already pending flow,
                // reach the same success and failure handlers.
                SuccessHandler successHandler = new SuccessHandler(fragment);
                Task task = signInAuth.startActivityForSignInWithProvider(activity, provider.build());
                Objects.requireNonNull(task);
                Executor executor = TaskExecutors.MAIN_THREAD;
                task.addOnSuccessListener(executor, successHandler);
                task.addOnFailureListener(executor, new FailureHandler(fragment));
            }
            return;

            case 2: {
                LoginFragment fragment = this.fragment;
                int requestCode = LoginFragment.facebookRequestCode;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                NavController controller = NavHostFragment.findNavController(fragment);
                Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
                controller.navigate(R.id.action_loginFragment_to_emailLoginFragment, new Bundle(), null);
            }
            return;

            case 3: {
                LoginFragment fragment = this.fragment;
                int requestCode = LoginFragment.facebookRequestCode;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                AuthBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                ((ProgressBar) binding.progressBar).setVisibility(0);
                binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                ((ConstraintLayout) binding.contentLayout).setVisibility(8);
                // Progress is shown and the content hidden before the guest login is requested.
                fragment.getAuthViewModel().loginAsGuest();
            }
            return;

            default: {
                LoginFragment fragment = this.fragment;
                int requestCode = LoginFragment.facebookRequestCode;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                NavController controller = NavHostFragment.findNavController(fragment);
                Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
                controller.navigateUp();
            }
        }
    }
}
