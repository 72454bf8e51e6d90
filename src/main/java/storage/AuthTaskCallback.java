/*
 * One OnCompleteListener serves several unrelated completions. The constructor used fixes kind,
 * and onComplete casts first, second and third back to that constructor's argument types before
 * acting. Kind 4 takes a fetched FCM token and hands it to AppUtils.replacePushId, kind 1 saves a
 * token under a new key below the user's pushids node, and kind 2 passes its values to
 * AppUtils.registerPushId. Kind 3 finishes an email-link sign-in by updating the AuthViewModel.
 * Kind 5 applies a profile update map to the database, or restores the follow button when the task
 * failed. Each branch reads task.isSuccessful() to choose its path.
 */
package storage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthActionCodeException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import androidx.lifecycle.MutableLiveData;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import com.callefen.android.R;
import com.callefen.android.profile.UserProfileFragment;

import java.util.HashMap;
import java.util.Objects;

public final class AuthTaskCallback<T> implements OnCompleteListener<T> {

    /**
     * Set only by the constructors, to 1 through 5; 5 has no case of its own and is handled by
     * default.
     */
    public final int kind;

    /**
     * first, second and third keep the constructor arguments in order as plain Objects; their
     * types depend on kind, so the casts in onComplete match only the constructor that set that
     * kind.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * Kind 2: context, uid and token, forwarded unchanged to registerPushId once the task
     * succeeds.
     */
    public AuthTaskCallback(Context context, String uid, String token) {
        this.kind = 2;
        this.first = context;
        this.second = uid;
        this.third = token;
    }

    /**
     * Kind 3: listens on an email-link sign-in; auth is read for the current user after success.
     */
    public AuthTaskCallback(com.callefen.android.auth.AuthViewModel viewModel, Activity activity, FirebaseAuth auth) {
        this.kind = 3;
        this.first = viewModel;
        this.second = activity;
        this.third = auth;
    }

    /**
     * Kind 4: listens on a task whose result is the FCM registration token.
     */
    public AuthTaskCallback(com.callefen.android.auth.AuthViewModel viewModel, Context context, String uid) {
        this.kind = 4;
        this.first = viewModel;
        this.second = context;
        this.third = uid;
    }

    /**
     * Kind 1: the uid and token to save, plus the preferences handed on to PushIdSaveListener.
     */
    public AuthTaskCallback(String uid, String token, SharedPreferences preferences) {
        this.kind = 1;
        this.first = uid;
        this.second = token;
        this.third = preferences;
    }

    /**
     * Kind 5: the multi-path update map, the fragment whose binding and activity are used, and the
     * loading dialog to close.
     */
    public AuthTaskCallback(HashMap childUpdates, UserProfileFragment fragment, DialogInterface dialog) {
        this.kind = 5;
        this.first = childUpdates;
        this.second = fragment;
        this.third = dialog;
    }

/* Left out of the build (see README):
    public AuthTaskCallback(q_2 owner, sa.a_2 continuation, sa.j_2 source) {
        this.kind = 0;
        this.first = owner;
        this.second = continuation;
        this.third = source;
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
*/
            case 1:
                String uid = (String) this.first;
                String replacedToken = (String) this.second;
                SharedPreferences preferences = (SharedPreferences) this.third;
                // uid and token are checked and throw if null; preferences is not checked here and
                // reaches PushIdSaveListener as given.
                Intrinsics.checkNotNullParameter(uid, "$uid");
                Intrinsics.checkNotNullParameter(replacedToken, "$token");
                // When task.isSuccessful() is false this case does nothing.
                if (task.isSuccessful()) {
                    app.backend.AppUtils appUtils = app.backend.AppUtils.INSTANCE;
                    DatabaseReference usersRef = app.backend.AppUtils.usersRef;
                    // store the token under a newly generated push id
                    String pushId = usersRef.child(uid).child("pushids").push().getKey();
                    // push() only creates a location with a generated key, so each success adds
                    // another entry instead of overwriting one; nothing is written until the
                    // setValue below, and the key is checked before it becomes a path segment.
                    Intrinsics.checkNotNull(pushId);
                    // Writes the token at usersRef/uid/pushids/key; PushIdSaveListener, built with
                    // kind 0, gets the preferences and token and runs when that write completes.
                    usersRef.child(uid).child("pushids").child(pushId).setValue(replacedToken).addOnCompleteListener(new app.backend.PushIdSaveListener(preferences, replacedToken, 0));
                    return;
                }
                return;
            case 2:
                Context context = (Context) this.first;
                String uid2 = (String) this.second;
                String replacedToken2 = (String) this.third;
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(uid2, "$uid");
                Intrinsics.checkNotNullParameter(replacedToken2, "$token");
                // Only on task.isSuccessful() is the work delegated to registerPushId.
                if (task.isSuccessful()) {
                    app.backend.AppUtils appUtils = app.backend.AppUtils.INSTANCE;
                    app.backend.AppUtils.registerPushId(context, uid2, replacedToken2);
                    return;
                }
                // A failed task is dropped without any log entry, unlike kind 4.
                return;
            case 3:
                com.callefen.android.auth.AuthViewModel viewModel = (com.callefen.android.auth.AuthViewModel) this.first;
                Activity activity = (Activity) this.second;
                FirebaseAuth auth = (FirebaseAuth) this.third;
                Intrinsics.checkNotNullParameter(viewModel, "this$0");
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(auth, "$auth");
                if (task.isSuccessful()) {
                    Timber.d("Successfully signed in with email link!");
                    // Login time is recorded and stored credentials cleared before the user is
                    // read, so both happen even if checkNotNull below throws.
                    viewModel.recordLoginTime(activity);
                    viewModel.clearStoredCredentials(activity);
                    // After a successful sign-in the current user is expected to be non-null;
                    // checkNotNull throws rather than pass a null uid to checkProfileExists.
                    FirebaseUser firebaseUser = auth.getCurrentUser();
                    Intrinsics.checkNotNull(firebaseUser);
                    String uid3 = firebaseUser.getUid();
                    Intrinsics.checkNotNullExpressionValue(uid3, "auth.currentUser!!.uid");
                    viewModel.checkProfileExists(uid3);
                    return;
                } else if (task.getException() instanceof FirebaseAuthActionCodeException) {
                    // An action-code failure sets EXPIRED and leaves errorMessage untouched, so
                    // the UI can tell it apart from a general ERROR.
                    viewModel.authState.setValue(com.callefen.android.auth.AuthViewModel.AuthState.EXPIRED);
                    Timber.e(task.getException(), "Link is expired");
                    return;
                } else {
                    viewModel.authState.setValue(com.callefen.android.auth.AuthViewModel.AuthState.ERROR);
                    // Any other failure sets ERROR and copies the exception message, or null when
                    // there is no exception, into errorMessage.
                    MutableLiveData<String> errorMessage = viewModel.errorMessage;
                    Exception exception = task.getException();
                    errorMessage.setValue(exception == null ? null : exception.getMessage());
                    Timber.e(task.getException(), "Error signing in with email link");
                    return;
                }
            case 4:
                com.callefen.android.auth.AuthViewModel viewModel2 = (com.callefen.android.auth.AuthViewModel) this.first;
                Context context2 = (Context) this.second;
                String uid4 = (String) this.third;
                Intrinsics.checkNotNullParameter(viewModel2, "this$0");
                Intrinsics.checkNotNullParameter(context2, "$context");
                Intrinsics.checkNotNullParameter(uid4, "$uid");
                // On failure only a log entry is written; no push id is replaced.
                if (!task.isSuccessful()) {
                    Timber.e(task.getException(), "Fetching FCM registration token failed");
                    return;
                }
                String token = (String) task.getResult();
                Timber.d("FCM registration token fetched");
                app.backend.AppUtils appUtils = app.backend.AppUtils.INSTANCE;
                // The result is cast to String and checked; a null token throws here, before
                // replacePushId runs.
                Intrinsics.checkNotNullExpressionValue(token, "token");
                app.backend.AppUtils.replacePushId(context2, uid4, token);
                return;
            default:
                HashMap<String, Object> childUpdates = (HashMap) this.first;
                UserProfileFragment fragment = (UserProfileFragment) this.second;
                DialogInterface dialogLoadingUpdate = (DialogInterface) this.third;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(childUpdates, "$childUpdates");
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // On success childUpdates are applied and ResultCallback takes the dialog. On
                // failure the follow button becomes clickable again, the dialog is dismissed and a
                // short toast shown.
                if (task.isSuccessful()) {
                    // updateChildren is called on the database root, so each key in childUpdates
                    // is a full path from the root, and all entries are written in one call.
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new app.backend.ResultCallback(fragment, dialogLoadingUpdate));
                    return;
                }
                ui.binding.UserProfileBinding userProfileBinding = fragment.binding;
                // Throws if the fragment's binding is already null; the button stays unclickable,
                // the dialog stays open and no toast is shown.
                Intrinsics.checkNotNull(userProfileBinding);
                userProfileBinding.followButton.setClickable(true);
                dialogLoadingUpdate.dismiss();
                // requireActivity() throws if the fragment is no longer attached.
                Toast.makeText(fragment.requireActivity(), R.string.action_failed, 0).show();
                return;
        }
    }
}
