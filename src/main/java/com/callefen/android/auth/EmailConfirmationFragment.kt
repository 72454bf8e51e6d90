/*
 * Builds the email-confirmation screen, shows the email address saved in shared preferences and
 * watches the login state. onCreateView looks up each required child view in turn and wraps them
 * in a generated binding. It then wires the toolbar's navigation button to NavClickListener and
 * sets ScreenDispatcher.INSET_WINDOW as the root's window-insets listener. onViewCreated registers
 * a FragmentObserver on loginState for the view's lifetime and fills the email text view.
 */
package com.callefen.android.auth

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.callbacks2.FragmentObserver
import app.callbacks2.NavClickListener
import com.google.android.material.appbar.MaterialToolbar
import com.callefen.android.R
import app.callbacks.ScreenDispatcher
import com.callefen.android.databinding.FragmentEmailConfirmationBinding as EmailLoginBinding

class EmailConfirmationFragment : Fragment() {

    /**
     * Backing field for binding; it is null whenever the fragment has no view.
     */
    private var _binding: EmailLoginBinding? = null

    /**
     * Throws NullPointerException if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    val viewModel: AuthViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_email_confirmation, container, false)
        // Tracks the view being looked up so a missing one can be reported by name.
        var missingId = R.id.confirmation_help_1
        // The first lookup that returns null leaves missingId on that view's id, and control drops
        // to the throw at the end.
        val confirmationHelp1 = ViewBindings.findChildViewById<TextView>(view, R.id.confirmation_help_1)
        if (confirmationHelp1 != null) {
            missingId = R.id.confirmation_help_2
            val confirmationHelp2 = ViewBindings.findChildViewById<TextView>(view, R.id.confirmation_help_2)
            if (confirmationHelp2 != null) {
                missingId = R.id.confirmation_help_3
                val confirmationHelp3 = ViewBindings.findChildViewById<TextView>(view, R.id.confirmation_help_3)
                if (confirmationHelp3 != null) {
                    missingId = R.id.confirmation_msg_1
                    val confirmationMsg1 = ViewBindings.findChildViewById<TextView>(view, R.id.confirmation_msg_1)
                    if (confirmationMsg1 != null) {
                        missingId = R.id.confirmation_msg_2
                        val confirmationMsg2 = ViewBindings.findChildViewById<TextView>(view, R.id.confirmation_msg_2)
                        if (confirmationMsg2 != null) {
                            missingId = R.id.conformation_help
                            val conformationHelp = ViewBindings.findChildViewById<TextView>(view, R.id.conformation_help)
                            if (conformationHelp != null) {
                                missingId = R.id.entered_email_textview
                                val enteredEmail =
                                    ViewBindings.findChildViewById<TextView>(view, R.id.entered_email_textview)
                                if (enteredEmail != null) {
                                    // For the toolbar, missingId is set only after the lookup
                                    // fails, at the end of this block, so the error message still
                                    // names the toolbar.
                                    val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(
                                        view, R.id.toolbar_email_confirmation
                                    )
                                    if (toolbar != null) {
                                        val newBinding = EmailLoginBinding(
                                            view as ConstraintLayout, confirmationHelp1, confirmationHelp2,
                                            confirmationHelp3, confirmationMsg1, confirmationMsg2, conformationHelp,
                                            enteredEmail, toolbar
                                        )
                                        // _binding is set before the root is returned, so the
                                        // binding getter works from onViewCreated onward.
                                        _binding = newBinding
                                        val root = newBinding.root
                                        // Searches the root for the toolbar id again instead of
                                        // reading it from the binding.
                                        root.findViewById<MaterialToolbar>(R.id.toolbar_email_confirmation)
                                            .setNavigationOnClickListener(NavClickListener(this))
                                        // Installed on the root, so inset changes for the whole
                                        // screen go to this listener.
                                        ViewCompat.setOnApplyWindowInsetsListener(
                                            root, ScreenDispatcher.INSET_WINDOW
                                        )
                                        return root
                                    }
                                    missingId = R.id.toolbar_email_confirmation
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the hierarchy can be freed while the fragment instance
        // survives.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer stops with viewLifecycleOwner, so it gets no updates after the view is
        // destroyed.
        viewModel.loginState.observe(viewLifecycleOwner, FragmentObserver(this))

        // Reads the address from an app-private preferences file. If "user_email" was never
        // stored, getString returns the null default and the text view shows nothing.
        val sharedPreferences: SharedPreferences =
            requireActivity().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
        val email = sharedPreferences.getString("user_email", null)
        binding.enteredEmailText.text = email
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
