/*
 * LiveData observer for the create-username screen, built with a fragment and a mode number: mode
 * 0 reacts to a Boolean username-availability value, any other mode reacts to
 * AuthViewModel.AuthState changes. Availability toggles the available icon, continue button,
 * checking spinner and the input's "taken" error. Auth states drive the flow: VERIFIED shows the
 * form, AUTHENTICATED logs analytics and either loads a deep-linked box or returns home,
 * UNAUTHENTICATED signs in with the stored email and link, GUEST links that credential to the
 * current user, and EXPIRED opens the expired-link screen. Every binding access requires a
 * non-null binding, so values must arrive while the view exists.
 */
package app.deeplink;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;

import bindings.AuthBinding;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.R;
import com.callefen.android.application.AppRepository;
import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.auth.CreateUsernameFragment;

import app.backend.AppUtils;

import com.google.firebase.auth.EmailAuthProvider;

import com.google.firebase.database.DatabaseReference;

import java.util.Objects;

import logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.Task;

public final class CreateUsernameObserver implements Observer {
    /**
     * 0 selects the availability handler; every other value selects the auth-state handler.
     */
    public final int variant;
    public final CreateUsernameFragment fragment;

    public CreateUsernameObserver(CreateUsernameFragment createUsernameFragment, int i) {
        this.variant = i;
        this.fragment = createUsernameFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.variant) {
            case 0:
                CreateUsernameFragment createUsernameFragment = this.fragment;
                Boolean bool = (Boolean) obj;
                AppLogger.sink.info("Observing if username available: %s", bool);
                // Throws before any UI change when the binding is null; each later access re-reads
                // the field and repeats the check.
                Intrinsics.checkNotNull(createUsernameFragment.binding);
                if (Intrinsics.areEqual(bool, true)) {
                    // Available: visibility 0 (View.VISIBLE) shows the icon and continue button,
                    // and 8 (View.GONE) hides the checking spinner.
                    AuthBinding authBinding = createUsernameFragment.binding;
                    Intrinsics.checkNotNull(authBinding);
                    ((ImageView) authBinding.availableIcon).setVisibility(0);
                    AuthBinding authBinding2 = createUsernameFragment.binding;
                    Intrinsics.checkNotNull(authBinding2);
                    ((Button) authBinding2.continueButton).setVisibility(0);
                    AuthBinding authBinding3 = createUsernameFragment.binding;
                    Intrinsics.checkNotNull(authBinding3);
                    ((ProgressBar) authBinding3.checkingProgress).setVisibility(8);
                    return;
                }
                // areEqual against true treats both false and null as unavailable, so a null value
                // also lands here and hides the continue button.
                AuthBinding authBinding4 = createUsernameFragment.binding;
                Intrinsics.checkNotNull(authBinding4);
                ((Button) authBinding4.continueButton).setVisibility(8);
                AuthBinding authBinding5 = createUsernameFragment.binding;
                Intrinsics.checkNotNull(authBinding5);
                ((ProgressBar) authBinding5.checkingProgress).setVisibility(8);
                AuthBinding authBinding6 = createUsernameFragment.binding;
                Intrinsics.checkNotNull(authBinding6);
                EditText editText = (EditText) authBinding6.usernameInput;
                // An empty input clears any error instead of marking the empty name as taken.
                if (Intrinsics.areEqual(editText.getText().toString(), "")) {
                    AuthBinding authBinding7 = createUsernameFragment.binding;
                    Intrinsics.checkNotNull(authBinding7);
                    EditText editText2 = (EditText) authBinding7.usernameInput;
                    editText2.setError(null);
                    return;
                }
                AuthBinding authBinding8 = createUsernameFragment.binding;
                Intrinsics.checkNotNull(authBinding8);
                EditText editText3 = (EditText) authBinding8.usernameInput;
                // Any non-empty name reported unavailable gets the taken message from resources.
                editText3.setError(createUsernameFragment.getResources().getString(R.string.create_username_taken_label));
                return;
            default:
                CreateUsernameFragment createUsernameFragment2 = this.fragment;
                AuthViewModel.AuthState authState = (AuthViewModel.AuthState) obj;
                // stringPlus tolerates a null state; a null state skips the switch and reaches the
                // loading view below.
                AppLogger.sink.info(Intrinsics.stringPlus("authenticationState in create username: ", authState));
                if (authState != null) {
                    switch (authState) {
                        // VERIFIED (no username yet) shows the content and hides the loading
                        // progress.
                        case VERIFIED:
                            AuthBinding authBinding9 = createUsernameFragment2.binding;
                            Intrinsics.checkNotNull(authBinding9);
                            ((ConstraintLayout) authBinding9.contentLayout).setVisibility(0);
                            AuthBinding authBinding10 = createUsernameFragment2.binding;
                            Intrinsics.checkNotNull(authBinding10);
                            ((ProgressBar) authBinding10.loadingProgress).setVisibility(8);
                            return;
                        case AUTHENTICATED:
                            // The stored email is removed with commit, which writes synchronously,
                            // and this happens before analytics is checked, so it is cleared even
                            // if the analytics check below throws.
                            SharedPreferences.Editor edit = createUsernameFragment2.requireActivity().getSharedPreferences("rb_shared_preference", 0).edit();
                            edit.putString("user_email", null);
                            edit.commit();
                            // A signed-in user is required here; checkNotNull throws if
                            // FirebaseAuth reports none.
                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                            Intrinsics.checkNotNull(currentUser);
                            FirebaseAnalytics firebaseAnalytics = createUsernameFragment2.firebaseAnalytics;
                            // A null analytics field means it was never initialised; the code
                            // after this if then throws an uninitialised-property exception
                            // instead of navigating.
                            if (firebaseAnalytics != null) {
                                Bundle bundle = new Bundle();
                                String providerId = currentUser.getProviderId();
                                // The single event parameter is the provider id of the current
                                // user.
                                bundle.putString("username_created_provider", providerId);
                                firebaseAnalytics.logEvent("username_created", bundle);
                                SharedPreferences sharedPreferences = createUsernameFragment2.requireActivity().getSharedPreferences("rb_shared_preference", 0);
                                // A stored deep-link box id takes priority over going home:
                                // loadBox gets the activity, box id and uid, and
                                // DeepLinkBoxCallback receives the same preferences object.
                                String string = sharedPreferences.getString("deep_link_box_id", null);
                                if (string != null) {
                                    AppLogger.sink.info("Found deep link box id");
                                    AppRepository value = createUsernameFragment2.getActivityViewModel();
                                    FragmentActivity requireActivity = createUsernameFragment2.requireActivity();
                                    String uid = currentUser.getUid();
                                    value.loadBox(requireActivity, string, uid, new DeepLinkBoxCallback(createUsernameFragment2, sharedPreferences));
                                    return;
                                }
                                NavController findNavController = NavHostFragment.findNavController(createUsernameFragment2);
                                // Without a box id the back stack is popped to homeFragment,
                                // keeping homeFragment itself because inclusive is false.
                                findNavController.popBackStack(R.id.homeFragment, false);
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                            throw null;
                        case UNAUTHENTICATED:
                            SharedPreferences sharedPreferences2 = createUsernameFragment2.requireActivity().getSharedPreferences("rb_shared_preference", 0);
                            String string2 = sharedPreferences2.getString("user_email", null);
                            String string3 = sharedPreferences2.getString("email_link", null);
                            // Both the email and the link must be stored; if either is missing the
                            // user is sent to the missing-email screen instead of signing in.
                            if (string2 == null || string3 == null) {
                                NavController findNavController2 = NavHostFragment.findNavController(createUsernameFragment2);
                                findNavController2.navigate(R.id.action_createUsernameFragment_to_missingEmailFragment, null, null);
                                return;
                            }
                            AuthViewModel authViewModel = createUsernameFragment2.getViewModel();
                            FragmentActivity requireActivity2 = createUsernameFragment2.requireActivity();
                            authViewModel.signIn(string2, string3, requireActivity2);
                            return;
                        case GUEST:
                            SharedPreferences sharedPreferences3 = createUsernameFragment2.requireActivity().getSharedPreferences("rb_shared_preference", 0);
                            String string4 = sharedPreferences3.getString("user_email", null);
                            // Same preference check as UNAUTHENTICATED, but the stored link is
                            // attached to the current account rather than used for a fresh
                            // sign-in.
                            final String string5 = sharedPreferences3.getString("email_link", null);
                            if (string4 == null || string5 == null) {
                                NavController findNavController3 = NavHostFragment.findNavController(createUsernameFragment2);
                                findNavController3.navigate(R.id.action_createUsernameFragment_to_missingEmailFragment, null, null);
                                return;
                            }
                            final AuthViewModel authViewModel2 = createUsernameFragment2.getViewModel();
                            final FragmentActivity requireActivity3 = createUsernameFragment2.requireActivity();
                            final String str = string4;
                            // Throws NullPointerException at once if the fragment returned no view
                            // model.
                            Objects.requireNonNull(authViewModel2);
                            // The credential pairs the stored email with the stored link and is
                            // the one linked to the account below.
                            AuthCredential credentialWithLink = EmailAuthProvider.getCredentialWithLink(str, string5);
                            FirebaseAuth instance = FirebaseAuth.getInstance();
                            FirebaseUser currentUser2 = instance.getCurrentUser();
                            // With no current user nothing is linked, and the code after this
                            // block publishes ERROR.
                            if (currentUser2 != null) {
                                if (currentUser2.isAnonymous()) {
                                    // A guest's push ids are dropped before the account is linked.
                                    DatabaseReference usersReference = AppUtils.usersRef;
                                    String uid2 = instance.getUid();
                                    Intrinsics.checkNotNull(uid2);
                                    // removeValue starts an asynchronous delete whose result is
                                    // not awaited, so linking begins right away.
                                    usersReference.child(uid2).child("pushids").removeValue();
                                }
                                // The user is read again after the removal; a non-anonymous user
                                // is linked as well, just without removing push ids.
                                FirebaseUser currentUser3 = instance.getCurrentUser();
                                if (currentUser3 != null) {
                                    Task linkWithCredential = currentUser3.linkWithCredential(credentialWithLink);
                                    if (linkWithCredential != null) {
                                        // The listener gets the auth instance, email and link so
                                        // it can fall back to signInWithCredential when linking
                                        // fails with an invalid-user error.
                                        linkWithCredential.addOnCompleteListener(new EmailLinkSignInListener(authViewModel2, requireActivity3, instance, str, string5));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            authViewModel2.authState.setValue(AuthViewModel.AuthState.ERROR);
                            AppLogger.sink.info("Error signing in with email link. User is not signed in as guest");
                            return;
                        case EXPIRED:
                            NavController findNavController4 = NavHostFragment.findNavController(createUsernameFragment2);
                            // The expired-link screen is opened with an empty argument bundle.
                            findNavController4.navigate(R.id.action_createUsernameFragment_to_expiredLinkFragment, new Bundle(), null);
                            return;
/* Left out of the build (see README):
                        case SIGNING_IN:
                            AuthBinding authBinding13 = createUsernameFragment2.binding;
                            Intrinsics.checkNotNull(authBinding13);
                            ((ConstraintLayout) authBinding13.contentLayout).setVisibility(0);
                            AuthBinding authBinding14 = createUsernameFragment2.binding;
                            Intrinsics.checkNotNull(authBinding14);
                            ((ProgressBar) authBinding14.loadingProgress).setVisibility(8);
                            return;
*/
                        default:
                            break;
                    }
                }
                // Any other state, including none, hides the content and shows loading.
                AuthBinding authBinding11 = createUsernameFragment2.binding;
                Intrinsics.checkNotNull(authBinding11);
                ((ConstraintLayout) authBinding11.contentLayout).setVisibility(8);
                AuthBinding authBinding12 = createUsernameFragment2.binding;
                Intrinsics.checkNotNull(authBinding12);
                ((ProgressBar) authBinding12.loadingProgress).setVisibility(0);
                return;
        }
    }
}
