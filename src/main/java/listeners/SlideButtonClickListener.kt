package listeners

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.callefen.android.R
import com.callefen.android.onboarding.ScreenSlidePageFragment

/**
 * The two buttons of the last onboarding page: 0 "Get started" opens the login screens, 1
 * "Continue as guest" shows progress in place of the buttons and signs in anonymously (the result
 * reaches the page's FragmentObserver through authState).
 */
class SlideButtonClickListener(private val page: ScreenSlidePageFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        if (kind == 0) {
            NavHostFragment.findNavController(page).navigate(R.id.action_global_login_navigation)
        } else {
            page.binding!!.progressBar.visibility = View.VISIBLE
            page.binding!!.contentLayout.visibility = View.GONE
            page.authViewModel.loginAsGuest()
        }
    }
}
