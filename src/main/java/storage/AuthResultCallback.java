package storage;

import android.app.Activity;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.models.Box;
import com.callefen.android.models.Request;

import java.util.Objects;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

/**
 * Follows the same pattern as AuthTaskCallback with four captured fields. Kind 0 chains a
 * continuation task, 1 handles credential sign-in, 2 request submission, and 3 follow status.
 */
public final class AuthResultCallback<T> implements OnCompleteListener<T> {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public AuthResultCallback(com.callefen.android.auth.AuthViewModel viewModel, Activity activity, FirebaseAuth auth, AuthCredential credential) {
        this.kind = 1;
        this.first = viewModel;
        this.second = activity;
        this.third = auth;
        this.fourth = credential;
    }

    public AuthResultCallback(Request request, com.callefen.android.box.BoxViewModel viewModel, String requestId, Function1 myCallback) {
        this.kind = 2;
        this.first = request;
        this.second = viewModel;
        this.third = requestId;
        this.fourth = myCallback;
    }

    public AuthResultCallback(Function1 myCallback, com.callefen.android.profile.ProfileViewModel viewModel, String currentUid, String userId) {
        this.kind = 3;
        this.first = myCallback;
        this.second = viewModel;
        this.third = currentUid;
        this.fourth = userId;
    }

/* Left out of the build (see README):
    public AuthResultCallback(q_2 owner, sa.a_2 continuation, sa.j_2 source, sa.q_2 task) {
        this.kind = 0;
        this.first = owner;
        this.second = continuation;
        this.third = source;
        this.fourth = task;
    }

    @Override // sa.d_2
    public final void a(sa.i_2 task) {
*/
    @Override // OnCompleteListener
    public final void onComplete(Task task) {
        switch (this.kind) {
/* Left out of the build (see README):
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
*/
            case 1:
                com.callefen.android.auth.AuthViewModel viewModel = (com.callefen.android.auth.AuthViewModel) this.first;
                Activity activity = (Activity) this.second;
                FirebaseAuth auth = (FirebaseAuth) this.third;
                AuthCredential credential = (AuthCredential) this.fourth;
                Intrinsics.checkNotNullParameter(viewModel, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(auth, "$auth");
                Intrinsics.checkNotNullParameter(credential, "$credential");
                if (task.isSuccessful()) {
                    AuthResult result = (AuthResult) task.getResult();
                    FirebaseUser user = null;
                    if (result != null) {
                        user = result.getUser();
                    }
                    Intrinsics.checkNotNull(user);
                    viewModel.recordLoginTime(activity);
                    String uid = user.getUid();
                    Intrinsics.checkNotNullExpressionValue(uid, "user.uid");
                    viewModel.checkProfileExists(uid);
                    return;
                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    // sign in with the credential, listening for success while the activity lives
/* Left out of the build (see README):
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
*/
                    auth.signInWithCredential(credential).addOnCompleteListener(activity, new app.deeplink.AuthSignInListener(viewModel, activity, 3));
                    return;
                } else {
                    // Other failures set ERROR, publish the message (null without an exception),
                    // log, and show a short toast.
                    viewModel.authState.setValue(com.callefen.android.auth.AuthViewModel.AuthState.ERROR);
                    androidx.lifecycle.MutableLiveData errorMessage = viewModel.errorMessage;
                    Exception exception = task.getException();
                    errorMessage.setValue(exception != null ? exception.getMessage() : null);
                    Timber.e(task.getException(), "FB Login failed");
                    Toast.makeText(activity, "Authentication failed.", 0).show();
                    return;
                }
            case 2:
                Request request = (Request) this.first;
                com.callefen.android.box.BoxViewModel boxViewModel = (com.callefen.android.box.BoxViewModel) this.second;
                String request_id = (String) this.third;
                Function1 my_callback = (Function1) this.fourth;
                Intrinsics.checkNotNullParameter(request, "$request");
                Intrinsics.checkNotNullParameter(boxViewModel, "this$0");
                Intrinsics.checkNotNullParameter(my_callback, "$myCallback");
                if (task.isSuccessful()) {
                    Timber.d("Request has been created");
                    String user_id = request.getUser_id();
                    Box box = boxViewModel.box.getValue();
                    // Runs unless the submitter matches the box host. A missing box gives a null
                    // host.
                    if (!Intrinsics.areEqual(user_id, box != null ? box.getHost() : null)) {
                        // the box's request interval in seconds, 5 by default
                        Box box1 = boxViewModel.box.getValue();
                        int interval = 5;
                        if (box1 != null) {
                            Integer request_interval = box1.getRequest_interval();
                            if (request_interval != null) {
                                interval = request_interval;
                            }
                        }
                        // Example: interval 5 gives 5000 in serverOffset. The product is an int,
                        // so intervals above 2147483 wrap before widening to long.
                        boxViewModel.serverOffset.setValue(Long.valueOf((long) (interval * 1000)));
                        boxViewModel.isNotified.setValue(Boolean.FALSE);
                    }
                    // request_id is set before the callback runs, so the receiver sees it.
                    request.setRequest_id(request_id);
                    my_callback.invoke(request);
                    return;
                }
                // On failure the callback gets null and the message is logged.
                my_callback.invoke(null);
                Exception exception = task.getException();
                Timber.d(Intrinsics.stringPlus("Request submission error: ", exception != null ? exception.getMessage() : null));
                return;
            default:
                Function1 my_callback2 = (Function1) this.first;
                com.callefen.android.profile.ProfileViewModel profileViewModel = (com.callefen.android.profile.ProfileViewModel) this.second;
                String currentUid = (String) this.third;
                String userId = (String) this.fourth;
                Intrinsics.checkNotNullParameter(my_callback2, "$myCallback");
                Intrinsics.checkNotNullParameter(profileViewModel, "this$0");
                Intrinsics.checkNotNullParameter(currentUid, "$currentUid");
                Intrinsics.checkNotNullParameter(userId, "$userId");
                // On success the callback gets TRUE, followStatus is reset to null, and the pair
                // is checked again. On failure the callback gets only FALSE.
                if (task.isSuccessful()) {
                    my_callback2.invoke(Boolean.TRUE);
                    profileViewModel.followStatus.setValue(null);
                    profileViewModel.checkFollowStatus(currentUid, userId);
                    return;
                }
                my_callback2.invoke(Boolean.FALSE);
                return;
        }
    }
}
