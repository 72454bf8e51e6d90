package storage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.R;
import com.callefen.android.profile.UserProfileFragment;

import java.util.HashMap;
import java.util.Objects;

/**
 * The constructor fixes kind, and first, second and third hold its arguments in order. Each case
 * casts the fields back, so kind and field types must match.
 */
public final class AuthTaskCallback implements sa.d_2 {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public AuthTaskCallback(Context context, String uid, String token) {
        this.kind = 2;
        this.first = context;
        this.second = uid;
        this.third = token;
    }

    public AuthTaskCallback(com.callefen.android.auth.AuthViewModel viewModel, Activity activity, FirebaseAuth auth) {
        this.kind = 3;
        this.first = viewModel;
        this.second = activity;
        this.third = auth;
    }

    public AuthTaskCallback(com.callefen.android.auth.AuthViewModel viewModel, Context context, String uid) {
        this.kind = 4;
        this.first = viewModel;
        this.second = context;
        this.third = uid;
    }

    public AuthTaskCallback(String uid, String token, SharedPreferences preferences) {
        this.kind = 1;
        this.first = uid;
        this.second = token;
        this.third = preferences;
    }

    public AuthTaskCallback(HashMap childUpdates, UserProfileFragment fragment, DialogInterface dialog) {
        this.kind = 5;
        this.first = childUpdates;
        this.second = fragment;
        this.third = dialog;
    }

    public AuthTaskCallback(q_2 owner, sa.a_2 continuation, sa.j_2 source) {
        this.kind = 0;
        this.first = owner;
        this.second = continuation;
        this.third = source;
    }

    @Override // sa.d_2
    public final void a(sa.i_2 task) {
        switch (this.kind) {
            case 0:
                q_2 owner = (q_2) this.first;
                sa.a_2 continuation = (sa.a_2) this.second;
                sa.j_2 source = (sa.j_2) this.third;
                Objects.requireNonNull(owner);
                Object result;
                try {
                    // Continuation failures go to source.a.w. An sa.g_2 whose cause is an
                    // Exception reports the cause; otherwise the wrapper itself is reported.
                    result = continuation.d(owner);
                } catch (sa.g_2 e) {
                    if (e.getCause() instanceof Exception) {
                        Exception ex = (Exception) e.getCause();
                        source.a.w(ex);
                        return;
                    }
                    source.a.w(e);
                    return;
                } catch (Exception e2) {
                    source.a.w(e2);
                    return;
                }
                // The result is set with u only while q() is false; otherwise it is dropped.
                if (!source.a.q()) {
                    source.a.u(result);
                    return;
                }
                return;
            case 1:
                String uid = (String) this.first;
                String replacedToken = (String) this.second;
                SharedPreferences preferences = (SharedPreferences) this.third;
                m6.a_2.k(uid, "$uid");
                m6.a_2.k(replacedToken, "$token");
                // When task.r() is false this case does nothing.
                if (task.r()) {
                    app.backend.AppUtils appUtils = app.backend.AppUtils.INSTANCE;
                    gd.h_2 usersRef = app.backend.AppUtils.usersRef;
                    // store the token under a newly generated push id
                    String pushId = usersRef.u(uid).u("pushids").w().v();
                    m6.a_2.i(pushId);
                    // Completion of the write goes to PushIdSaveListener with the preferences and
                    // the token.
                    usersRef.u(uid).u("pushids").u(pushId).y(replacedToken).c(new app.backend.PushIdSaveListener(preferences, replacedToken, 0));
                    return;
                }
                return;
            case 2:
                Context context = (Context) this.first;
                String uid2 = (String) this.second;
                String replacedToken2 = (String) this.third;
                m6.a_2.k(context, "$context");
                m6.a_2.k(uid2, "$uid");
                m6.a_2.k(replacedToken2, "$token");
                // Only on task.r() is the work delegated to registerPushId.
                if (task.r()) {
                    app.backend.AppUtils appUtils = app.backend.AppUtils.INSTANCE;
                    app.backend.AppUtils.registerPushId(context, uid2, replacedToken2);
                    return;
                }
                return;
            case 3:
                com.callefen.android.auth.AuthViewModel viewModel = (com.callefen.android.auth.AuthViewModel) this.first;
                Activity activity = (Activity) this.second;
                FirebaseAuth auth = (FirebaseAuth) this.third;
                m6.a_2.k(viewModel, "this$0");
                m6.a_2.k(activity, "$activity");
                m6.a_2.k(auth, "$auth");
                if (task.r()) {
                    jh.a_2.a.a("Successfully signed in with email link!");
                    // Runs handleSignIn, then completeSignIn, then loads the user by uid, in that
                    // order.
                    viewModel.handleSignIn(activity);
                    viewModel.completeSignIn(activity);
                    oc.q_2 firebaseUser = auth.f;
                    m6.a_2.i(firebaseUser);
                    String uid3 = com.callefen.android.R();
                    m6.a_2.j(uid3, "auth.currentUser!!.uid");
                    viewModel.loadUser(uid3);
                    return;
                } else if (task.m() instanceof oc.g_2) {
                    viewModel.authState.l(com.callefen.android.auth.AuthViewModel.AuthState.EXPIRED);
                    jh.a_2.a.b(task.m(), "Link is expired");
                    return;
                } else {
                    viewModel.authState.l(com.callefen.android.auth.AuthViewModel.AuthState.ERROR);
                    androidx.lifecycle.n_2<String> errorMessage = viewModel.errorMessage;
                    Exception exception = task.m();
                    errorMessage.l(exception == null ? null : exception.getMessage());
                    jh.a_2.a.b(task.m(), "Error signing in with email link");
                    return;
                }
            case 4:
                com.callefen.android.auth.AuthViewModel viewModel2 = (com.callefen.android.auth.AuthViewModel) this.first;
                Context context2 = (Context) this.second;
                String uid4 = (String) this.third;
                m6.a_2.k(viewModel2, "this$0");
                m6.a_2.k(context2, "$context");
                m6.a_2.k(uid4, "$uid");
                // On failure this case only logs, and replacePushId is not called.
                if (!task.r()) {
                    jh.a_2.a.b(task.m(), "Fetching FCM registration token failed");
                    return;
                }
                String token = (String) task.n();
                jh.a_2.a.a("FCM registration token fetched");
                app.backend.AppUtils appUtils = app.backend.AppUtils.INSTANCE;
                m6.a_2.j(token, "token");
                app.backend.AppUtils.replacePushId(context2, uid4, token);
                return;
            default:
                HashMap<String, Object> childUpdates = (HashMap) this.first;
                UserProfileFragment fragment = (UserProfileFragment) this.second;
                DialogInterface dialogLoadingUpdate = (DialogInterface) this.third;
                int i = UserProfileFragment.ZERO;
                m6.a_2.k(childUpdates, "$childUpdates");
                m6.a_2.k(fragment, "this$0");
                // On success childUpdates are applied and ResultCallback takes the dialog. On
                // failure the save button becomes clickable again, the dialog is dismissed and a
                // short toast shown.
                if (task.r()) {
                    gd.k_2.b().c().z(childUpdates).c(new app.backend.ResultCallback(fragment, dialogLoadingUpdate));
                    return;
                }
                ui.binding.UserProfileBinding userProfileBinding = fragment.binding;
                m6.a_2.i(userProfileBinding);
                userProfileBinding.saveButton.setClickable(true);
                dialogLoadingUpdate.dismiss();
                Toast.makeText(fragment.requireActivity(), R.string.action_failed, 0).show();
                return;
        }
    }
}
