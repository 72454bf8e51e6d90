/*
 * Handles each profile value emitted for the signed-in user, in a fixed order. A Facebook-linked
 * account whose access token is missing or expired is signed out, its push id is removed from the
 * database and local preferences are cleared. The first cached profile after sign-in fetches and
 * stores the messaging token and stamps last_login. An anonymous user whose profile scores zero
 * completeness gets a guest profile created. Finally the value is cached on the activity as
 * currentUser, which marks later emissions as not the first.
 */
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

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import com.facebook.AccessToken;

/**
 * Reacts to profile updates of the signed-in user: signs out Facebook users whose session is no
 * longer valid, registers the push token on the first profile and creates a guest profile for
 * anonymous users without one.
 */
public final class ProfileObserver implements Observer {
    public final MainActivity activity;
    /**
     * User captured when the auth listener attached this observer; its uid is used for token
     * registration, while the Facebook and guest checks reread the current user from FirebaseAuth.
     */
    public final FirebaseUser firebaseUser;

    @Override
    public final void onChanged(Object user) {
        MainActivity this$0 = this.activity;
        FirebaseUser signedInUser = this.firebaseUser;
        // A null value skips the Facebook and first-profile steps but still reaches the guest
        // check and is cached.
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
            FirebaseUser firebaseUser2 = firebaseAuth.getCurrentUser();
            if (firebaseUser2 != null) {
                // Every linked provider is checked; only a facebook.com entry can trigger the
                // sign-out below.
                for (UserInfo profile : firebaseUser2.getProviderData()) {
                    String providerId = profile.getProviderId();
                    Intrinsics.checkNotNullExpressionValue(providerId, "profile.providerId");
                    if (Intrinsics.areEqual(providerId, "facebook.com")) {
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        boolean z = false;
                        // A valid session needs a current Facebook token that has not expired; a
                        // null token counts as invalid.
                        if (accessToken != null && !accessToken.isExpired()) {
                            z = true;
                        }
                        if (!z) {
                            Toast.makeText(this$0, R.string.logout_fb, 1).show();
                            String push = this$0.getSharedPreferences("rb_shared_preference", 0)
                                    .getString("push_id", null);
                            AppLogger.LogSink logSink = AppLogger.sink;
                            logSink.debug(Intrinsics.stringPlus("Token: ", push));
                            if (push != null) {
                                logSink.debug("Found token to remove");
                                DatabaseReference boxDb = AppUtils.usersRef;
                                // startAt and endAt on the same value select the pushids children
                                // whose value equals this device's token, and PushTokenRemover
                                // handles them; the separate push_id field is removed directly.
                                Query query = boxDb.child(firebaseUser2.getUid()).child("pushids").orderByValue();
                                query.startAt(push).endAt(push).addListenerForSingleValueEvent(new PushTokenRemover(push));
                                boxDb.child(firebaseUser2.getUid()).child("push_id").removeValue();
                            }
                            // Local preferences are cleared before signOut; the sign-out triggers
                            // the auth listener, which detaches the holder feeding this observer.
                            AppUtils.clearPreferences(this$0);
                            FirebaseAuth firebaseAuth2 = this$0.auth;
                            if (firebaseAuth2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("auth");
                                throw null;
                            }
                            firebaseAuth2.signOut();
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
            // currentUser is null until a profile has been cached, for example right after
            // sign-in, so the token fetch and the last_login stamp run then instead of on every
            // profile update; a null emission leaves it null.
            if (this$0.currentUser == null) {
                String uid1 = signedInUser.getUid();
                Intrinsics.checkNotNullExpressionValue(uid1, "user.uid");
                AppLogger.sink.debug("Push token called");
                // The token arrives asynchronously; ResultCallback kind 0 stores it under this
                // uid.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new ResultCallback(this$0, uid1));
                String uid2 = signedInUser.getUid();
                Intrinsics.checkNotNullExpressionValue(uid2, "user.uid");
                Intrinsics.checkNotNullParameter(uid2, "uid");
                // ServerValue.TIMESTAMP is filled in by the database server, so the stored time
                // does not depend on the device clock.
                AppUtils.usersRef.child(uid2).child("last_login").setValue(ServerValue.TIMESTAMP);
            }
        }
        FirebaseAuth firebaseAuth3 = this$0.auth;
        if (firebaseAuth3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }
        FirebaseUser firebaseUser3 = firebaseAuth3.getCurrentUser();
        // True only when a current user exists and is anonymous.
        if ((firebaseUser3 == null || !firebaseUser3.isAnonymous()) ? false : true) {
            // A completeness score of zero triggers guest profile creation; any higher score
            // leaves the stored profile alone.
            if (AppUtils.profileCompleteness(user3) == 0) {
                AuthViewModel authViewModel = this$0.getAuthViewModel();
                FirebaseAuth firebaseAuth4 = this$0.auth;
                if (firebaseAuth4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("auth");
                    throw null;
                }
                FirebaseUser user4 = firebaseAuth4.getCurrentUser();
                Objects.requireNonNull(authViewModel);
                AppLogger.LogSink logSink2 = AppLogger.sink;
                logSink2.debug("AUTH: Calling registerGuestProfile");
                if (user4 != null) {
                    uid = user4.getUid();
                }
                Intrinsics.checkNotNull(uid);
                int length = uid.length();
                String userId = user4.getUid();
                Intrinsics.checkNotNullExpressionValue(userId, "user.uid");
                // The guest name is the last six characters of the uid, lowercased: a uid
                // "xYz9AbCdEf" (length 10) gives substring(4) = "AbCdEf", then "abcdef". A uid
                // shorter than six characters makes substring throw.
                String substring = userId.substring(length - 6);
                Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.String).substring(startIndex)");
                Locale defaultLocale = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(defaultLocale, "getDefault()");
                String lowerCase = substring.toLowerCase(defaultLocale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
                logSink2.debug(Intrinsics.stringPlus("Shorter UID: ", lowerCase));
                // The theme index is drawn uniformly from 0 to 4.
                int nextInt = new Random().nextInt(5);
                User user2 = new User();
                String provider = user4.getProviderId();
                user2.setProvider(provider);
                // New guests start with privacy off and both notification types on.
                user2.getSettings().put("privacy", Boolean.FALSE);
                user2.getSettings().put("follow_notifications", Boolean.TRUE);
                user2.getSettings().put("box_notifications", Boolean.TRUE);
                // Both timestamps are server-side placeholders that are resolved on write.
                user2.setCreated_at(ServerValue.TIMESTAMP);
                user2.setLast_login(ServerValue.TIMESTAMP);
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
        // The value is cached even when null; a non-null value here stops the first-profile branch
        // on later emissions.
        this$0.currentUser = user3;
    }

    public ProfileObserver(MainActivity activity, FirebaseUser firebaseUser) {
        this.activity = activity;
        this.firebaseUser = firebaseUser;
    }
}
