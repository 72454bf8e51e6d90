package com.callefen.android.auth

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.backend.AppUtils
import app.backend.ResultCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.callefen.android.models.User
import app.deeplink.AuthSignInListener as SignInListener
import storage.AuthTaskCallback as CompletionListener
import timber.log.Timber
import java.util.Locale

/**
 * Realtime Database listeners run on the main thread, which setValue and value assignment on the
 * LiveData fields require.
 */
class AuthViewModel : ViewModel() {
    @JvmField val loginState = MutableLiveData(EmailSendState.INITIAL)
    @JvmField val authState = MutableLiveData<AuthState>()
    val usernameAvailable = MutableLiveData(false)
    @JvmField val errorMessage = MutableLiveData<String>()

    enum class AuthState {
        UNAUTHENTICATED,    // User is not logged in
        GUEST,              // User is logged in as guest
        VERIFIED,           // User is logged in but has no username yet
        AUTHENTICATED,      // User is logged in and has a username
        ERROR,              // Error occurred while checking the profile
        EXPIRED
    }

    enum class EmailSendState {
        INITIAL, SUCCESS, FAILED, RESEND_SUCCESS
    }

    /**
     * AUTHENTICATION
     */
    fun checkAuthenticationState() {
        Timber.d("AUTH: getAuthenticationState called")
        val auth = FirebaseAuth.getInstance()
        // User is not logged in if FirebaseUser is null
        val firebaseUser = auth.currentUser
        if (firebaseUser != null) {
            Timber.d("UID: %s", firebaseUser.uid)

            // Anonymous users are guests
            val isGuest = auth.currentUser?.isAnonymous!!
            if (isGuest) {
                Timber.d("Is guest: %s", auth.currentUser?.isAnonymous)
                authState.value = AuthState.GUEST
            } else {

                /*  Check if full profile exists - if the user's username value exists we assume they
                    have a profile. */
                checkProfileExists(auth.currentUser?.uid!!)
            }
        } else {
            authState.value = AuthState.UNAUTHENTICATED
        }
    }

    /**
     * Check to see if the user has a username assigned. If they do, this indicates a finished profile.
     */
    fun checkProfileExists(uid: String) {
        // Only the username child is read, so its presence alone decides AUTHENTICATED versus
        // VERIFIED.
        AppUtils.usersRef
            .child(uid)
            .child("username")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        authState.value = AuthState.AUTHENTICATED
                        // Remove the stored guest name
                        AppUtils.usersRef
                            .child(uid)
                            .child("guest_name")
                            .removeValue()
                    } else {
                        authState.value = AuthState.VERIFIED
                    }
                }

                // ERROR is set after errorMessage so observers of authState can read the message.
                override fun onCancelled(error: DatabaseError) {
                    errorMessage.setValue(error.message)
                    authState.setValue(AuthState.ERROR)
                    Timber.e("Unable to check if user has profile. %s", error.message)
                }
            })
    }

    fun createUserProfile(user: User) {
        Timber.d("AUTH: Calling createUserProfile")
        val auth = FirebaseAuth.getInstance()
        val uid = auth.uid
        // Throws if no user is signed in. setValue replaces the whole users/uid node, so fields
        // not in user are removed; the push token is registered again once it is written.
        val userProfile = AppUtils.usersRef.child(uid!!).setValue(user)
        userProfile.addOnCompleteListener(
            ResultCallback(user, this)
        )
        userProfile.addOnSuccessListener { updateMessagingToken(FirebaseApp.getInstance().applicationContext, uid) }
    }

    fun loginAsGuest() {
        Timber.d("AUTH: loginAsGuest called")
        val auth = FirebaseAuth.getInstance()
        val signInTask = auth.signInAnonymously()
        signInTask.addOnCompleteListener(ResultCallback(auth, this))
    }

    fun signIn(email: String, link: String, activity: Activity) {
        val credential = EmailAuthProvider.getCredentialWithLink(email, link)
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser

        // If there is a current user, the email link credential is linked to that account.
        if (currentUser != null) {
            currentUser.linkWithCredential(credential)
                ?.addOnCompleteListener(CompletionListener(this, activity, auth))
        } else {
            // There is no user currently logged in, so sign in with the email link
            auth.signInWithCredential(EmailAuthProvider.getCredentialWithLink(email, link))
                .addOnCompleteListener(SignInListener(this, activity, 0))
        }

    }

    /**
     * USERNAME
     */
    fun checkUsernameAvailability(username: String) {
        // startAt and endAt on the same value match only entries whose lc_username equals username
        // lowercased, as the saves store it.
        AppUtils.usersRef
            .orderByChild("lc_username")
            .startAt(username.lowercase(Locale.ROOT))
            .endAt(username.lowercase(Locale.ROOT))
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Timber.d("Check username availability database error: %s", databaseError.message)
                    // A failed query reports the name as taken, so a database error never lets a
                    // name through.
                    usernameAvailable.value = false
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // If there is a snapshot for the username, it is not available
                    usernameAvailable.value = !snapshot.exists()
                }
            })
    }

    /**
     * MESSAGING
     */
    fun updateMessagingToken(context: Context, id: String?) {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(CompletionListener(this, context, id))
    }

    /**
     * OTHER
     */
    fun clearStoredCredentials(activity: Activity) {
        // commit = true writes synchronously on the calling thread; a null value removes the key.
        activity.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE).edit(commit = true) {
            putString("user_email", null)
            putString("email_link", null)
        }
    }

    fun recordLoginTime(activity: Activity) {
        val timeOffsetRef = AppUtils.serverTimeOffsetRef
        timeOffsetRef.addListenerForSingleValueEvent(LoginTimeListener(activity))
    }

    /**
     * LiveData objects
     */
    inner class UserProfileLiveData(private val userId: String) : LiveData<User?>() {
        private var profileQuery : DatabaseReference
        private val profileListener =
            UserProfileListener()

        init {
            profileQuery = AppUtils.usersRef.child(userId)
        }

        inner class UserProfileListener : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.value != null) {
                    val user = snapshot.getValue(User::class.java)
                    // The stored user data does not carry its own key, so the id is set from
                    // userId.
                    user?.id = userId
                    this@UserProfileLiveData.value = user
                } else {
                    this@UserProfileLiveData.value = null
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Timber.e(
                    databaseError.toException(),
                    "Can't listen to query $profileQuery"
                )
                // Emits null, the same value as a missing profile.
                this@UserProfileLiveData.value = null
            }
        }

        override fun onActive() {
            Timber.d("Authviewmodel User Profile listener enabled")
            profileQuery.addValueEventListener(profileListener)
        }

        override fun onInactive() {
            Timber.d("Authviewmodel User Profile listener disabled")
            profileQuery.removeEventListener(profileListener)
        }
    }

    /**
     * Listeners
     */
    class LoginTimeListener(private val activity: Activity): ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val offset : Long
            val curTime: Long
            // A missing offset counts as 0. Example: offset 1500 and local time 1,000,000 give
            // 1,001,500.
            offset = snapshot.getValue(Long::class.java) ?: 0
            curTime = System.currentTimeMillis() + offset
            // Record the current server time
            activity.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE).edit(commit = true) {
                putLong("login_time", curTime)
            }
        }

        override fun onCancelled(error: DatabaseError) {
            // If we have a database error, record the current local time
            val curTime = System.currentTimeMillis()
            activity.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE).edit(commit = true) {
                putLong("login_time", curTime)
            }
        }

    }
}
