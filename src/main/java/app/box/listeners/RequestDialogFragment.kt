/*
 * Shows a full-width, title-less dialog where the user searches for a song and sends a request to
 * the RequestListener given at construction. onCreateView inflates the layout and builds the view
 * binding by hand. onViewCreated then wires the search suggestions and both buttons to listener
 * objects that receive this fragment. onDestroyView clears the binding again. The binding and
 * selection fields are public, and the binding is non-null only between onCreateView and
 * onDestroyView.
 */
package app.box.listeners

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.switchmaterial.SwitchMaterial
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.callefen.android.box.DelayAutoCompleteTV
import com.callefen.android.models.SpotifySong
import databinding.FragmentRequestBinding
import androidx.viewbinding.ViewBindings as f_2

class RequestDialogFragment(
    @JvmField val listener: RequestListener?
) : DialogFragment() {

    // Recreated after a turn or a restore, the dialog has no listener to send to, so it closes.
    constructor() : this(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }


    /**
     * Set in onCreateView and cleared in onDestroyView; the !! uses in onViewCreated rely on that
     * order.
     */
    @JvmField var binding: FragmentRequestBinding? = null
    var selectedPosition: Int = 0
    @JvmField var selectedSong: SpotifySong? = null
    @JvmField var textLength: Int = 0

    /**
     * Scoped to the hosting activity, so this dialog shares the same AppRepository instance as
     * other fragments of that activity.
     */
    private val viewModelLazy = activityViewModels<AppRepository>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the dialog attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_request, container, false)

        // Look up every child view; the ID looked up last is reported if it is missing.
        var missingId = R.id.anonymous_switch
        val anonymousSwitch = f_2.findChildViewById(view, R.id.anonymous_switch) as SwitchMaterial?
        if (anonymousSwitch != null) {
            missingId = R.id.dismiss_btn
            val dismissButton = f_2.findChildViewById(view, R.id.dismiss_btn) as Button?
            if (dismissButton != null) {
                missingId = R.id.request_btn
                val requestButton = f_2.findChildViewById(view, R.id.request_btn) as Button?
                if (requestButton != null) {
                    missingId = R.id.song_loading_indicator
                    val songLoadingIndicator =
                        f_2.findChildViewById(view, R.id.song_loading_indicator) as ProgressBar?
                    if (songLoadingIndicator != null) {
                        missingId = R.id.spotify_search
                        val spotifySearch =
                            f_2.findChildViewById(view, R.id.spotify_search) as DelayAutoCompleteTV?
                        if (spotifySearch != null) {
                            // The layout root must be a LinearLayout or this cast throws.
                            val root = view as LinearLayout
                            binding = FragmentRequestBinding(
                                root,
                                anonymousSwitch,
                                dismissButton,
                                requestButton,
                                songLoadingIndicator,
                                spotifySearch
                            )
                            return root
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed. Example: if request_btn is absent, missingId still
        // names request_btn and spotify_search is never looked up.
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding lets the old view hierarchy be freed, since the fragment instance
        // can outlive its views.
        binding = null

    }

    // Stretch the dialog to the full width of the screen.
    override fun onResume() {

        // Get existing layout params for the window
        val params = dialog?.window?.attributes
        // Fill the width, wrap the height
        params?.width = LinearLayout.LayoutParams.MATCH_PARENT
        params?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params

        // ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the search field and
        // buttons on screen.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.onResume()
    }

    @SuppressLint("ClickableViewAccessibility", "DefaultLocale")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Start searching once three characters are typed.
        binding!!.spotifySearch.threshold = 3


        // Make a new adapter and pass it into our spotify search view.
        val spotifyAdapter = SongSuggestionAdapter()
        // The adapter's accessToken is read once from the shared repository's current boxIdLive
        // value, at the moment the view is created.
        spotifyAdapter.accessToken = viewModelLazy.value.boxIdLive.value
        binding!!.spotifySearch.setAdapter(spotifyAdapter)
        binding!!.spotifySearch.setLoadingIndicator(binding!!.songLoadingIndicator)
        binding!!.spotifySearch.onItemClickListener =
            SongSuggestionClickListener(this)


        // Both buttons share one listener class and are told apart by the second argument: 0 on
        // the request button, 1 on the dismiss button.
        binding!!.requestButton.setOnClickListener(
            SongRequestClickListener(this, 0)
        )
        binding!!.dismissButton.setOnClickListener(
            SongRequestClickListener(this, 1)
        )
    }


    /**
     * requestWindowFeature must run before the dialog's content is set, which is why the title is
     * removed here on the freshly created dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        // Get the dialog from the super class
        val dialog = super.onCreateDialog(savedInstanceState)

        // Disable title bar on a dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // return dialog object
        return dialog
    }


    /**
     * The host implements this to receive the chosen song ID, the anonymous flag and an optional
     * message.
     */
    interface RequestListener {
        fun onRequest(songId: String, isAnon: Boolean, message: String?)
    }
}
