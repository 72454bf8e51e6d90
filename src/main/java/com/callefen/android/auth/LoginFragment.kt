/*
 * Wires up the sign-in screen: onCreate fetches FirebaseAuth and attaches listeners to any pending
 * auth result, onCreateView inflates the binding, and onViewCreated hooks up the five buttons, the
 * Facebook login button and the authState observer. A Facebook login travels through
 * onActivityResult into callbackManager and then to FacebookLoginCallback, which turns the token
 * into a Firebase credential and hands the outcome to a listener tied to authViewModel.
 * navigateAfterLogin takes a signed-in FirebaseUser and picks the route from a stored box id. The
 * lifecycle order matters, since firebaseAuth and binding are lateinit fields set in onCreate and
 * onCreateView.
 */
package com.callefen.android.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import app.backend.FailureHandler
import app.callbacks2.FragmentObserver
import app.databinding.AuthBinding
import app.deeplink.AppleCheckPendingListener
import app.deeplink.AuthSignInListener
import app.deeplink.DeepLinkBoxCallback
import app.deeplink.LoginClickListener
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import logging.AppLogger
import storage.AuthResultCallback

/**
 * Sign-in choices: Facebook, Apple, email link and guest, each through LoginClickListener. The
 * sign-in results reach authState, which FragmentObserver turns into the next screen.
 */
class LoginFragment : Fragment() {

    /**
     * Set in onCreateView; onViewCreated and showContent read it, so neither may run before that.
     */
    lateinit var binding: AuthBinding
    /**
     * Set in onCreate; FacebookLoginCallback reads it, so the callback depends on onCreate having
     * run.
     */
    lateinit var firebaseAuth: FirebaseAuth
    /**
     * Scoped to this fragment, so the authState observed in onViewCreated belongs to the same
     * instance that the sign-in listeners are given.
     */
    val authViewModel: AuthViewModel by viewModels()
    /**
     * Scoped to the activity, so this instance is shared with the activity's other fragments.
     */
    private val appViewModel: AppRepository by activityViewModels()
    /**
     * Created once per fragment instance: the Facebook button registers on it, and
     * onActivityResult feeds it, which is how a login result reaches FacebookLoginCallback.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAuth = FirebaseAuth.getInstance()
        // An Apple sign-in still pending from an earlier start is only logged.
        firebaseAuth.pendingAuthResult
            ?.addOnSuccessListener(AppleCheckPendingListener.INSTANCE)
            ?.addOnFailureListener(FailureHandler.APPLE_PENDING_FAILURE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AuthBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every button gets the same listener class, each with its own index from 0 to 4; that
        // index is all that tells the five listeners apart.
        binding.facebookButton.setOnClickListener(LoginClickListener(this, 0))
        binding.appleButton.setOnClickListener(LoginClickListener(this, 1))
        binding.emailButton.setOnClickListener(LoginClickListener(this, 2))
        binding.guestButton.setOnClickListener(LoginClickListener(this, 3))
        binding.toolbarLogin.setNavigationOnClickListener(LoginClickListener(this, 4))

        // The callback registered on the next line receives the result only after onActivityResult
        // forwards it to callbackManager.
        binding.facebookLoginButton.setPermissions("email", "public_profile")
        binding.facebookLoginButton.registerCallback(callbackManager, FacebookLoginCallback())

        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed
        // even if the fragment itself lives on.
        authViewModel.authState.observe(viewLifecycleOwner, FragmentObserver(this))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forward the Facebook SDK never sees the login activity's result, and
        // FacebookLoginCallback is never called.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens the box of a stored shared link with the signed-in user, or goes back home.
     */
    fun navigateAfterLogin(user: FirebaseUser) {
        val preferences = requireActivity().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
        // With no entry for the key, getString returns the null default, which sends the user
        // home.
        val deepLinkBoxId = preferences.getString("deep_link_box_id", null)
        if (deepLinkBoxId != null) {
            // The box is loaded for the signed-in user's uid, and the preferences go to
            // DeepLinkBoxCallback along with this fragment.
            appViewModel.loadBox(requireActivity(), deepLinkBoxId, user.uid, DeepLinkBoxCallback(this, preferences))
        } else {
            // With inclusive false, every destination above homeFragment is popped and home stays
            // on screen; if home is not on the back stack, nothing is popped.
            NavHostFragment.findNavController(this).popBackStack(R.id.homeFragment, false)
        }
    }

    /**
     * A Facebook login signs in with its credential; a guest links it to the guest account
     * instead, so the uid stays. Cancel and error give the screen back.
     */
    inner class FacebookLoginCallback : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            AppLogger.d("Facebook login success")
            // The Facebook access token becomes a Firebase credential that serves both for linking
            // and for signing in.
            val credential = FacebookAuthProvider.getCredential(result.accessToken.token)
            val activity = requireActivity()
            val currentUser = firebaseAuth.currentUser
            // A signed-in user who is not anonymous also takes the sign-in path, not the link.
            if (currentUser != null && currentUser.isAnonymous) {
                // Listeners added with an activity are removed when that activity stops, so a late
                // result is not delivered to a stopped screen.
                currentUser.linkWithCredential(credential)
                    .addOnCompleteListener(activity, AuthResultCallback(authViewModel, activity, firebaseAuth, credential))
            } else {
                firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(activity, AuthSignInListener(authViewModel, activity, 1))
            }
        }

        override fun onCancel() {
            AppLogger.d("Facebook login cancelled")
            showContent()
        }

        override fun onError(error: FacebookException) {
            // The error goes only to the log sink with its throwable; the user just gets the
            // layout back.
            AppLogger.sink.error(error, "Facebook login failed")
            showContent()
        }
    }

    /**
     * Undoes the loading state: the progress bar is hidden and the content shown again, so another
     * sign-in choice can be made.
     */
    private fun showContent() {
        binding.loginProgressBar.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
    }

    companion object {
        // The request code of Facebook's login activity result.
        const val facebookRequestCode = 64206
    }
}
