/*
 * Hosts the navigation graph and sends each incoming launch to a screen: notification extras go
 * through handleIntent to a box or profile destination, and intents with data go to Firebase
 * Dynamic Links. Three flags in the private preferences file record whether a push or link is
 * pending. onCreate clears them on a fresh start, markPushIntentReceived sets handle_intent, and
 * openBoxFromDeepLink and openUserProfile reset it after their work. onCreate must run before any
 * other method here, since it assigns the preferences, the auth instance and the NavController
 * they all use. It also styles the system bars by night mode and API level, and registers auth,
 * navigation and LiveData observers tied to this activity.
 */
package com.callefen.android

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.callbacks2.BoxUserListener
import com.facebook.FacebookSdk
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.callefen.android.application.AppRepository
import com.callefen.android.auth.AuthViewModel
import com.callefen.android.models.Box
import com.callefen.android.models.User
import app.backend.AuthStateHandler
import app.backend.AppUtils
import core.DynamicLinkHandler
import app.backend.FailureHandler
import app.backend.OpenBoxIdClearer
import app.backend.ProfileNavigator
import app.backend.StatusObserver
import java.io.Serializable
import logging.AppLogger


class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, so any method that reads it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Taken from the NavHostFragment in onCreate; every navigate call in this class goes through
     * it.
     */
    lateinit var navController: NavController
    lateinit var auth: FirebaseAuth
    lateinit var currentUser: User

    lateinit var authStateHolder: AuthViewModel.UserProfileLiveData
    lateinit var appStateHolder: AppRepository.LockedLiveData

    /**
     * Both view models are scoped to this activity, so they keep their state across a
     * configuration change while the activity itself is recreated.
     */
    val appViewModel: AppRepository by viewModels()
    val authViewModel: AuthViewModel by viewModels()

    /**
     * Kept in a field so onDestroy can remove the same instance that onCreate added.
     */
    private var authStateListener: FirebaseAuth.AuthStateListener? = null


    /**
     * Clears focus and hides the keyboard when touching outside the focused text field.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the first touch of a gesture is checked, so a drag that starts inside the field
        // does not drop focus when it moves out.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val rect = Rect()
                view.getGlobalVisibleRect(rect)

                // getGlobalVisibleRect and rawX/rawY are both in screen coordinates, so they can
                // be compared directly. For example, a tap at (500, 1200) outside a field spanning
                // (0, 300) to (1080, 420) clears focus. The event still goes to super below, so
                // the tapped view gets it as usual.
                if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    view.clearFocus()

                    val inputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }


    fun handleDynamicLink(intent: Intent) {
        // Listeners added with the activity as their first argument are removed when the activity
        // stops, so a result that arrives later does not reach a stopped activity.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(this, DynamicLinkHandler(this, intent))
            .addOnFailureListener(this, FailureHandler.DYNAMIC_LINK_FAILURE)
    }


    /**
     * Handles notification intent.
     */
    fun handleIntent(
        intent: Intent?, user: FirebaseUser
    ) {
        AppLogger.d("handle intent called: $intent")
        // An intent with no extras, or a type that matches none of the six strings, falls through
        // with no navigation and no flag change. Every matched type needs its id extra, because
        // the non-null assertion throws if it is missing.
        if (intent != null && intent.extras != null) {
            AppLogger.d("intent extras: ${intent.extras}")
            val type = intent.getStringExtra("type")

            // The first three types differ only in name and all open the box given by boxId. The
            // last three read userId instead.
            if (type == resources.getString(R.string.notification_box_opened)) {
                markPushIntentReceived()
                val boxId = intent.getStringExtra("boxId")!!
                AppLogger.d("boxId received: $boxId")
                openBoxFromDeepLink(boxId, user)
            } else if (type == resources.getString(R.string.notification_marked_request)) {
                markPushIntentReceived()
                val boxId = intent.getStringExtra("boxId")!!
                AppLogger.d("boxId received: $boxId")
                openBoxFromDeepLink(boxId, user)
            } else if (type == resources.getString(R.string.notification_new_request)) {
                markPushIntentReceived()
                val boxId = intent.getStringExtra("boxId")!!
                AppLogger.d("boxId received: $boxId")
                openBoxFromDeepLink(boxId, user)
            } else if (type == resources.getString(R.string.notification_follow_user)) {
                markPushIntentReceived()
                val userId = intent.getStringExtra("userId")!!
                AppLogger.d("userId received: $userId")
                openUserProfile(userId)
            } else if (type == resources.getString(R.string.notification_follow_accept)) {
                markPushIntentReceived()
                val userId = intent.getStringExtra("userId")!!
                AppLogger.d("userId received: $userId")
                openUserProfile(userId)
            } else if (type == resources.getString(R.string.notification_follow_request)) {
                markPushIntentReceived()
                val userId = intent.getStringExtra("userId")!!
                AppLogger.d("userId received: $userId")
                val profileNavigator = ProfileNavigator(this)
                // Unlike the two branches above, this one does not call openUserProfile. It starts
                // a one-time database read of the user's node and hands the result to
                // BoxUserListener with a ProfileNavigator, so this method never resets
                // handle_intent here.
                AppUtils.usersRef.child(userId).addListenerForSingleValueEvent(BoxUserListener(userId, profileNavigator))
            }
        }
    }

    fun markPushIntentReceived() {
        AppLogger.d("Has push intent")
        val editor = sharedPreferences.edit()
        editor.putBoolean("handle_intent", true)
        // commit writes synchronously rather than in the background, so the flag is stored before
        // the box or profile loading that follows begins.
        editor.commit()
    }

    fun openBoxFromDeepLink(boxId: String, user: FirebaseUser) {
        // When the stored open_box_id equals the incoming id, nothing is loaded and the flags set
        // by markPushIntentReceived are left as they are.
        if (sharedPreferences.getString("open_box_id", null) != boxId) {
            // The callback runs once loading finishes. If box is null there is no navigation, but
            // the flags below are still reset.
            appViewModel.loadBox(this, boxId, user.uid) { box: Box? ->
                if (box != null) {
                    // A whitelisted value of null or true opens the box screen. Any other value,
                    // such as false, goes to the pin screen instead, with the same bundle.
                    when (box.whitelisted) {
                        null -> {
                            val bundle = Bundle()
                            // The check is made on the Box class, not on this instance, so every
                            // call takes the same branch. If Box implements neither interface, the
                            // callback throws before navigating.
                            if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
                                bundle.putParcelable("box", box as Parcelable)
                            } else {
                                if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                                    throw UnsupportedOperationException(
                                        Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                                    )
                                }
                                bundle.putSerializable("box", box as Serializable)
                            }
                            navController.navigate(R.id.action_global_boxFragment, bundle, null)
                        }
                        true -> {
                            val bundle = Bundle()
                            if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
                                bundle.putParcelable("box", box as Parcelable)
                            } else {
                                if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                                    throw UnsupportedOperationException(
                                        Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                                    )
                                }
                                bundle.putSerializable("box", box as Serializable)
                            }
                            navController.navigate(R.id.action_global_boxFragment, bundle, null)
                        }
                        else -> {
                            val bundle = Bundle()
                            if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
                                bundle.putParcelable("box", box as Parcelable)
                            } else {
                                if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                                    throw UnsupportedOperationException(
                                        Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                                    )
                                }
                                bundle.putSerializable("box", box as Serializable)
                            }
                            navController.navigate(R.id.action_global_pinFragment, bundle, null)
                        }
                    }

                }
                // These run after any navigation above, inside the callback. A deep link or push
                // stays marked as pending until the box load has returned.
                val editor = sharedPreferences.edit()
                editor.putBoolean("handle_intent", false)
                editor.putString("deep_link_box_id", null)
                editor.putBoolean("new_deep_link", false)
                editor.commit()
                AppLogger.d("Removing deep link id")
                AppLogger.d("Push intent handled")
            }

        }

    }

    fun openUserProfile(userId: String) {
        val bundle = Bundle()
        bundle.putString("uid", userId)
        // Navigation happens before handle_intent is reset, which mirrors the order in
        // openBoxFromDeepLink.
        navController.navigate(R.id.action_global_userProfileFragment, bundle, null)
        val editor = sharedPreferences.edit()
        editor.putBoolean("handle_intent", false)
        editor.commit()
        AppLogger.d("Push intent handled")
    }

    /**
     * Forwards the result to the fragments of the primary navigation fragment.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the direct children of the primary navigation fragment receive the result. With no
        // primary navigation fragment the chain gives null, and the loop never runs.
        val fragments = supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
        val fragmentsIterator = fragments?.iterator()
        while (fragmentsIterator?.hasNext() == true) {
            fragmentsIterator.next()
                .onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated layout picks up its
        // attributes.
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_main)

        // Every method here reads and writes this one file, so the flags set in one method are
        // seen by the others.
        sharedPreferences = this.getSharedPreferences("rb_shared_preference", MODE_PRIVATE)
        auth = FirebaseAuth.getInstance()

        // The cast throws ClassCastException if nav_host_fragment in activity_main is not a
        // NavHostFragment.
        val mNavHostFragment =
            supportFragmentManager.findFragmentById(
                R.id.nav_host_fragment
            ) as NavHostFragment
        navController = mNavHostFragment.navController

        // Masking uiMode keeps only the night bits. An undefined night mode matches neither
        // branch, so the bars and loadingState are left unchanged.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                appViewModel.loadingState.value = true
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                appViewModel.loadingState.value = false
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    }
                    // Q is API 29 and N_MR1 is API 25, so this covers 26 to 28 with transparent
                    // bars. API 25 and below get black bars and keep the default layout flags.
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 -> {
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        window.navigationBarColor =
                            ContextCompat.getColor(this, R.color.transparent)
                        window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)

                    }
                    else -> {
                        window.navigationBarColor =
                            ContextCompat.getColor(this, R.color.black)
                        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
                    }
                }

            }
        }

        val oic = OpenBoxIdClearer(this)
        // Registered before the launch intent is handled below, so it sees any navigation that
        // handling triggers.
        navController.addOnDestinationChangedListener(oic)

        // Stale flags from an earlier run are cleared before this launch's intent is looked at.
        // A recreated activity keeps them, as its intent is not handled again.
        val editor = sharedPreferences.edit()
        editor.putString("deep_link_box_id", null)
        editor.putBoolean("handle_intent", false)
        editor.putBoolean("new_deep_link", false)
        if (savedInstanceState == null) editor.commit()

        AppLogger.d("intent: ${intent}")
        AppLogger.d("intent extra: ${intent.extras}")
        AppLogger.d("intent data: ${intent.data}")
        AppLogger.d("intent type: ${intent.type}")
        // Only a first creation with data on the intent sets new_deep_link, so a recreation does
        // not resolve the same link again. This second editor shadows the one above and is
        // committed on its own.
        if (savedInstanceState == null && intent.data != null) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("new_deep_link", true)
            editor.commit()
            handleDynamicLink(intent)
        }
        if (savedInstanceState == null) {
            // With no signed-in user, the notification extras of the launch intent are ignored.
            auth.currentUser?.let { handleIntent(intent, it) }
        }

        // The four StatusObserver instances differ only in their index argument. Each LiveData is
        // observed with this activity as owner, so updates stop once it is destroyed.
        appViewModel.ConnectionLiveData().observe(this, StatusObserver(this, 0))

        AppLogger.d("Facebook SDK Version: ${FacebookSdk.getSdkVersion()}")
        AppLogger.d("Facebook Graph Version: ${FacebookSdk.getGraphApiVersion()}")

        val listener = AuthStateHandler(this)
        authStateListener = listener
        // Added after the launch intent has been handled, so the handler is only attached once
        // that work has started.
        auth.addAuthStateListener(listener)

        appViewModel.resultLive.observe(this, StatusObserver(this, 1))
        appViewModel.MaintenanceLiveData().observe(this, StatusObserver(this, 2))
        appViewModel.VersionLiveData().observe(this, StatusObserver(this, 3))

    }

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener lets FirebaseAuth release its reference to this destroyed
        // activity.
        authStateListener?.let { auth.removeAuthStateListener(it) }
        authStateListener = null
        AppLogger.d("onDestroy called")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppLogger.d("New intent received")
        // Unlike onCreate, this passes every new intent to the dynamic-link lookup whether or not
        // it has data, and it does not set new_deep_link first.
        auth.currentUser?.let { handleIntent(intent, it) }
        if (intent != null) {
            handleDynamicLink(intent)
        }
    }

    /**
     * Forwards permission results to the fragments of the primary navigation fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // As in onActivityResult, only direct children of the primary navigation fragment are
        // reached, and nothing is forwarded when there is none.
        val fragments = supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments
        val fragmentsIterator = fragments?.iterator()
        while (fragmentsIterator?.hasNext() == true) {
            fragmentsIterator.next()
                .onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onStop() {
        super.onStop()
        AppLogger.d("onStop called")
    }
}
