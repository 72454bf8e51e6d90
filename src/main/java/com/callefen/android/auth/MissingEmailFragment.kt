/*
 * Shows a screen whose layout holds an email input, a progress bar and cancel and continue
 * buttons, and hands every user action to click and dialog listeners that get this fragment.
 * onCreateView builds the binding by hand and wires the toolbar, onViewCreated then wires both
 * buttons and starts observing the view model's authState, and onDestroyView clears the binding
 * again. Back presses and the cancel path both lead to the same yes/no confirmation dialog built
 * in showCancelDialog.
 */
package com.callefen.android.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.callefen.android.R
import app.databinding.MissingEmailBinding
import app.callbacks.ScreenDispatcher
import app.deeplink.DialogActionListener
import app.deeplink.FragmentDialogClickListener
import app.deeplink.MissingEmailClickListener
import app.callbacks2.FragmentObserver

class MissingEmailFragment : Fragment() {
    companion object { const val DEFAULT_REQUEST = 0 }
    /**
     * Non-null only from the end of onCreateView until onDestroyView, which is why onViewCreated
     * can use binding!! safely within that window.
     */
    @JvmField var binding: MissingEmailBinding? = null
    /**
     * viewModels() creates the AuthViewModel lazily on first access and scopes it to this
     * fragment, so it outlives configuration changes but not the fragment's removal.
     */
    val viewModel: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ask before leaving when back is pressed
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            showCancelDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_missing_email, container, false)
        // Bind the layout's views; the first one that is missing is reported
        var id = R.id.controls_layout
        val controlsLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
        if (controlsLayout != null) {
            id = R.id.missing_email_cancel
            val missingEmailCancel = ViewBindings.findChildViewById<Button>(view, id)
            if (missingEmailCancel != null) {
                id = R.id.missing_email_continue
                val missingEmailContinue = ViewBindings.findChildViewById<Button>(view, id)
                if (missingEmailContinue != null) {
                    id = R.id.missing_email_input
                    val missingEmailInput = ViewBindings.findChildViewById<EditText>(view, id)
                    if (missingEmailInput != null) {
                        id = R.id.missing_email_progressbar
                        val missingEmailProgressbar = ViewBindings.findChildViewById<ProgressBar>(view, id)
                        if (missingEmailProgressbar != null) {
                            id = R.id.missing_email_title_1
                            val missingEmailTitle1 = ViewBindings.findChildViewById<TextView>(view, id)
                            if (missingEmailTitle1 != null) {
                                val toolbarMissingEmail =
                                    ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar_missing_email)
                                if (toolbarMissingEmail != null) {
                                    binding = MissingEmailBinding(
                                        view as LinearLayout,
                                        controlsLayout,
                                        missingEmailCancel,
                                        missingEmailContinue,
                                        missingEmailInput,
                                        missingEmailProgressbar,
                                        missingEmailTitle1,
                                        toolbarMissingEmail
                                    )
                                    val root = binding!!.root
                                    ViewCompat.setOnApplyWindowInsetsListener(root, ScreenDispatcher.INSET_BOX_SETTINGS)
                                    // This finds the same toolbar already bound above; its
                                    // navigation click goes to the listener with code 0, while the
                                    // buttons use 2 and 1.
                                    root.findViewById<MaterialToolbar>(R.id.toolbar_missing_email)
                                        .setNavigationOnClickListener(MissingEmailClickListener(this, 0))
                                    return root
                                }
                                // The toolbar lookup did not set id first, so it is set here
                                // before falling through to the exception.
                                id = R.id.toolbar_missing_email
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName gives the full
        // package:type/name of the missing ID.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy so the fragment does not hold destroyed views while it stays
        // in the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.missingEmailCancel.setOnClickListener(MissingEmailClickListener(this, 2))
        binding!!.missingEmailContinue.setOnClickListener(MissingEmailClickListener(this, 1))
        // Observing with viewLifecycleOwner stops updates once the view is destroyed and restarts
        // them with the next view.
        viewModel.authState.observe(viewLifecycleOwner, FragmentObserver(this))
    }

    fun showCancelDialog() {
        // Built on the activity's context; the positive button goes to DialogActionListener and
        // the negative one to FragmentDialogClickListener.missingEmail.
        val alertDialogBuilder = AlertDialog.Builder(requireActivity())
        alertDialogBuilder.setMessage(R.string.create_username_cancel_dialog_msg)
        alertDialogBuilder.setPositiveButton(R.string.label_yes,
            DialogActionListener(this))
            .setNegativeButton(R.string.label_no,
        FragmentDialogClickListener.missingEmail)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }
}
