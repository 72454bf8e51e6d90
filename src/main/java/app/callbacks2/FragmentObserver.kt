/*
 * Dispatches values from an androidx Observer to one of thirteen fragment-specific handlers, so
 * one class can serve many screens. Each public constructor tags the instance with a fixed kind
 * code from 0 to 12 and stores the fragment as target. onChanged switches on that code, casts
 * target and value to the types that branch expects, then updates that fragment's views,
 * view-model state or navigation. The only state touched is the fields and bindings of the target
 * fragment, so instances share nothing with each other. The constructor that builds the instance
 * fixes both kind and the target's runtime type, so the cast in each branch matches.
 */
package app.callbacks2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.backend.AppUtils
import app.deeplink.DeepLinkBoxCallback as DeepLinkCallback
import logging.AppLogger
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.callefen.android.application.UnknownFragment
import com.callefen.android.auth.AuthViewModel
import com.callefen.android.auth.EmailConfirmationFragment
import com.callefen.android.auth.EmailLoginFragment
import com.callefen.android.auth.LoginFragment
import com.callefen.android.auth.MissingEmailFragment
import com.callefen.android.create.CreateBoxFragment
import com.callefen.android.locked.LockedFragment
import com.callefen.android.models.ThemeColor
import com.callefen.android.models.User
import com.callefen.android.onboarding.ScreenSlidePageFragment
import com.callefen.android.profile.ColorFragment
import com.callefen.android.profile.FollowRequestsFragment
import com.callefen.android.profile.NotificationsFragment
import com.callefen.android.settings.BlockedListFragment
import com.callefen.android.settings.SettingsFragment
import java.util.Locale

/**
 * Observer shared by several fragments; [kind] selects which fragment's handler runs on [target].
 */
class FragmentObserver private constructor(val kind: Int, val target: Any): Observer<Any?> {

    /**
     * Each constructor pins one code to one fragment type; adding a screen needs an unused code
     * here plus a matching branch in onChanged, because the when over kind has no else and an
     * unmatched code silently does nothing.
     */
    constructor(fragment: UnknownFragment): this(0, fragment)
    constructor(fragment: EmailConfirmationFragment): this(1, fragment)
    constructor(fragment: EmailLoginFragment): this(2, fragment)
    constructor(fragment: LoginFragment): this(3, fragment)
    constructor(fragment: MissingEmailFragment): this(4, fragment)
    constructor(fragment: CreateBoxFragment): this(5, fragment)
    constructor(fragment: LockedFragment): this(6, fragment)
    constructor(fragment: ScreenSlidePageFragment): this(7, fragment)
    constructor(fragment: ColorFragment): this(8, fragment)
    constructor(fragment: FollowRequestsFragment): this(9, fragment)
    constructor(fragment: NotificationsFragment): this(10, fragment)
    constructor(fragment: BlockedListFragment): this(11, fragment)
    constructor(fragment: SettingsFragment): this(12, fragment)

    /**
     * Each branch casts value to the type its LiveData is expected to carry; casts to a nullable
     * type accept null, while casts to a non-null type such as Boolean, User or ArrayList throw on
     * null or on a value of another type.
     */
    override fun onChanged(value: Any?) {
        when(kind) {
            0 -> {

                // A false value is ignored; only a transition to connected triggers navigation.
                val frag = target as UnknownFragment
                val connected = value as Boolean
                if (connected) {
                    AppLogger.logger.log("User is now connected")
                    // popBackStack with inclusive false removes every destination above
                    // homeFragment and keeps homeFragment itself; if homeFragment is not on the
                    // back stack, nothing is popped.
                    val navController = NavHostFragment.findNavController(frag)
                    navController.popBackStack(R.id.homeFragment, false)
                }
            }
            1 -> {
                val frag = target as EmailConfirmationFragment
                // Only SUCCESS acts here; FAILED, INITIAL, null and any other value fall through
                // to the empty else.
                val emailState = value as AuthViewModel.EmailSendState?

                when(emailState){
                    AuthViewModel.EmailSendState.SUCCESS -> {
                        Toast.makeText(
                            frag.requireActivity(),
                            frag.resources.getString(R.string.confirmation_toast_msg),
                            Toast.LENGTH_SHORT
                        ).show()
                        // Clearing loginState to null after the toast means a null re-delivered to
                        // this branch lands in the empty else rather than showing the toast again.
                        frag.viewModel.loginState.value = null
                    }
                    else -> {}
                }
            }
            2 -> {
                val frag = target as EmailLoginFragment
                val emailState = value as AuthViewModel.EmailSendState?

                when(emailState) {
                    AuthViewModel.EmailSendState.SUCCESS -> {
                        // popUpTo loginFragment with inclusive false clears everything between
                        // loginFragment and the confirmation screen, so back returns straight to
                        // loginFragment.
                        val options = NavOptions.Builder()
                            .setPopUpTo(R.id.loginFragment, false)
                            .build()
                        val navController = NavHostFragment.findNavController(frag)
                        navController.navigate(
                            R.id.action_emailLoginFragment_to_confirmationFragment,
                            Bundle(),
                            options
                        )

                        // Resetting to INITIAL after navigating means that if the same state is
                        // delivered again, it reaches the else branch instead of navigating a
                        // second time.
                        frag.viewModel.loginState.value = AuthViewModel.EmailSendState.INITIAL
                    }
                    // On failure the form controls are restored so the user can retry, since the
                    // progress bar had replaced them.
                    AuthViewModel.EmailSendState.FAILED -> {
                        frag.binding.progressBar.visibility = View.GONE
                        frag.binding.sendButton.visibility = View.VISIBLE
                        frag.binding.cancelButton.visibility = View.VISIBLE
                        Toast.makeText(frag.activity, "Email not sent", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // INITIAL, null and any other state only hide the progress bar and leave
                        // the buttons as they are.
                        frag.binding.progressBar.visibility = View.GONE
                    }
                }
            }
            3 -> {
                val frag = target as LoginFragment
                val authState = value as AuthViewModel.AuthState?

                AppLogger.logger.log("Auth State: %s", authState)
                // GUEST and AUTHENTICATED share one path, and both are handed to
                // navigateAfterLogin with the Firebase user.
                when (authState) {
                    AuthViewModel.AuthState.AUTHENTICATED,
                    AuthViewModel.AuthState.GUEST -> {
                        // Throws if the state says AUTHENTICATED or GUEST while Firebase has no
                        // signed-in user.
                        val currentUser = FirebaseAuth.getInstance().currentUser!!
                        frag.navigateAfterLogin(currentUser)
                    }
                    // VERIFIED goes through a global action to the create-username screen; null
                    // options keep the current back stack.
                    AuthViewModel.AuthState.VERIFIED -> {
                        val navController = NavHostFragment.findNavController(frag)
                        navController.navigate(R.id.action_global_createUsernameFragment, null, null)
                    }
                    else -> {
                        // Every other state, including UNAUTHENTICATED, EXPIRED, ERROR and null,
                        // is treated as a failed login: the form returns and a generic error toast
                        // is shown.
                        frag.binding.loginProgressBar.visibility = View.GONE
                        frag.binding.contentLayout.visibility = View.VISIBLE
                        Toast.makeText(frag.requireActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            4 -> {
                val frag = target as MissingEmailFragment
                val authState = value as AuthViewModel.AuthState?

                AppLogger.logger.log("Auth State: %s", authState)
                // GUEST and UNAUTHENTICATED reveal the email form just as the else branch does, so
                // null and unlisted states also end with the form visible.
                when (authState) {
                    AuthViewModel.AuthState.GUEST,
                    AuthViewModel.AuthState.UNAUTHENTICATED -> {
                        frag.binding!!.progressBar.visibility = View.GONE
                        frag.binding!!.formLayout.visibility = View.VISIBLE
                    }
                    // VERIFIED unwinds to homeFragment too, which then opens create username.
                    AuthViewModel.AuthState.VERIFIED -> {
                        val navController = NavHostFragment.findNavController(frag)
                        navController.popBackStack(R.id.homeFragment, false)
                    }
                    AuthViewModel.AuthState.AUTHENTICATED -> {
                        val navController = NavHostFragment.findNavController(frag)
                        navController.popBackStack(R.id.homeFragment, false)
                    }
                    // EXPIRED moves forward to the expired-link screen without popping, so back
                    // returns here.
                    AuthViewModel.AuthState.EXPIRED -> {
                        val navController = NavHostFragment.findNavController(frag)

                        navController.navigate(
                            R.id.action_missingEmailFragment_to_expiredLinkFragment, Bundle(), null
                        )
                    }
                    // ERROR only shows a toast; unlike the other branches it leaves the progress
                    // bar and form visibility unchanged.
                    AuthViewModel.AuthState.ERROR -> {
                        Toast.makeText(frag.requireActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        frag.binding!!.progressBar.visibility = View.GONE
                        frag.binding!!.formLayout.visibility = View.VISIBLE
                    }
                }
            }
            5 -> {
                val frag = target as CreateBoxFragment
                // A non-null User cast: a null emission throws here before any view is touched.
                val user = value as User

                frag.user = user
                frag.binding!!.emailText.text = frag.user?.username
                // The subtitle is formatted from the current time, so it always reflects the
                // moment this value arrived, not any timestamp on the user.
                frag.binding!!.subtitleText.text = AppUtils.formatTimeAgo(frag.requireActivity(), System.currentTimeMillis())

                // With no avatar, a tinted initial replaces the image; for example lc_username
                // "alice" gives "A", and theme must be non-null for the tint lookup.
                if (user.avatar.isNullOrEmpty()) {
                    frag.binding!!.avatarImage.visibility = View.GONE

                    frag.binding!!.nameText.background.setTint(AppUtils.colorForCode(frag.requireActivity(), user.theme!!))
                    frag.binding!!.nameText.text = user.lc_username?.substring(0, 1)?.uppercase(Locale.ENGLISH)
                    frag.binding!!.nameText.visibility = View.VISIBLE

                } else {
                    frag.binding!!.nameText.visibility = View.GONE
                    // Glide is bound to the activity, so the image load and the visible avatar are
                    // skipped when the fragment is detached; nameText is still hidden in that
                    // case.
                    frag.activity?.let {
                        Glide.with(it)
                            .load(user.avatar)
                            .into(frag.binding!!.avatarImage)

                        frag.binding!!.avatarImage.visibility = View.VISIBLE
                    }
                }
            }
            6 -> {
                val frag = target as LockedFragment
                val state = value as AppRepository.AppStatus?
                when (state) {
                    AppRepository.AppStatus.BLOCKED -> {
                        frag.binding!!.messageText.text = frag.getString(R.string.locked_blocked_msg)
                    }
                    AppRepository.AppStatus.VERSION -> {
                        // Only VERSION makes outdatedLayout visible, and no branch hides it again.
                        frag.binding!!.messageText.text = frag.getString(R.string.locked_outdated_msg)
                        frag.binding!!.outdatedLayout.visibility = View.VISIBLE
                    }
                    AppRepository.AppStatus.MAINTENANCE -> {
                        frag.binding!!.messageText.text = frag.getString(R.string.locked_maintenance_msg)
                    }
                    AppRepository.AppStatus.NO_INTERNET -> {
                        frag.binding!!.messageText.text = frag.resources.getString(R.string.no_internet)
                    }
                    else -> {}
                }
            }
            7 -> {
                val frag = target as ScreenSlidePageFragment
                val authState = value as AuthViewModel.AuthState?

                AppLogger.logger.log("AUTH: state is $authState")
                // Only GUEST and ERROR are handled; other states, including null, leave the
                // progress bar showing.
                when (authState) {
                    AuthViewModel.AuthState.GUEST -> {
                        val currentUser = FirebaseAuth.getInstance().currentUser

                        frag.binding!!.progressBar.visibility = View.GONE
                        // The pending deep-link box id is read from the private preferences file;
                        // passing the same preferences into the callback lets it act on that
                        // stored entry once the box loads.
                        val preferences = frag.requireActivity().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
                        val deepLinkBoxId = preferences.getString("deep_link_box_id", null)

                        if (deepLinkBoxId != null) {
                            AppLogger.logger.log("Found deep link box id")
                            // The uid is force-unwrapped, so a GUEST state with no Firebase user
                            // throws here instead of loading the box.
                            frag.appViewModel.loadBox(frag.requireActivity(), deepLinkBoxId, currentUser?.uid!!, DeepLinkCallback(frag, preferences))
                        } else {
                            AppLogger.logger.log("AUTH: direct to home")
                            val navController = NavHostFragment.findNavController(frag)
                            // With no pending deep link, the guest lands on home with everything
                            // above it popped.
                            navController.popBackStack(R.id.homeFragment, false)
                        }
                    }
                    AuthViewModel.AuthState.ERROR -> {
                        frag.binding!!.progressBar.visibility = View.GONE
                        frag.binding!!.contentLayout.visibility = View.VISIBLE
                        Toast.makeText(frag.requireActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                    else -> {}
                }
            }
            8 -> {
                val frag = target as ColorFragment
                val user = value as User?

                frag.themeColors.clear()
                // A null user or a null theme throws at the force-unwrap before the list is
                // repopulated, leaving themeColors empty.
                val hexColor = AppUtils.colorForCode(frag.requireActivity(), user?.theme!!)

                // Each palette entry is compared by equality with the resolved theme color; for
                // example, with three entries where only the second matches, the flags become
                // false, true, false, and duplicate matches are each flagged.
                for (color in frag.colors) {
                    if (color == hexColor) {
                        frag.themeColors.add(ThemeColor(color, true))
                    } else {
                        frag.themeColors.add(ThemeColor(color, false))
                    }
                }

                // A null adapter means the data changes but nothing redraws.
                frag.colorAdapter?.notifyDataSetChanged()
            }
            9 -> {
                val frag = target as FollowRequestsFragment
                // The element type is erased at runtime, so this cast checks only that value is an
                // ArrayList; elements are passed straight to followRequests without inspection.
                val requestsList = value as ArrayList<Nothing>

                AppLogger.logger.log("Refresh new list fetched. Count: ${requestsList.size}")
                frag.followRequests.clear()
                frag.followRequests.addAll(requestsList)
                frag.followRequestAdapter.notifyDataSetChanged()

                // The title text acts as the empty-state label and is shown only when the fetched
                // list has no entries.
                if (requestsList.size == 0) {
                    frag.binding.titleText.visibility = View.VISIBLE
                } else {
                    frag.binding.titleText.visibility = View.GONE
                }
            }
            10 ->  {
                val frag = target as NotificationsFragment
                val count = value as Int?

                AppLogger.logger.log("Notification count: $count")
                // A null count throws at the force-unwrap; zero or negative counts both show the
                // empty layout.
                if (count!! > 0) {
                    frag.binding.countText.text = count.toString()
                    frag.binding.emptyLayout.visibility = View.GONE
                    frag.binding.countLayout.visibility = View.VISIBLE
                } else {
                    frag.binding.countLayout.visibility = View.GONE
                    frag.binding.emptyLayout.visibility = View.VISIBLE
                }
            }
            11 -> {
                val frag = target as BlockedListFragment
                val list = value as ArrayList<Nothing>

                AppLogger.logger.log("fetched blocked users list: $list")
                // Clearing before addAll replaces the contents rather than appending, so
                // blockedUsers ends up the same size as list.
                frag.blockedUsers.clear()
                frag.blockedUsers.addAll(list)
                frag.adapter?.notifyDataSetChanged()

                if (frag.blockedUsers.size == 0) {
                    frag.binding!!.emptyLayout.visibility = View.VISIBLE
                } else {
                    frag.binding!!.emptyLayout.visibility = View.GONE
                }
            }
            12 -> {
                val frag = target as SettingsFragment
                val user = value as User?

                user?.let {
                    frag.appUser = it
                    AppLogger.logger.log("User settings: ${it.settings}")

                    // A missing settings map or a missing privacy key both leave the switch off; a
                    // present value must be a Boolean or the cast throws.
                    if (it.settings != null && it.settings!!.containsKey("privacy")) {
                        frag.binding.privacySwitch.isChecked = it.settings!!["privacy"] as Boolean
                    } else {
                        frag.binding.privacySwitch.isChecked = false
                    }

                    // Both spotify_id and spotify_token must be non-null for the button to offer
                    // disconnect; if either is missing it offers connect.
                    if (it.spotify_id != null && it.spotify_token != null) {
                        frag.binding.spotifyButton.text = frag.resources.getString(R.string.settings_spotify_disconnect)
                    } else {
                        frag.binding.spotifyButton.text = frag.resources.getString(R.string.settings_spotify_connect)
                    }
                }
            }
        }
    }
}
