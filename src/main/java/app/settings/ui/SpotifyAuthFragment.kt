/*
 * A dialog that does no user interaction of its own. onCreateDialog removes the title, and
 * onCreateView gives the window a transparent background and blocks cancelling. onViewCreated then
 * builds a Spotify token authorization request for the two playlist-modify scopes. It starts the
 * Spotify SDK LoginActivity from the host activity with request code 1337 and dismisses itself
 * right away. The login result therefore reaches the host activity's onActivityResult, not this
 * fragment.
 */
package app.settings.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.fragment.app.DialogFragment as m_2
import com.callefen.android.R
import com.spotify.sdk.android.auth.AuthorizationRequest
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.spotify.sdk.android.auth.LoginActivity

/** A dialog fragment that starts the Spotify login. */
class SpotifyAuthFragment : m_2() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_spotify_auth, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // dismiss() call in onViewCreated.
        isCancelable = false
        dialog?.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val clientId = resources.getString(R.string.spotify_client_id)
        val redirectUri = resources.getString(R.string.spotify_redirect_uri)
        val emptyMap = HashMap<String, String>()
        if (clientId == null) {
            throw IllegalArgumentException("Client ID can't be null")
        }
        // An empty redirect URI is rejected here. The client ID is only checked for null, so an
        // empty one gets through.
        if (redirectUri == null || redirectUri.length == 0) {
            throw IllegalArgumentException("Redirect URI can't be null or empty")
        }
        // The response type is TOKEN, so the result carries an access token directly.
        // setShowDialog(true) makes Spotify show its login screen even when access was granted
        // before.
        val authRequest = AuthorizationRequest.Builder(
            clientId,
            AuthorizationResponse.Type.TOKEN,
            redirectUri
        ).setScopes(
            arrayOf(
                "playlist-modify-public",
                "playlist-modify-private"
            )
        ).setShowDialog(true).build()
        val activity: ComponentActivity = requireActivity()
        if (activity == null) {
            throw IllegalArgumentException("Context activity or request can't be null")
        }
        val requestBundle = Bundle()
        requestBundle.putParcelable("request", authRequest)
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("EXTRA_AUTH_REQUEST", requestBundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The activity, not the fragment, starts the login, so the result still arrives after this
        // dialog is dismissed on the next line.
        activity.startActivityForResult(intent, 1337)
        // Dismisses this dialog
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // requestFeature must run before the dialog gets its content view, which is why it is
            // done here rather than in onCreateView.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }
}
