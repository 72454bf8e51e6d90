/*
 * Builds the box-creation screen around a signed-in Firebase user. onCreate leaves the screen when
 * no user is signed in, and otherwise starts a one-time read of that user's record into the
 * box-creation view model. Once the view exists, the form's inputs are wired to listeners: four
 * PIN digit fields, length checks on the name and description, the PIN and Spotify toggles, a GIF
 * picker and the next button. When the Spotify authorization activity returns with a token, the
 * user's profile is fetched over HTTP on a background thread and handed back to the main thread
 * through a runnable. The error branches uncheck the Spotify toggle and show a toast.
 */
package com.callefen.android.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import app.backend.AppUtils
import app.boxui.BoxCreationViewModel
import boxcreation.CreateBoxCheckListener
import app.boxui.CreateBoxClickListener
import app.boxui.ConfirmBoxAction as UserBoxesListener
import app.boxui.WindowInsetsListener
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.callefen.android.models.SpotifyProfile.SpotifyProfile
import com.callefen.android.models.User
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationResponse
import databinding.FragmentCreateBoxBinding
import app.box.listeners.MultiClickListener
import logging.AppLogger
import app.callbacks2.FragmentObserver
import runnables.SpotifyProfileRunnable
import okhttp3.Response as a0_2
import okhttp3.Call as d_2
import okhttp3.Callback as e_2
import okhttp3.OkHttpClient as u_2
import okhttp3.Request as x_2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.GPHSettings
import com.giphy.sdk.ui.views.GiphyDialogFragment
import com.google.gson.Gson
import java.io.IOException

/**
 * Request code that onActivityResult compares against to recognise the Spotify authorization
 * result; an OK result carrying any other request code is ignored.
 */
private const val AUTH_TOKEN_REQUEST_CODE = 1337

class CreateBoxFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; the asynchronous HTTP callbacks reach
     * it through safe calls, so a reply arriving after the view is gone leaves the UI untouched.
     */
    var binding: FragmentCreateBoxBinding? = null
    var accessToken: String? = null
    var user: User? = null
    /**
     * Set in onCreate from FirebaseAuth; null means no signed-in user.
     */
    var firebaseUser: FirebaseUser? = null
    /**
     * Scoped to the host activity, so it is shared with other fragments of that activity, while
     * viewModel below is scoped to this fragment and cleared with it.
     */
    val sharedViewModel: AppRepository by activityViewModels()
    val viewModel: BoxCreationViewModel by viewModels()

    /**
     * Handles only RESULT_OK with the matching request code; the response type then picks the
     * branch: TOKEN starts the profile request, while ERROR and every other type reset the Spotify
     * toggle.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AUTH_TOKEN_REQUEST_CODE) {
                val response = AuthorizationClient.getResponse(resultCode, intent!!)
                when (response.type) {
                    AuthorizationResponse.Type.TOKEN -> {
                        val token = response.accessToken
                        AppLogger.sink.log("Spotify token received")
                        // enqueue below returns at once and runs the request on OkHttp's worker
                        // thread, so the callbacks must post any view or toast work back to the
                        // main thread.
                        val client: u_2 = u_2()
                        try {
                            // The token goes in a Bearer header, so token "abc" sends
                            // "Authorization: Bearer abc" to the /v1/me endpoint under the
                            // configured API base URL.
                            val request = x_2
                                .Builder()
                                .addHeader("Authorization", "Bearer $token")
                                .url("${app.backend.AppUtils.SPOTIFY_API_URL}/v1/me")
                                .build()

                            val call: d_2 = client.newCall(request)
                            call.enqueue(
                                object : e_2 {
                                    // Runs on network errors; the UI reset is posted with
                                    // runOnUiThread and is skipped entirely if the fragment is no
                                    // longer attached to an activity.
                                    override fun onFailure(call: d_2, e: IOException) {
                                        e.printStackTrace()
                                        activity?.let { currentActivity ->
                                            currentActivity.runOnUiThread {
                                                binding?.createBoxSpotifyToggle?.isChecked = false
                                                Toast.makeText(currentActivity, R.string.settings_spotify_login_failed, Toast.LENGTH_LONG).show()
                                            }
                                        }
                                    }

                                    override fun onResponse(call: d_2, httpResponse: a0_2) {
                                        // isSuccessful is true only for status codes 200 to 299,
                                        // so any other status, e.g. 401, takes the same reset path
                                        // as a network failure.
                                        if (!httpResponse.isSuccessful) {
                                            // Views and toasts may only be touched on the main thread
                                            activity?.let { currentActivity ->
                                                currentActivity.runOnUiThread {
                                                    binding?.createBoxSpotifyToggle?.isChecked = false
                                                    Toast.makeText(currentActivity, R.string.settings_spotify_login_failed, Toast.LENGTH_LONG).show()
                                                }
                                            }
                                            // Closing releases the response's connection, and the
                                            // exception then ends the callback before the body is
                                            // parsed.
                                            httpResponse.close()
                                            throw IOException("Unexpected code $httpResponse")
                                        }

                                        val gson = Gson()
                                        val responseBody = httpResponse.body!!
                                        // The body can be read only once; Gson maps the JSON onto
                                        // SpotifyProfile by its field names.
                                        val spotifyProfile = gson.fromJson(responseBody.string(), SpotifyProfile::class.java)
                                        AppLogger.sink.log("Name: " + spotifyProfile.getDisplayName())
                                        AppLogger.sink.log("Profile Id: " + spotifyProfile.getId())

                                        val currentActivity = activity
                                        if (currentActivity != null) {
                                            // The token and parsed profile are passed to
                                            // SpotifyProfileRunnable on the main thread; if the
                                            // fragment has been detached, the profile is dropped.
                                            currentActivity.runOnUiThread(SpotifyProfileRunnable(currentActivity, this@CreateBoxFragment, token, spotifyProfile))
                                        }
                                    }
                                }
                            )
                        } catch (e: Exception) {
                            // This catch covers only building and enqueueing the request;
                            // exceptions thrown inside the callbacks happen later on another
                            // thread and never reach it.
                            binding!!.createBoxSpotifyToggle.isChecked = false
                            if (activity != null) {
                                Toast.makeText(activity, R.string.settings_spotify_login_failed, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    AuthorizationResponse.Type.ERROR -> {
                        binding!!.createBoxSpotifyToggle.isChecked = false
                        if (activity != null) {
                            Toast.makeText(activity, R.string.settings_spotify_login_failed, Toast.LENGTH_SHORT).show()
                        }
                    }
                    else -> {
                        binding!!.createBoxSpotifyToggle.isChecked = false
                        if (activity != null) {
                            Toast.makeText(activity, R.string.settings_spotify_login_failed, Toast.LENGTH_SHORT).show()
                        }
                        // Logs the error for response types other than TOKEN and ERROR.
                        AppLogger.sink.log("Weird error: " + response.error)
                    }
                }
            }
        } else {
            // A cancelled or other non-OK result is only logged; the toggle is left as it is.
            AppLogger.sink.log("Result code not ok - $resultCode")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseUser = FirebaseAuth.getInstance().currentUser
        // Without a signed-in user, it pops back to homeFragment (false keeps that destination on
        // the stack) and returns before any database listener is registered.
        if (firebaseUser == null) {
            NavHostFragment.findNavController(this).popBackStack(R.id.homeFragment, false)
            return
        }
        val uid = firebaseUser?.uid!!
        val eventListener = UserBoxesListener(uid, viewModel)

        // A single-value event reads the user's node once; later changes to it do not reach the
        // listener.
        AppUtils.usersRef
            .child(uid)
            .addListenerForSingleValueEvent(eventListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val fragmentCreateBoxBinding = FragmentCreateBoxBinding.inflate(inflater, container, false)
        binding = fragmentCreateBoxBinding
        val rootView = fragmentCreateBoxBinding.root

        // Pads top and sides by the system bars while leaving the bottom at 0, and returns the
        // insets unconsumed so child views such as the next button still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0)
            insets
        }

        // The same listener class serves the toolbar navigation (1) and the next button (0), told
        // apart by the integer.
        rootView.findViewById<MaterialToolbar>(R.id.toolbar_create_box).setNavigationOnClickListener(
            CreateBoxClickListener(this@CreateBoxFragment, 1)
        )
        val nxtButton = rootView.findViewById<MaterialButton>(R.id.create_box_next_button)
        val scrollView = rootView.findViewById<NestedScrollView>(R.id.nested_scrollview)
        // The next button's own insets listener is given the scroll view as well as the button.
        nxtButton.setOnApplyWindowInsetsListener(WindowInsetsListener(nxtButton, scrollView))



        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // instance itself may live on in the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // PIN digits move focus forward when filled and back when cleared
        binding!!.createBoxPin1.addTextChangedListener(
            object : TextWatcher {
                // Any edit hides the PIN error; the first digit has no previous field, so clearing
                // it keeps focus there.
                override fun afterTextChanged(s: Editable) {
                    binding!!.pinErrorMsg.visibility = View.GONE

                    if (s.isNotEmpty()) {
                        binding!!.createBoxPin2.requestFocus()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            }
        )

        binding!!.createBoxPin2.addTextChangedListener(
            object : TextWatcher {
                // Middle digits move forward when filled and back when cleared, e.g. deleting the
                // third digit puts focus in the second field.
                override fun afterTextChanged(s: Editable) {
                    binding!!.pinErrorMsg.visibility = View.GONE

                    if (s.isNotEmpty()) {
                        binding!!.createBoxPin3.requestFocus()
                    } else {
                        binding!!.createBoxPin1.requestFocus()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            }
        )

        binding!!.createBoxPin3.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    binding!!.pinErrorMsg.visibility = View.GONE

                    if (s.isNotEmpty()) {
                        binding!!.createBoxPin4.requestFocus()
                    } else {
                        binding!!.createBoxPin2.requestFocus()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            }
        )

        binding!!.createBoxPin4.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // The last digit only moves back when cleared; filling it leaves focus in
                    // place.
                    binding!!.pinErrorMsg.visibility = View.GONE

                    if (s.isEmpty()) {
                        binding!!.createBoxPin3.requestFocus()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            }
        )

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed, while
        // the fragment-scoped view model and its data remain.
        viewModel.userData.observe(viewLifecycleOwner, FragmentObserver(this))

        binding!!.createBoxName.addTextChangedListener(object : TextWatcher {
            // Mirrors the name into the GIF preview on each change, then checks the length: over
            // 50 characters gets the max-limit error, under 3 (including empty) gets the min-limit
            // error, e.g. "ab" is flagged and "abc" clears the error.
            override fun onTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                binding!!.gifPreviewBoxName.text = sequence.toString()
                if (sequence.toString().length > 50) {
                    binding!!.createBoxName.error = resources.getString(R.string.create_box_box_name_max_limit_hint)
                } else if (sequence.toString().length < 3) {
                    binding!!.createBoxName.error = resources.getString(R.string.create_box_box_name_min_limit_hint)
                } else {
                    binding!!.createBoxName.error = null
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            override fun afterTextChanged(editable: Editable?) {}
        })

        binding!!.createBoxDescription.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                // Only an upper bound is checked here: more than 100 characters sets an error, and
                // any shorter text, including empty, clears it.
                if (sequence.toString().length > 100) {
                    binding!!.createBoxDescription.error = resources.getString(R.string.create_box_box_desc_min_limit_hint)
                } else {
                    binding!!.createBoxDescription.error = null
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            override fun afterTextChanged(editable: Editable?) {}
        })

        // The same check listener class handles the PIN toggle (0) and the Spotify toggle (1),
        // told apart by the integer.
        binding!!.createBoxPinToggle.setOnCheckedChangeListener(CreateBoxCheckListener(this@CreateBoxFragment,0))

        // One GIF picker dialog is built per view, limited to GIF content, with its settings and
        // an initially empty metadata map passed through the argument keys the dialog reads.
        val mediaTypes = arrayOf(GPHContentType.gif)
        val gphSettings = GPHSettings(mediaTypeConfig = mediaTypes)
        val gifMetaDataMap = java.util.HashMap<String, Any>()
        val giphy = GiphyDialogFragment()
        val giphyArguments = Bundle()
        giphyArguments.putParcelable("gph_giphy_settings", gphSettings)
        giphyArguments.putSerializable("gph_giphy_metadata_key", gifMetaDataMap)
        giphy.arguments = giphyArguments

        // The picker is opened through MultiClickListener, which receives both the dialog instance
        // and this fragment.
        binding!!.pickGifLayout.setOnClickListener(MultiClickListener(giphy, this@CreateBoxFragment))
        binding!!.createBoxSpotifyToggle.setOnCheckedChangeListener(CreateBoxCheckListener(this@CreateBoxFragment,1))

        // Loads a placeholder GIF into the preview until one is picked; DiskCacheStrategy.DATA
        // caches the downloaded original bytes on disk.
        if (activity != null)
            Glide
                .with(requireActivity()).load("https://static.example/white_noise.gif").diskCacheStrategy(DiskCacheStrategy.DATA).into(binding!!.createBoxGifPreview)

        binding!!.createBoxNextButton.setOnClickListener(CreateBoxClickListener(this@CreateBoxFragment,0))
    }
}
