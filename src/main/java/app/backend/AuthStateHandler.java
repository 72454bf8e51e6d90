/*
 * Rebinds the activity's data observers whenever the signed-in user changes. Each auth event first
 * detaches and clears the activity's two LiveData holders. For a signed-in user it then tags crash
 * reports with the uid, builds new holders keyed by that uid and attaches a StatusObserver and a
 * ProfileObserver, with the activity as lifecycle owner. A sign-out only clears the holders and
 * the activity's cached profile.
 */
package app.backend;

import androidx.lifecycle.LiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.MainActivity;
import com.callefen.android.application.AppRepository;
import com.callefen.android.auth.AuthViewModel;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

/**
 * On every auth state change drops the previous observers and, for a signed-in user, stores the
 * user id and observes the user's data and profile.
 */
public final class AuthStateHandler implements FirebaseAuth.AuthStateListener {
    /**
     * Activity whose holder fields this listener reads and replaces; it is also the lifecycle
     * owner for each observer attached here.
     */
    public final MainActivity activity;

    @Override // com.google.firebase.auth.FirebaseAuth.AuthStateListener
    public final void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        MainActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(firebaseAuth, "firebaseAuth");
        FirebaseUser user = firebaseAuth.getCurrentUser();
        AppLogger.LogSink logSink = AppLogger.sink;
        // When nobody is signed in the id part is logged as "null".
        logSink.debug(Intrinsics.stringPlus("AUTH: User ID: ", user == null ? null : user.getUid()));
        // Holders are detached before anything else, so a previous user's profile and app data
        // stop reaching the activity, even when the new state is a sign-out.
        LiveData liveData = this$0.authStateHolder;
        if (liveData != null) {
            liveData.removeObservers(this$0);
            this$0.authStateHolder = null;
        }
        LiveData liveData2 = this$0.appStateHolder;
        if (liveData2 != null) {
            liveData2.removeObservers(this$0);
            this$0.appStateHolder = null;
        }
        if (user != null) {
/* Left out of the build (see README):
            Tracker tracker = Tracker.getInstance();
            String str = user.getUid();
            TrackerController graph = tracker.core.controller;
            g0_2 g0_2Var = graph.userMetadata;
            g0_2Var.u = ((ValueSanitizer) g0_2Var.v).sanitize(str);
            g0_2 metadata = graph.userMetadata;
            // The metadata update runs on the tracker's worker, not on this thread.
            graph.worker.submit(new UserMetadataTask(graph, metadata));
*/
            FirebaseCrashlytics.getInstance().setUserId(user.getUid());
            // The holders were nulled above, so this builds fresh LiveData for the current uid
            // rather than reusing one bound to another user.
            if (this$0.appStateHolder == null) {
                AppRepository appViewModel = this$0.getAppViewModel();
                String uid = user.getUid();
                Intrinsics.checkNotNullExpressionValue(uid, "user.uid");
                this$0.appStateHolder = appViewModel.new LockedLiveData(uid);
            }
            LiveData liveData3 = this$0.appStateHolder;
            Intrinsics.checkNotNull(liveData3);
            // The hasObservers check keeps a second observer from being attached to the same
            // holder.
            if (!liveData3.hasObservers()) {
                LiveData liveData4 = this$0.appStateHolder;
                Intrinsics.checkNotNull(liveData4);
                liveData4.observe(this$0, new StatusObserver(this$0, 4));
            }
            if (this$0.authStateHolder == null) {
                AuthViewModel authViewModel = this$0.getAuthViewModel();
                String uid2 = user.getUid();
                Intrinsics.checkNotNullExpressionValue(uid2, "user.uid");
                this$0.authStateHolder = authViewModel.new UserProfileLiveData(uid2);
            }
            LiveData liveData5 = this$0.authStateHolder;
            Intrinsics.checkNotNull(liveData5);
            if (!liveData5.hasObservers()) {
                logSink.debug("assigning profile observer");
                LiveData liveData6 = this$0.authStateHolder;
                Intrinsics.checkNotNull(liveData6);
                // The observer keeps the user captured at this event, not whatever user is current
                // later.
                liveData6.observe(this$0, new ProfileObserver(this$0, user));
                return;
            }
            return;
        }
        // Clearing the cached profile makes ProfileObserver treat the next profile as the first
        // one, so it registers the push token again.
        this$0.currentUser = null;
    }

    public AuthStateHandler(MainActivity activity) {
        this.activity = activity;
    }
}
