/*
 * Routes one View.OnClickListener to one of twelve fragment actions: each secondary constructor
 * pairs the fragment it receives with a fixed integer kind, and onClick switches on that kind to
 * cast the fragment back and act. Most kinds simply navigate up from the fragment. Kind 3
 * navigates forward to onboarding, and kind 1 builds a new User profile from the username input
 * and passes it to the fragment's view model. Because the primary constructor is private, only
 * these constructors set kind, so each kind always arrives with the fragment type its branch casts
 * to.
 */
package app.callbacks2

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import com.callefen.android.application.WhatsNewFragment
import com.callefen.android.auth.CreateUsernameFragment
import com.callefen.android.auth.EmailConfirmationFragment
import com.callefen.android.auth.ExpiredLinkFragment
import com.callefen.android.models.User
import com.callefen.android.profile.ColorFragment
import com.callefen.android.profile.FollowRequestsFragment
import com.callefen.android.profile.FollowersFragment
import com.callefen.android.profile.FollowingFragment
import com.callefen.android.search.SearchResultsFragment
import com.callefen.android.settings.BlockedListFragment
import com.callefen.android.settings.LicensesFragment
import com.callefen.android.settings.NotificationSettingsFragment
import app.backend.AppUtils
import com.google.firebase.database.ServerValue
import logging.AppLogger
import java.util.Locale
import java.util.Random

// One click listener shared by several fragments; kind selects the fragment and its action.
class NavClickListener private constructor(
    val kind: Int,
    val fragment: Any
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> NavHostFragment.findNavController(fragment as WhatsNewFragment).navigateUp()
            1 -> {
                val frag = fragment as CreateUsernameFragment
                // Connectivity is checked first. When offline, no profile is built and only a
                // short toast is shown.
                val online = AppUtils.isNetworkAvailable(frag.requireActivity())
                val provider = FirebaseAuth.getInstance()
                if (online) {
                    // nextInt(5) yields a theme index from 0 to 4, drawn anew on each online
                    // click.
                    val theme = Random().nextInt(5)
                    val user = User()
                    // checkNotNull throws IllegalStateException if the fragment's binding is null.
                    // The binding is read again before each later use.
                    val binding = checkNotNull(frag.binding)
                    val username = (binding.usernameInput as EditText).text.toString()
                    user.username = username
                    // Lowercasing uses the root locale, so lc_username for the same input is
                    // the same on every device, whatever its locale.
                    user.lc_username = username.lowercase(Locale.ROOT)
                    // This is the providerId of the signed-in Firebase user, or null when no user
                    // is signed in.
                    user.provider = provider.currentUser?.providerId
                    user.displayname = username
                    user.settings["privacy"] = false
                    user.settings["follow_notifications"] = true
                    user.settings["box_notifications"] = true
                    // ServerValue.TIMESTAMP is a placeholder that the Realtime Database server
                    // replaces with its own time on write, so both stamps come from the server
                    // clock rather than the device.
                    user.created_at = ServerValue.TIMESTAMP
                    user.last_login = ServerValue.TIMESTAMP
                    user.theme = theme
                    AppLogger.logger.debug("User: %s", user.toString())
                    // Creating the profile is left to the view model. The listener does not wait
                    // for a result; it only hides the content and shows the progress bar.
                    frag.viewModel.createUserProfile(user)
                    val binding2 = checkNotNull(frag.binding)
                    (binding2.contentLayout as ConstraintLayout).visibility = View.GONE
                    val binding3 = checkNotNull(frag.binding)
                    (binding3.progressBar as ProgressBar).visibility = View.VISIBLE
                } else {
                    Toast.makeText(frag.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
                }
            }
            2 -> NavHostFragment.findNavController(fragment as EmailConfirmationFragment).navigateUp()
            3 -> {
                val frag = fragment as ExpiredLinkFragment
                // Unlike the other kinds, this one navigates forward to the onboarding
                // destination, with no arguments or navigation options.
                NavHostFragment.findNavController(frag).navigate(R.id.onBoardingFragment, null, null)
            }
            4 -> NavHostFragment.findNavController(fragment as ColorFragment).navigateUp()
            5 -> NavHostFragment.findNavController(fragment as FollowRequestsFragment).navigateUp()
            6 -> NavHostFragment.findNavController(fragment as FollowersFragment).navigateUp()
            7 -> NavHostFragment.findNavController(fragment as FollowingFragment).navigateUp()
            8 -> NavHostFragment.findNavController(fragment as SearchResultsFragment).navigateUp()
            9 -> NavHostFragment.findNavController(fragment as BlockedListFragment).navigateUp()
            10 -> NavHostFragment.findNavController(fragment as LicensesFragment).navigateUp()
            else -> NavHostFragment.findNavController(fragment as NotificationSettingsFragment).navigateUp()
        }
    }

    constructor(frag: WhatsNewFragment) : this(0, frag)
    constructor(frag: CreateUsernameFragment) : this(1, frag)
    constructor(frag: EmailConfirmationFragment) : this(2, frag)
    constructor(frag: ExpiredLinkFragment) : this(3, frag)
    constructor(frag: ColorFragment) : this(4, frag)
    constructor(frag: FollowRequestsFragment) : this(5, frag)
    constructor(frag: FollowersFragment) : this(6, frag)
    constructor(frag: FollowingFragment) : this(7, frag)
    constructor(frag: SearchResultsFragment) : this(8, frag)
    constructor(frag: BlockedListFragment) : this(9, frag)
    constructor(frag: LicensesFragment) : this(10, frag)
    constructor(frag: NotificationSettingsFragment) : this(11, frag)
}
