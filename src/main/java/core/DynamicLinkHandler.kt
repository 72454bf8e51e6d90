package core

import android.content.Intent
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import logging.AppLogger

/**
 * Success side of MainActivity.handleDynamicLink. A sign-in link from the email is kept in the
 * preference "email_link" and opens the create-username screen, which completes the sign-in. A
 * shared box link (".../?boxid=<id>", as BoxViewModel builds it) keeps its box id in
 * "deep_link_box_id" and, for a signed-in user, opens the box; after a sign-in the onboarding and
 * create-username screens read the id back. A shared profile link (".../?userid=<id>") opens that
 * profile for a signed-in user.
 */
class DynamicLinkHandler(private val activity: MainActivity, private val intent: Intent) :
    OnSuccessListener<PendingDynamicLinkData?> {

    override fun onSuccess(data: PendingDynamicLinkData?) {
        val auth = FirebaseAuth.getInstance()
        val emailLink = intent.data?.toString()
        if (emailLink != null && auth.isSignInWithEmailLink(emailLink)) {
            AppLogger.d("Sign-in link received")
            activity.sharedPreferences.edit().putString("email_link", emailLink).commit()
            activity.navController.navigate(R.id.action_global_createUsernameFragment)
            return
        }
        val userId = data?.link?.getQueryParameter("userid")
        if (userId != null) {
            AppLogger.d("Deep link user id: $userId")
            auth.currentUser?.let { activity.openUserProfile(userId) }
            return
        }
        val boxId = data?.link?.getQueryParameter("boxid") ?: return
        AppLogger.d("Deep link box id: $boxId")
        activity.sharedPreferences.edit().putString("deep_link_box_id", boxId).commit()
        auth.currentUser?.let { activity.openBoxFromDeepLink(boxId, it) }
    }
}
