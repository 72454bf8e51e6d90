package app.backend;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.navigation.NavController;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.callefen.android.MainActivity;
import com.callefen.android.R;
import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.models.User;

import database.BoxDatabase;
import database.DatabaseQuery;
import database.ServerTimestamp;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import account.FirebaseUser;
import account.ProviderInfo;
import logging.AppLogger;
import runtime.Intrinsics;
import social.SocialAccessToken;

/**
 * Reacts to profile updates of the signed-in user: signs out Facebook users whose session is no
 * longer valid, registers the push token on the first profile and creates a guest profile for
 * anonymous users without one.
 */
public final class ProfileObserver implements Observer {
    public final MainActivity activity;
    public final FirebaseUser firebaseUser;

    /**
     * The profile callback runs again on every profile change, so the work below is guarded to
     * avoid repeating it.
     */
    @Override
    public final void onChanged(Object user) {
        MainActivity this$0 = this.activity;
        FirebaseUser signedInUser = this.firebaseUser;
        User user3 = (User) user;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        AppLogger.sink.debug("AUTH: auth state listener profile fetched");
        String uid = null;
        if (user3 != null) {
            FirebaseAuth firebaseAuth = this$0.auth;
            if (firebaseAuth == null) {
                Intrinsics.throwUninitializedPropertyAccessException("auth");
                throw null;
            }
            FirebaseUser firebaseUser2 = firebaseAuth.f;
            if (firebaseUser2 != null) {
                // A Facebook provider whose access token is missing or expired forces a full
                // sign-out and a return to onboarding.
                for (ProviderInfo profile : firebaseUser2.getProviderData()) {
                    String providerId = profile.getProviderId();
                    Intrinsics.checkNotNullExpressionValue(providerId, "profile.providerId");
                    if (Intrinsics.areEqual(providerId, "facebook.com")) {
                        SocialAccessToken accessToken = SocialAccessToken.Companion.getCurrent();
                        boolean z = false;
                        if (accessToken != null && !accessToken.isExpired()) {
                            z = true;
                        }
                        if (!z) {
                            Toast.makeText(this$0, R.string.logout_fb, 1).show();
                            String push = this$0.getSharedPreferences("rb_shared_preference", 0)
                                    .getString("push_id", null);
                            AppLogger.LogSink logSink = AppLogger.sink;
                            logSink.debug(Intrinsics.stringPlus("Token: ", push));
                            // The stored push id is removed from the user's push id list and the
                            // single push_id field before the local preferences are cleared.
                            if (push != null) {
                                logSink.debug("Found token to remove");
                                BoxDatabase boxDb = AppUtils.usersRef;
                                DatabaseQuery query = boxDb.child(firebaseUser2.getUid()).child("pushids").toQuery();
                                query.validate();
                                query.startAt(push).endAt(push).addListener(new PushTokenRemover(push));
                                boxDb.child(firebaseUser2.getUid()).child("push_id").removeValue();
                            }
                            // Cleared only after the stored push id has been read.
                            AppUtils.clearPreferences(this$0);
                            FirebaseAuth firebaseAuth2 = this$0.auth;
                            if (firebaseAuth2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("auth");
                                throw null;
                            }
                            firebaseAuth2.e();
                            NavController navController = this$0.navController;
                            if (navController == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("navController");
                                throw null;
                            }
                            navController.navigate(R.id.onBoardingFragment, null, null);
                        }
                    }
                }
            }
            // currentUser is set only at the end of this method, so the token fetch and last_login
            // write run once, on the first profile after sign-in.
            if (this$0.currentUser == null) {
                String uid1 = signedInUser.getUid();
                Intrinsics.checkNotNullExpressionValue(uid1, "user.uid");
                AppLogger.sink.debug("Push token called");
                FirebaseMessaging.c().e().addListener(new ResultCallback(this$0, uid1));
                String uid2 = signedInUser.getUid();
                Intrinsics.checkNotNullExpressionValue(uid2, "user.uid");
                Intrinsics.checkNotNullParameter(uid2, "uid");
                AppUtils.usersRef.child(uid2).child("last_login").setValue(ServerTimestamp.VALUE);
            }
        }
        FirebaseAuth firebaseAuth3 = this$0.auth;
        if (firebaseAuth3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }
        FirebaseUser firebaseUser3 = firebaseAuth3.f;
        // Only anonymous users get a guest profile, and only when the fetched profile is empty by
        // profileCompleteness.
        if ((firebaseUser3 == null || !firebaseUser3.isAnonymous()) ? false : true) {
            if (AppUtils.profileCompleteness(user3) == 0) {
                AuthViewModel authViewModel = this$0.getAuthViewModel();
                FirebaseAuth firebaseAuth4 = this$0.auth;
                if (firebaseAuth4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("auth");
                    throw null;
                }
                FirebaseUser user4 = firebaseAuth4.f;
                Objects.requireNonNull(authViewModel);
                AppLogger.LogSink logSink2 = AppLogger.sink;
                logSink2.debug("AUTH: Calling registerGuestProfile");
                if (user4 != null) {
                    uid = user4.getUid();
                }
                // Throws when no user is signed in, before any profile is built.
                Intrinsics.checkNotNull(uid);
                int length = uid.length();
                String userId = user4.getUid();
                Intrinsics.checkNotNullExpressionValue(userId, "user.uid");
                // Takes the last six characters of the uid; a uid shorter than six throws
                // StringIndexOutOfBoundsException. Example: "AbC123xYz9" gives "23xYz9",
                // lowercased to "23xyz9".
                String substring = userId.substring(length - 6);
                Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.String).substring(startIndex)");
                Locale defaultLocale = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(defaultLocale, "getDefault()");
                String lowerCase = substring.toLowerCase(defaultLocale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
                logSink2.debug(Intrinsics.stringPlus("Shorter UID: ", lowerCase));
                // Theme is a random value from 0 to 4 inclusive.
                int nextInt = new Random().nextInt(5);
                User user2 = new User(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 4194303, null);
                String provider = user4.getProviderId();
                user2.setProvider(provider);
                // New guest profiles start public and with follow and box notifications on.
                user2.getSettings().put("privacy", Boolean.FALSE);
                user2.getSettings().put("follow_notifications", Boolean.TRUE);
                user2.getSettings().put("box_notifications", Boolean.TRUE);
                // Both timestamps are filled in by the server when the profile is written.
                user2.setCreated_at(ServerTimestamp.VALUE);
                user2.setLast_login(ServerTimestamp.VALUE);
                Locale defaultLocale2 = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(defaultLocale2, "getDefault()");
                String lowerCase2 = substring.toLowerCase(defaultLocale2);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "(this as java.lang.String).toLowerCase(locale)");
                user2.setGuest_name(lowerCase2);
                user2.setTheme(nextInt);
                logSink2.debug("User: %s", user2.toString());
                authViewModel.createUserProfile(user2);
            }
        }
        // Recorded on every call, including null, so the next call can tell whether this was the
        // first profile.
        this$0.currentUser = user3;
    }

    public ProfileObserver(MainActivity activity, FirebaseUser firebaseUser) {
        this.activity = activity;
        this.firebaseUser = firebaseUser;
    }
}
