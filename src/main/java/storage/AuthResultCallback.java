package storage;

import android.app.Activity;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.models.Box;
import com.callefen.android.models.Request;

import java.util.Objects;

import sa.w_2;
import sa.x_2;

/**
 * Follows the same pattern as AuthTaskCallback with four captured fields. Kind 0 chains a
 * continuation task, 1 handles credential sign-in, 2 request submission, and 3 follow status.
 */
public final class AuthResultCallback implements sa.d_2 {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public AuthResultCallback(com.callefen.android.auth.AuthViewModel viewModel, Activity activity, FirebaseAuth auth, oc.c_2 credential) {
        this.kind = 1;
        this.first = viewModel;
        this.second = activity;
        this.third = auth;
        this.fourth = credential;
    }

    public AuthResultCallback(Request request, com.callefen.android.box.BoxViewModel viewModel, String requestId, jg.l_2 myCallback) {
        this.kind = 2;
        this.first = request;
        this.second = viewModel;
        this.third = requestId;
        this.fourth = myCallback;
    }

    public AuthResultCallback(jg.l_2 myCallback, com.callefen.android.profile.ProfileViewModel viewModel, String currentUid, String userId) {
        this.kind = 3;
        this.first = myCallback;
        this.second = viewModel;
        this.third = currentUid;
        this.fourth = userId;
    }

    public AuthResultCallback(q_2 owner, sa.a_2 continuation, sa.j_2 source, sa.q_2 task) {
        this.kind = 0;
        this.first = owner;
        this.second = continuation;
        this.third = source;
        this.fourth = task;
    }

    @Override // sa.d_2
    public final void a(sa.i_2 task) {
        switch (this.kind) {
            case 0:
                q_2 owner = (q_2) this.first;
                sa.a_2 continuation = (sa.a_2) this.second;
                sa.j_2 source = (sa.j_2) this.third;
                sa.q_2 taskSource = (sa.q_2) this.fourth;
                Objects.requireNonNull(owner);
                sa.i_2 nextTask;
                try {
                    // The continuation must return the next task. Its exceptions go to source.a.w,
                    // and an sa.g_2 is unwrapped when its cause is an Exception.
                    nextTask = (sa.i_2) continuation.d(owner);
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
                // Skipped when q() is true. A null next task is reported to the source as a
                // NullPointerException rather than thrown.
                if (!source.a.q()) {
                    if (nextTask == null) {
                        NullPointerException nullPointerException = new NullPointerException("Continuation returned null");
                        source.a.w(nullPointerException);
                        return;
                    }
                    // forward the continuation task's outcome to the source
                    nextTask.i(new o_2(source, 1));
                    nextTask.f(new TaskFailureHandler(source, 1));
                    Objects.requireNonNull(taskSource);
                    // taskSource is checked only after the first two listeners are attached, so a
                    // null here throws with those already registered.
                    nextTask.b(new TaskResultSetter(taskSource, 1));
                    return;
                }
                return;
            case 1:
                com.callefen.android.auth.AuthViewModel viewModel = (com.callefen.android.auth.AuthViewModel) this.first;
                Activity activity = (Activity) this.second;
                FirebaseAuth auth = (FirebaseAuth) this.third;
                oc.c_2 credential = (oc.c_2) this.fourth;
                m6.a_2.k(viewModel, "this$0");
                m6.a_2.k(activity, "$activity");
                m6.a_2.k(auth, "$auth");
                m6.a_2.k(credential, "$credential");
                if (task.r()) {
                    oc.d_2 result = (oc.d_2) task.n();
                    oc.q_2 user = null;
                    if (result != null) {
                        user = result.C();
                    }
                    m6.a_2.i(user);
                    viewModel.handleSignIn(activity);
                    String uid = com.callefen.android.R();
                    m6.a_2.j(uid, "user.uid");
                    viewModel.loadUser(uid);
                    return;
                } else if (task.m() instanceof oc.n_2) {
                    // sign in with the credential, listening for success while the activity lives
                    sa.i_2<oc.d_2> signInTask = auth.d(credential);
                    app.deeplink.AuthSignInListener onSuccessListener = new app.deeplink.AuthSignInListener(viewModel, activity, 3);
                    x_2 signInTaskImpl = (x_2) signInTask;
                    Objects.requireNonNull(signInTaskImpl);
                    // The registration goes on the task's listener list and onto the activity's
                    // w_2 before z() runs.
                    sa.r_2 registration = new sa.r_2<>(sa.k_2.a, onSuccessListener);
                    signInTaskImpl.b.c(registration);
                    w_2.c(activity).d(registration);
                    signInTaskImpl.z();
                    return;
                } else {
                    // Other failures set ERROR, publish the message (null without an exception),
                    // log, and show a short toast.
                    viewModel.authState.l(com.callefen.android.auth.AuthViewModel.AuthState.ERROR);
                    androidx.lifecycle.n_2 errorMessage = viewModel.errorMessage;
                    Exception exception = task.m();
                    errorMessage.l(exception != null ? exception.getMessage() : null);
                    jh.a_2.a.b(task.m(), "FB Login failed");
                    Toast.makeText(activity, "Authentication failed.", 0).show();
                    return;
                }
            case 2:
                Request request = (Request) this.first;
                com.callefen.android.box.BoxViewModel boxViewModel = (com.callefen.android.box.BoxViewModel) this.second;
                String request_id = (String) this.third;
                jg.l_2 my_callback = (jg.l_2) this.fourth;
                m6.a_2.k(request, "$request");
                m6.a_2.k(boxViewModel, "this$0");
                m6.a_2.k(my_callback, "$myCallback");
                if (task.r()) {
                    jh.a_2.a.a("Request has been created");
                    String user_id = request.getUser_id();
                    Box box = boxViewModel.box.d();
                    // Runs unless the submitter matches the box host. A missing box gives a null
                    // host.
                    if (!m6.a_2.f(user_id, box != null ? box.getHost() : null)) {
                        // the box's request interval in seconds, 5 by default
                        Box box1 = boxViewModel.box.d();
                        int interval = 5;
                        if (box1 != null) {
                            Integer request_interval = box1.getRequest_interval();
                            if (request_interval != null) {
                                interval = request_interval;
                            }
                        }
                        // Example: interval 5 gives 5000 in serverOffset. The product is an int,
                        // so intervals above 2147483 wrap before widening to long.
                        boxViewModel.serverOffset.l(Long.valueOf((long) (interval * 1000)));
                        boxViewModel.isNotified.l(Boolean.FALSE);
                    }
                    // request_id is set before the callback runs, so the receiver sees it.
                    request.setRequest_id(request_id);
                    my_callback.a(request);
                    return;
                }
                // On failure the callback gets null and the message is logged.
                my_callback.a(null);
                jh.a_2.a_3 logSink = jh.a_2.a;
                Exception exception = task.m();
                logSink.a(m6.a_2.t("Request submission error: ", exception != null ? exception.getMessage() : null));
                return;
            default:
                jg.l_2 my_callback2 = (jg.l_2) this.first;
                com.callefen.android.profile.ProfileViewModel profileViewModel = (com.callefen.android.profile.ProfileViewModel) this.second;
                String currentUid = (String) this.third;
                String userId = (String) this.fourth;
                m6.a_2.k(my_callback2, "$myCallback");
                m6.a_2.k(profileViewModel, "this$0");
                m6.a_2.k(currentUid, "$currentUid");
                m6.a_2.k(userId, "$userId");
                // On success the callback gets TRUE, followStatus is reset to null, and the pair
                // is checked again. On failure the callback gets only FALSE.
                if (task.r()) {
                    my_callback2.a(Boolean.TRUE);
                    profileViewModel.followStatus.l(null);
                    profileViewModel.checkFollowStatus(currentUid, userId);
                    return;
                }
                my_callback2.a(Boolean.FALSE);
                return;
        }
    }
}
