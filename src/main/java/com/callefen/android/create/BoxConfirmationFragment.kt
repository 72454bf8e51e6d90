/*
 * Shows a confirmation screen where a signed-in user picks a time in minutes before creating a
 * box. In onCreate it checks the Firebase user, returning to the home screen when there is none,
 * and otherwise starts a one-off read of that user's database node. The views are wired in
 * onCreateView through a binding, and onViewCreated attaches click listeners and observers that
 * drive updateTimeViews and setProgressVisible. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.callefen.android.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.ktx.Firebase
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.callefen.android.models.Box

import app.backend.AppUtils
import app.boxui.BoxCreationViewModel
import app.boxui.BoxConfirmationFragmentArgs
import app.boxui.ConfirmBoxAction
import app.boxui.ConfirmationClickListener
import app.boxui.ConfirmationObserver
import app.box.listeners.InsetsPaddingListener
import ui.binding.LoadingStateBinding

class BoxConfirmationFragment : Fragment() {

    /**
     * Navigation arguments for this destination; the box is read from them in onViewCreated.
     */
    private val argsViewModel by navArgs<BoxConfirmationFragmentArgs>()
    val confirmationViewModel by viewModels<BoxCreationViewModel>()
    val appViewModel by activityViewModels<AppRepository>()
    /**
     * Set in onCreateView and cleared in onDestroyView, so every binding!! access in this class
     * throws if it runs outside that window.
     */
    private var binding: LoadingStateBinding? = null

    var curUser: FirebaseUser? = null
    lateinit var analytics: FirebaseAnalytics
    lateinit var box: Box
    /**
     * Minutes shown on screen, starting at 24; after changing it, call updateTimeViews so both
     * texts and the colour follow.
     */
    var selectedTime = DEFAULT_TIME_MINUTES_STATE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val auth = FirebaseAuth.getInstance()
        curUser = auth?.currentUser
        analytics = Firebase.analytics

        // Without a signed-in user, go back to the home screen
        if (curUser == null)
            findNavController().popBackStack(R.id.homeFragment, false)
        else {
            val viewModel = confirmationViewModel
            // uid cannot be null once curUser is non-null; the single-value read of that user's
            // node under usersRef hands its result to ConfirmBoxAction together with this
            // fragment's view model.
            curUser?.uid!!.let {
                AppUtils.usersRef.child(it).addListenerForSingleValueEvent(ConfirmBoxAction(it, viewModel))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val confirmationView =
            inflater.inflate(R.layout.fragment_box_confirmation, container, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun <T : View> requireChild(id: Int): T =
            confirmationView.findViewById<T>(id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + confirmationView.resources.getResourceName(id)
                )

        binding = LoadingStateBinding(
            confirmationView as ConstraintLayout,
            requireChild<TextView>(R.id.box_confirmation_msg_1),
            requireChild<TextView>(R.id.box_confirmation_time),
            requireChild<ProgressBar>(R.id.box_creation_progressbar),
            requireChild<TextView>(R.id.box_time_decrease),
            requireChild<TextView>(R.id.box_time_increase),
            requireChild<LinearLayout>(R.id.box_time_selection_layout),
            requireChild<Button>(R.id.confirm_create_box),
            requireChild<TextView>(R.id.confirmation_msg_2),
            requireChild<MaterialToolbar>(R.id.toolbar_box_confirmation)
        )

        // Pads the root for the system bars on the left, top and right only, and returns the
        // insets unchanged rather than consumed.
        ViewCompat.setOnApplyWindowInsetsListener(confirmationView) { view, windowInsetsCompat ->
            val insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(
                left = insets.left,
                top = insets.top,
                right = insets.right
            )
            windowInsetsCompat
        }

        confirmationView.findViewById<MaterialToolbar>(R.id.toolbar_box_confirmation)
            .setNavigationOnClickListener(ConfirmationClickListener(this, 0))

        // The confirm button gets its own platform inset listener, separate from the root's
        // padding.
        with(confirmationView.findViewById<MaterialButton>(R.id.confirm_create_box)) {
            setOnApplyWindowInsetsListener(InsetsPaddingListener(this))
        }
        return confirmationView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not keep a destroyed view hierarchy
        // alive.
        binding = null
    }

    companion object {
        const val DEFAULT_TIME_MINUTES_STATE = 24
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // box is lateinit, so reading it before this line throws; it is assigned before the click
        // listeners below can fire.
        box = argsViewModel.box
        updateTimeViews()

        // Each ConfirmationClickListener receives this fragment and its own index, 1, 2 or 3,
        // while the toolbar's listener uses 0.
        binding!!.apply {
            increaseTime.setOnClickListener(ConfirmationClickListener(this@BoxConfirmationFragment, 1))
            decreaseTime.setOnClickListener(ConfirmationClickListener(this@BoxConfirmationFragment, 2))
            actionButton.setOnClickListener(ConfirmationClickListener(this@BoxConfirmationFragment, 3))
        }

        // Both observers are tied to viewLifecycleOwner, so they stop once the view is destroyed,
        // before binding is nulled; index 0 handles userState and 1 handles creationState.
        confirmationViewModel.userState.observe(viewLifecycleOwner, ConfirmationObserver(this, 0))

        confirmationViewModel.creationState.observe(viewLifecycleOwner, ConfirmationObserver(this, 1))
    }

    /**
     * Formats selectedTime into both the status and footer strings; 48 or 4 turns the status text
     * red, while any other value, such as the default 24, uses rb_black_white.
     */
    fun updateTimeViews() {
        binding!!.statusText.text = resources.getString(R.string.box_confirmation_time, selectedTime)
        binding!!.footer.text =
            resources.getString(R.string.box_confirmation_msg_2, selectedTime)
        when (selectedTime) {
            48, 4 -> binding!!.statusText.setTextColor(
                binding!!.statusText.context.getColor(
                    R.color.real_red
                )
            )
            else -> binding!!.statusText.setTextColor(
                binding!!.statusText.context.getColor(
                    R.color.rb_black_white
                )
            )
        }
    }

    /**
     * True hides the time controls and the action button and shows the progress bar; false does
     * the reverse.
     */
    fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            binding!!.actionsLayout.visibility = View.GONE
            binding!!.actionButton.visibility = View.GONE
            binding!!.progressBar.visibility = View.VISIBLE
        } else {
            binding!!.progressBar.visibility = View.GONE
            binding!!.actionsLayout.visibility = View.VISIBLE
            binding!!.actionButton.visibility = View.VISIBLE
        }
    }
}
