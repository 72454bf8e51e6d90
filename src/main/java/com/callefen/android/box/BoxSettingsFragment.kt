/*
 * Shows and edits the settings of one Box received through navigation arguments, and links a
 * Spotify account. onCreate reads the box, writes its id into boxViewModel and navigates up when
 * no Firebase user is signed in. onCreateView builds SettingsBinding from required child views and
 * wires the toolbar. onViewCreated fills the toggles and pin fields from currentBox, attaches
 * listeners that receive this fragment, and observes box data and load state. onActivityResult
 * turns a Spotify token into a /v1/me profile fetched with OkHttp off the main thread, then posts
 * SpotifyLoginRunnable to the UI thread. Every viewBinding!! access depends on running between
 * onCreateView and onDestroyView.
 */
package com.callefen.android.box

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings

import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.GPHSettings
import com.giphy.sdk.ui.views.GiphyDialogFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.callefen.android.models.Box
import com.callefen.android.models.SpotifyProfile.SpotifyProfile
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationResponse

import java.io.IOException

import app.box.listeners.BoxSettingsClickListener
import app.box.listeners.BoxSettingsFragmentArgs
import app.box.listeners.BoxSettingsObserver
import app.box.listeners.IntervalSliderListener
import app.box.listeners.MultiClickListener
import app.box.listeners.ToggleCheckedListener

import app.callbacks.CallbackDispatcher
import app.callbacks.ScreenDispatcher as InsetListeners
import app.callbacks.ToastHelper

import ui.binding.SettingsBinding

import logging.AppLogger

import runnables.SpotifyProfileRunnable as SpotifyLoginRunnable

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class BoxSettingsFragment : Fragment() {
    /**
     * Set from navArgs in onCreate, and reading it earlier throws
     * UninitializedPropertyAccessException. onViewCreated and populatePinFields read its pin and
     * played_notification.
     */
    lateinit var currentBox : Box
    var boxId : String? = null
    /**
     * Parsed lazily on first access, in onCreate, from the fragment's arguments via
     * FragmentArgumentsProvider, which throws IllegalStateException if the fragment was created
     * without arguments.
     */
    val navArgs : BoxSettingsFragmentArgs by NavArgsLazy(BoxSettingsFragmentArgs::class, FragmentArgumentsProvider(this))
    /**
     * Scoped to this fragment's own ViewModelStore through FragmentProvider and
     * OwnerViewModelStoreProducer. With a null factoryProducer the fragment's default factory
     * creates it, so its lifetime is tied to this fragment rather than the activity.
     */
    val boxViewModel : BoxViewModel by createViewModelLazy(BoxViewModel::class, OwnerViewModelStoreProducer(FragmentProvider(this)), factoryProducer = null)
    /**
     * Comes from the host activity's ViewModelStore and default factory, so it is shared with
     * anything else that requests AppRepository from that activity. First access throws
     * IllegalStateException while the fragment is detached.
     */
    val appViewModel : AppRepository by createViewModelLazy(AppRepository::class, RequireActivityStoreProvider(this), factoryProducer = RequireActivityFactoryProvider(this))

    companion object {
        const val DEFAULT_FLAG = 0
        const val DEFAULT_VALUE = 0
    }

    /**
     * Assigned in onCreateView and set back to null in onDestroyView so the fragment does not keep
     * destroyed views. Any viewBinding!! outside that window throws NullPointerException.
     */
    @JvmField var viewBinding: SettingsBinding? = null

    /**
     * Holds the signed-in Firebase user, or null when nobody is signed in. On null, onCreate
     * navigates up and onViewCreated returns early; otherwise its uid keys the box feed request.
     */
    var spotifyService: FirebaseUser? = null

    /**
     * Processes only a RESULT_OK result carrying request code 1337. An OK result with any other
     * code is ignored, and any non-OK result is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val SPOTIFY_LOGIN_REQUEST_CODE = 1337

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SPOTIFY_LOGIN_REQUEST_CODE) {
                // The data intent is force-unwrapped, so an OK result delivered without one throws
                // NullPointerException before any toast is shown.
                val response: AuthorizationResponse = AuthorizationClient.getResponse(
                    resultCode,
                    intent!!
                )
                // TOKEN leads to the profile fetch. ERROR and every other type show the same short
                // failure toast, and only the fallback branch logs response.error.
                when (response.type) {
                    AuthorizationResponse.Type.TOKEN -> {
                        val spotifyToken = response.accessToken
                        AppLogger.log("Spotify token received")
                        // A fresh OkHttpClient is built for each token received, and the token
                        // travels as a Bearer Authorization header on the profile request.
                        val client = OkHttpClient()
                        try {
                            val rb = Request.Builder()
                            rb.addHeader("Authorization", "Bearer $spotifyToken")
                            rb.url("${app.backend.AppUtils.SPOTIFY_API_URL}/v1/me")
                            val call = client.newCall(rb.build())
                            // enqueue returns at once and runs the callbacks on an OkHttp
                            // background thread. That is why UI work below is wrapped in
                            // runOnUiThread and guarded by an activity check: the fragment may be
                            // detached before the reply arrives.
                            call.enqueue(object : Callback {
                                override fun onResponse(call: Call, response: Response) {
                                    // A non-2xx status closes the response and throws IOException
                                    // out of the callback, so the profile is never parsed or
                                    // passed on.
                                    if (!response.isSuccessful) {
                                        if (activity != null) {
                                            ToastHelper.showToast(
                                                this@BoxSettingsFragment,
                                                R.string.settings_spotify_login_failed,
                                                Toast.LENGTH_LONG
                                            )
                                        }
                                        response.close()
                                        throw IOException("Unexpected code $response")
                                    }
                                    val gson = Gson()
                                    // response.body!!.string() reads the whole body and closes it.
                                    // Gson then maps the JSON onto SpotifyProfile, whose
                                    // displayName and id are logged.
                                    val profile = gson.fromJson(
                                        response.body!!.string(),
                                        SpotifyProfile::class.java
                                    )
                                    AppLogger.log("Name: ${profile.displayName}")
                                    AppLogger.log("Profile Id: ${profile.id}")
                                    // With no activity left, the parsed profile is dropped.
                                    // Otherwise SpotifyLoginRunnable runs on the main thread with
                                    // the activity, this fragment, the token and the profile.
                                    activity?.let { currentActivity ->
                                        currentActivity.runOnUiThread(
                                            SpotifyLoginRunnable(
                                                currentActivity,
                                                this@BoxSettingsFragment,
                                                spotifyToken,
                                                profile
                                            )
                                        )
                                    }
                                }

                                // Network failures are printed, and a failure toast is shown on
                                // the UI thread while an activity is present.
                                override fun onFailure(call: Call, e: IOException) {
                                    e.printStackTrace()
                                    activity?.let { currentActivity ->
                                        currentActivity.runOnUiThread {
                                            Toast.makeText(currentActivity, R.string.settings_spotify_login_failed, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            // Catches only failures raised while building or enqueuing the
                            // request, such as an IllegalArgumentException from
                            // Request.Builder.url on a malformed URL. Exceptions inside the
                            // callbacks happen later on another thread and never reach this block.
                            activity?.let {
                                Toast.makeText(it, R.string.settings_spotify_login_failed, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                    AuthorizationResponse.Type.ERROR -> {
                        // Handle error response
                        activity?.let {
                            Toast.makeText(it, R.string.settings_spotify_login_failed, Toast.LENGTH_SHORT).show()
                        }

                    }
                    else -> {
                        // Reached for any response type other than TOKEN and ERROR. A null
                        // response.error is concatenated and logged as the text null.
                        activity?.let {
                            Toast.makeText(it, R.string.settings_spotify_login_failed, Toast.LENGTH_SHORT).show()
                        }
                        AppLogger.log("Weird error: "+response.error)
                    }
                }
            }

        } else {
            // For example, a cancelled login arrives here as RESULT_CANCELED, which is 0.
            AppLogger.log("Result code not ok - $resultCode")
        }
    }


    //Class lifecycle functions to Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first access to navArgs happens here, so missing or malformed arguments fail during
        // onCreate.
        currentBox = navArgs.box
        AppLogger.log("boxId Received: ${currentBox.id}" )
        // The id reaches boxViewModel before onViewCreated attaches any of its observers.
        boxViewModel.boxId.value = currentBox.id
        spotifyService = FirebaseAuth.getInstance().currentUser
        if (spotifyService == null) {
            // navigateUp only requests navigation, and the view may still be created. That is why
            // onViewCreated repeats this null check and returns early.
            NavHostFragment.findNavController(this).navigateUp()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Bind views
        val view = inflater.inflate(R.layout.fragment_box_settings, container, false)
        // Looks up a required child view and fails with its resource name when it is missing
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // Arguments are positional, so their order must follow SettingsBinding's constructor. Each
        // findRequiredView throws NullPointerException naming the missing id, and the cast throws
        // ClassCastException if the layout root is not a ConstraintLayout.
        val bindings = SettingsBinding(
            view as ConstraintLayout,
            findRequiredView(R.id.box_settings_close_btn),
            findRequiredView(R.id.box_settings_delete_btn),
            findRequiredView(R.id.box_settings_description),
            findRequiredView(R.id.box_settings_gif_label),
            findRequiredView(R.id.box_settings_gif_layout),
            findRequiredView(R.id.box_settings_interval),
            findRequiredView(R.id.box_settings_interval_subtitle),
            findRequiredView(R.id.box_settings_name),
            findRequiredView(R.id.box_settings_pause_btn),
            findRequiredView(R.id.box_settings_pin_1),
            findRequiredView(R.id.box_settings_pin_2),
            findRequiredView(R.id.box_settings_pin_3),
            findRequiredView(R.id.box_settings_pin_4),
            findRequiredView(R.id.box_settings_pin_error_msg),
            findRequiredView(R.id.box_settings_pin_input_layout),
            findRequiredView(R.id.box_settings_pin_label),
            findRequiredView(R.id.box_settings_pin_layout),
            findRequiredView(R.id.box_settings_pin_toggle),
            findRequiredView(R.id.box_settings_pins),
            findRequiredView(R.id.box_settings_played_notification_label),
            findRequiredView(R.id.box_settings_played_notification_layout),
            findRequiredView(R.id.box_settings_played_notification_toggle),
            findRequiredView(R.id.box_settings_playlist_btn),
            findRequiredView(R.id.box_settings_request_interval_label),
            findRequiredView(R.id.box_settings_request_interval_layout),
            findRequiredView(R.id.box_settings_spotify_label),
            findRequiredView(R.id.cancel_pin_change),
            findRequiredView(R.id.change_pin_button),
            findRequiredView(R.id.change_pin_layout),
            findRequiredView(R.id.create_box_giphy_btn),
            findRequiredView(R.id.create_box_pick_gif_label),
            findRequiredView(R.id.linear_layout),
            findRequiredView(R.id.nested_scrollview),
            findRequiredView(R.id.open_box_options),
            findRequiredView(R.id.pick_gif_layout),
            findRequiredView(R.id.pin_options_layout),
            findRequiredView(R.id.request_interval_picker),
            findRequiredView(R.id.save_pin_change),
            findRequiredView(R.id.toolbar_box_settings)
        )
        // Stored before any listener is attached, so onViewCreated, populatePinFields and the
        // listeners given this fragment can reach the views.
        viewBinding = bindings

        // Apply the window insets listener to the root view
        ViewCompat.setOnApplyWindowInsetsListener(bindings.root, InsetListeners.INSET_HOME)

        // Set up toolbar
        val toolbar : MaterialToolbar = view.findViewById(R.id.toolbar_box_settings)
        // toolbar is the same view bound above as toolbar_box_settings. Each
        // BoxSettingsClickListener in this fragment receives the fragment plus a distinct integer
        // from 0 to 7, and this one gets 7.
        toolbar.setNavigationOnClickListener(
            BoxSettingsClickListener(
                this,
                7
            )
        )
        // The menu is inflated first, and its item clicks then go to CallbackDispatcher together
        // with this fragment.
        toolbar.inflateMenu(R.menu.menu_box_settings)
        toolbar.setOnMenuItemClickListener(CallbackDispatcher(this))
        // bindings.root is the inflated view cast to ConstraintLayout, so the returned view is the
        // one whose children were bound.
        return bindings.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, populatePinFields or any other viewBinding!! access throws
        // NullPointerException until onCreateView runs again.
        viewBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a signed-in user onCreate has already gone back; nothing is loaded.
        if (spotifyService == null) return


        // Past the early return, spotifyService is non-null, so the uid!! in the feed request
        // further down does not throw for a missing user.
        viewBinding!!.summaryText.setOnClickListener(
            BoxSettingsClickListener(
                this,
                0
            )
        )
        viewBinding!!.saveButton.setOnClickListener(
            BoxSettingsClickListener(
                this,
                2
            )
        )

        // Box open/closed status observer
        boxViewModel.isBoxOpen.observe(viewLifecycleOwner, BoxSettingsObserver(this, 2))

        //Sets the default value for request played notification toggle
        if (currentBox.played_notification==true) {viewBinding!!.playedNotificationToggle.setChecked(true)}
        //Sets listener to update the value if changed
        viewBinding!!.playedNotificationToggle.setOnCheckedChangeListener(ToggleCheckedListener(this, 0))
        // This listener is attached before the pin restore below, so setChecked(true) there fires
        // ToggleCheckedListener(this, 1) once. The played-notification toggle is checked before
        // its listener is set, so its restored state fires nothing.
        viewBinding!!.pinToggle.setOnCheckedChangeListener(ToggleCheckedListener(this, 1))

        // Display any existing PIN information
        if (currentBox.pin != null) {
            viewBinding!!.pinToggle.setChecked(true)
            viewBinding!!.groupLayout.setVisibility(View.VISIBLE)
            viewBinding!!.sectionLayout.setVisibility(View.VISIBLE)
            // Pin entries 0 to 3 fill phoneInput, addressInput, cityInput and zipInput, and a pin
            // with fewer than four entries throws an index exception. The TextWatchers are added
            // later, so these setText calls move no focus.
            viewBinding!!.phoneInput.setText(currentBox.pin!![0].toString())
            viewBinding!!.addressInput.setText(currentBox.pin!![1].toString())
            viewBinding!!.cityInput.setText(currentBox.pin!![2].toString())
            viewBinding!!.zipInput.setText(currentBox.pin!![3].toString())
        }

        viewBinding!!.deleteButton.setOnClickListener(BoxSettingsClickListener(this, 3))
        viewBinding!!.applyButton.setOnClickListener(BoxSettingsClickListener(this, 4))

        viewBinding!!.primaryButton.setOnClickListener(BoxSettingsClickListener(this, 5))

        // Picking gif options
        val settings = GPHSettings(mediaTypeConfig = arrayOf(GPHContentType.gif))
        val shareableDataMap = HashMap<String, String>()
        // One GiphyDialogFragment is built each time the view is created, limited to GIF content
        // by GPHSettings. Its settings and an empty metadata map are passed in through its
        // arguments Bundle.
        val frag = GiphyDialogFragment()
        val arguments1 = Bundle()
        arguments1.putParcelable("gph_giphy_settings", settings)
        arguments1.putSerializable("gph_giphy_metadata_key", shareableDataMap)
        // The arguments are set before the dialog is handed to MultiClickListener.
        // Fragment.setArguments throws IllegalStateException once a fragment's state has been
        // saved.
        frag.setArguments(arguments1)
        viewBinding!!.footerLayout.setOnClickListener(MultiClickListener(frag, this))

        //Handles the text input layout with focus and hints
        viewBinding!!.phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // The four watchers form a focus chain: a non-empty field moves focus forward, an
            // emptied field moves it back, and every edit hides hintText. For example, typing 4
            // into phoneInput moves focus to addressInput, and clearing addressInput returns it to
            // phoneInput. afterTextChanged also runs on programmatic setText.
            override fun afterTextChanged(s: Editable) {
                // Clear the error
                viewBinding!!.hintText.setVisibility(View.GONE)

                // Move focus to the address input if the length is greater than 0
                if (s.length > 0) {
                    viewBinding!!.addressInput.requestFocus()
                }
            }
        })

        viewBinding!!.addressInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Clear the error
                viewBinding!!.hintText.setVisibility(View.GONE)

                // Move focus to the city input if the length is greater than 0
                if (s.length > 0) {
                    viewBinding!!.cityInput.requestFocus()
                } else {
                    // Clearing addressInput steps back. The phoneInput watcher has no backward
                    // step, so clearing phoneInput leaves focus where it is.
                    viewBinding!!.phoneInput.requestFocus()
                }
            }
        })

        viewBinding!!.cityInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Clear the error
                viewBinding!!.hintText.setVisibility(View.GONE)

                // Move focus to the zip input if the length is greater than 0
                if (s.length > 0) {
                    viewBinding!!.zipInput.requestFocus()
                } else {
                    viewBinding!!.addressInput.requestFocus()
                }
            }
        })

        viewBinding!!.zipInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Clear the error
                viewBinding!!.hintText.setVisibility(View.GONE)
                // zipInput ends the chain: text entered here keeps focus in place, and only
                // clearing it sends focus back to cityInput.
                if (s.length == 0) {  viewBinding!!.cityInput.requestFocus() }
            }
        })

        viewBinding!!.resetButton.setOnClickListener(
            BoxSettingsClickListener(
                this,
                6
            )
        )

        viewBinding!!.cancelButton.setOnClickListener(
            BoxSettingsClickListener(
                this,
                1
            )
        )

        val slider = viewBinding!!.slider
        // IntervalSliderListener gets this fragment and receives each change of the slider's
        // value.
        slider.addOnChangeListener(IntervalSliderListener(this))

        //Request feed
        boxViewModel.BoxLiveData(requireActivity(), spotifyService?.uid!!)
            .observe(viewLifecycleOwner, BoxSettingsObserver(this, 0))
        //Loading observers
        boxViewModel.isLoaded.observe(viewLifecycleOwner, BoxSettingsObserver(this, 1))
    }

    /**
     * Re-renders the pin section from currentBox and always ends with the four inputs disabled.
     * With a pin, it fills the fields, shows sectionLayout and hides sliderLayout. Without one, it
     * clears the fields, hides three layouts and unchecks pinToggle, which fires
     * ToggleCheckedListener(this, 1) only if it was checked. Each setText runs the focus-chain
     * watchers, so filling leaves focus on zipInput and clearing leaves it on cityInput. It needs
     * viewBinding, so it must run between onCreateView and onDestroyView.
     */
    fun populatePinFields() {

            if (currentBox.pin != null) {
                //assumes pin is valid if it is present
                viewBinding!!.phoneInput.setText(currentBox.pin!![0].toString())
                viewBinding!!.addressInput.setText(currentBox.pin!![1].toString())
                viewBinding!!.cityInput.setText(currentBox.pin!![2].toString())
                viewBinding!!.zipInput.setText(currentBox.pin!![3].toString())
                viewBinding!!.sectionLayout.setVisibility(View.VISIBLE)
                viewBinding!!.sliderLayout.setVisibility(View.GONE)
            } else {
                // Clear the fields when no PIN is set
                viewBinding!!.phoneInput.setText("")
                viewBinding!!.addressInput.setText("")
                viewBinding!!.cityInput.setText("")
                viewBinding!!.zipInput.setText("")
                viewBinding!!.sectionLayout.setVisibility(View.GONE)
                viewBinding!!.sliderLayout.setVisibility(View.GONE)
                viewBinding!!.groupLayout.setVisibility(View.GONE)
                viewBinding!!.pinToggle.setChecked(false)
            }
            // Disable all inputs
            viewBinding!!.phoneInput.setEnabled(false)
            viewBinding!!.addressInput.setEnabled(false)
            viewBinding!!.cityInput.setEnabled(false)
            viewBinding!!.zipInput.setEnabled(false)

    }
}
