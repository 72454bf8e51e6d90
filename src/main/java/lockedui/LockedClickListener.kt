package lockedui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.callefen.android.R
import com.callefen.android.locked.LockedFragment

/**
 * The three buttons of the locked screen: 0 opens the app's social page, 1 writes an email to the
 * app's contact address, 2 opens the app's store page (to update an outdated version).
 */
class LockedClickListener(private val fragment: LockedFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val intent = when (kind) {
            0 -> Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.twitter_url)))
            1 -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + fragment.getString(R.string.contact_email)))
            else -> Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fragment.requireContext().packageName))
        }
        fragment.startActivity(intent)
    }
}
