/*
 * Builds the username-creation screen by looking up each required child view and wrapping them in
 * an AuthBinding, then reacts to typing in the username field. Each text change hides the tick
 * icon and the Next button and shows the progress bar. Once the text is non-blank, a
 * DispatchRunnable is rescheduled 1500 ms ahead on a shared Handler, so it runs only after typing
 * pauses. Two CreateUsernameObserver instances watch the view model's usernameAvailable and
 * authState for the view's lifetime, and the Next button gets a NavClickListener. onCreate starts
 * checkAuthenticationState and makes Back finish the whole activity.
 */
package com.callefen.android.auth

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import bindings.AuthBinding
import app.callbacks2.NavClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import app.deeplink.CreateUsernameObserver
import app.transport.dispatch.DispatchRunnable

class CreateUsernameFragment : Fragment() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Valid only between onCreateView and onDestroyView. Outside that window it is null and
     * this throws.
     */
    @JvmField var binding: AuthBinding? = null

    /**
     * Scoped to this fragment, so each fragment instance gets its own AuthViewModel.
     */
    val viewModel: AuthViewModel by viewModels()

    /**
     * Scoped to the host activity, so any fragment in that activity that asks for AppRepository
     * the same way gets this same instance.
     */
    val activityViewModel: AppRepository by activityViewModels()

    /**
     * Bound to the Looper of the thread that constructs the fragment; it holds the delayed task
     * posted by the text watcher.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = Firebase.analytics
        // Called before any view exists; LiveData hands its latest value to each observer
        // registered later in onViewCreated.
        viewModel.checkAuthenticationState()

        // The callback is tied to this fragment's lifecycle, so it is active only while the
        // fragment is started, and Back then closes the activity instead of popping a screen.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(this) {
                requireActivity().finish()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_create_username, container, false)
        // Tracks the view being looked up so a missing one can be reported by name.
        var missingId = R.id.main_layout
        // Lookups run in a fixed order, and the first null leaves missingId on that view. For
        // example, if next_btn is absent, missingId holds R.id.next_btn and control falls through
        // to the throw.
        val mainLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.main_layout)
        if (mainLayout != null) {
            missingId = R.id.next_btn
            val nextBtn = ViewBindings.findChildViewById<Button>(view, R.id.next_btn)
            if (nextBtn != null) {
                missingId = R.id.progress_bar
                val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                if (progressBar != null) {
                    missingId = R.id.textView1
                    val textView1 = ViewBindings.findChildViewById<TextView>(view, R.id.textView1)
                    if (textView1 != null) {
                        missingId = R.id.textView2
                        val textView2 = ViewBindings.findChildViewById<TextView>(view, R.id.textView2)
                        if (textView2 != null) {
                            missingId = R.id.textView3
                            val textView3 = ViewBindings.findChildViewById<TextView>(view, R.id.textView3)
                            if (textView3 != null) {
                                missingId = R.id.textView4
                                val textView4 = ViewBindings.findChildViewById<TextView>(view, R.id.textView4)
                                if (textView4 != null) {
                                    missingId = R.id.tick_icon
                                    val tickIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.tick_icon)
                                    if (tickIcon != null) {
                                        missingId = R.id.ui_progress_bar
                                        val uiProgressBar =
                                            ViewBindings.findChildViewById<ProgressBar>(view, R.id.ui_progress_bar)
                                        if (uiProgressBar != null) {
                                            missingId = R.id.username_input
                                            val usernameInput =
                                                ViewBindings.findChildViewById<EditText>(view, R.id.username_input)
                                            if (usernameInput != null) {
                                                // The inflated root is cast to ConstraintLayout,
                                                // which throws ClassCastException if the layout's
                                                // root is any other type.
                                                binding = AuthBinding(
                                                    view as ConstraintLayout, mainLayout, nextBtn, progressBar,
                                                    textView1, textView2, textView3, textView4, tickIcon,
                                                    uiProgressBar, usernameInput
                                                )
                                                return binding!!.root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name, so the message names the missing
        // view, not just its number.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view hierarchy be freed while the fragment stays on the
        // back stack; any later binding!! use throws NullPointerException.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers are tied to viewLifecycleOwner, so they stop receiving updates when the
        // view is destroyed and are registered again if the view is recreated.
        viewModel.usernameAvailable.observe(viewLifecycleOwner, CreateUsernameObserver(this, 0))
        viewModel.authState.observe(viewLifecycleOwner, CreateUsernameObserver(this, 1))

        binding!!.usernameInput.addTextChangedListener(object : TextWatcher {

            // A single runnable per watcher, so removeCallbacks below cancels exactly the instance
            // posted earlier.
            private val runnable = DispatchRunnable(this@CreateUsernameFragment)

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Runs on every edit, including deleting down to empty, so the checking state
                // shows even when afterTextChanged schedules nothing.
                binding!!.tickIcon.visibility = View.INVISIBLE
                binding!!.progressBar.visibility = View.VISIBLE
                binding!!.nextBtn.visibility = View.INVISIBLE
            }

            override fun afterTextChanged(s: Editable) {

                // Restart the delayed task while the user keeps typing.
                if (!s.toString().isBlank()) {
                    handler.removeCallbacks(runnable)
                    handler.postDelayed(runnable, 1500)
                }
            }
        })

        binding!!.nextBtn.setOnClickListener(NavClickListener(this))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
