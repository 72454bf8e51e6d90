/*
 * Builds the email-login screen: it looks up the required child views, wraps them in an
 * EmailLoginBinding and composes a terms sentence whose two link phrases open web pages. Clicks on
 * the toolbar's navigation button and on the send and cancel buttons all go to
 * EmailLoginClickListener, each created with the fragment and a different integer (0, 1, 2). A
 * FragmentObserver follows loginState for the lifetime of the view. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.callefen.android.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import app.callbacks2.FragmentObserver
import com.google.android.material.appbar.MaterialToolbar
import com.callefen.android.R
import app.deeplink.EmailLoginClickListener
import app.callbacks.ScreenDispatcher
import app.ui.EmailLoginBinding
import logging.AppLogger

class EmailLoginFragment : Fragment() {

    /**
     * Null whenever the fragment has no view; only onCreateView sets it.
     */
    private var _binding: EmailLoginBinding? = null

    /**
     * Public, and throws NullPointerException when read outside the onCreateView to onDestroyView
     * span.
     */
    val binding get() = _binding!!

    val viewModel: AuthViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_email_login, container, false)
        // Tracks the view being looked up so a missing one can be reported by name.
        var missingId = R.id.agreement_text
        // The first lookup that returns null leaves missingId on that view, and control falls
        // through to the throw.
        val agreementText = ViewBindings.findChildViewById<TextView>(view, R.id.agreement_text)
        if (agreementText != null) {
            missingId = R.id.cancel_email_button
            val cancelEmailButton = ViewBindings.findChildViewById<Button>(view, R.id.cancel_email_button)
            if (cancelEmailButton != null) {
                missingId = R.id.description
                val description = ViewBindings.findChildViewById<TextView>(view, R.id.description)
                if (description != null) {
                    missingId = R.id.email_input
                    val emailInput = ViewBindings.findChildViewById<EditText>(view, R.id.email_input)
                    if (emailInput != null) {
                        missingId = R.id.progress_bar
                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar)
                        if (progressBar != null) {
                            missingId = R.id.send_email_button
                            val sendEmailButton = ViewBindings.findChildViewById<Button>(view, R.id.send_email_button)
                            if (sendEmailButton != null) {
                                missingId = R.id.title
                                val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                                if (title != null) {
                                    // For the toolbar, missingId is set only after this check
                                    // fails, just below, so the message still names the toolbar.
                                    val toolbar =
                                        ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar_email_login)
                                    if (toolbar != null) {
                                        _binding = EmailLoginBinding(
                                            view as ConstraintLayout, agreementText, cancelEmailButton, description,
                                            emailInput, progressBar, sendEmailButton, title, toolbar
                                        )
                                        // Read right after _binding is assigned, so the getter
                                        // cannot throw here.
                                        val rootView = binding.root
                                        val loginToolbar = rootView.findViewById<MaterialToolbar>(R.id.toolbar_email_login)
                                        // Integer 0 goes to the toolbar's navigation button; 1 and
                                        // 2 are used for the send and cancel buttons in
                                        // onViewCreated.
                                        loginToolbar.setNavigationOnClickListener(EmailLoginClickListener(this, 0))

                                        ViewCompat.setOnApplyWindowInsetsListener(
                                            rootView, ScreenDispatcher.INSET_LOGIN
                                        )
                                        return rootView
                                    }
                                    missingId = R.id.toolbar_email_login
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
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assembles terms_1, a space, the linked settings_tos phrase, a space, terms_2, a space,
        // the linked settings_privacypolicy phrase and a period. Each span covers its whole
        // phrase, from 0 to the string's length, and is set before the phrase is appended.
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append(resources.getString(R.string.terms_1))
        stringBuilder.append(" ")

        val string1 = resources.getString(R.string.settings_tos)
        val spannableString = SpannableString(string1)

        // The URL is read from resources at click time. startActivity throws
        // ActivityNotFoundException if no app can handle the VIEW intent.
        val tosClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val termsUrl = resources.getString(R.string.terms_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(termsUrl)
                startActivity(intent)
            }
        }

        spannableString.setSpan(tosClickSpan, 0, string1.length, 0)
        stringBuilder.append(spannableString)
        stringBuilder.append(" ")
        stringBuilder.append(resources.getString(R.string.terms_2))
        stringBuilder.append(" ")

        val string2 = resources.getString(R.string.settings_privacypolicy)
        val spannableString2 = SpannableString(string2)

        // Same pattern as the terms link, opening privacy_url instead.
        val privacyClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val privacyUrl = resources.getString(R.string.privacy_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(privacyUrl)
                startActivity(intent)
            }
        }

        // Logs the text built so far, before the privacy phrase and the period are appended.
        AppLogger.log("stringBuilder: $stringBuilder, ${stringBuilder.length}")
        spannableString2.setSpan(privacyClickSpan, 0, string2.length, 0)
        stringBuilder.append(spannableString2)
        stringBuilder.append(".")
        // Without LinkMovementMethod, taps on the text are not passed to the ClickableSpans, so
        // neither link would respond.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
        binding.agreementText.text = stringBuilder

        // Send and cancel share one listener class and differ only in the integer passed with the
        // fragment.
        binding.sendButton.setOnClickListener(EmailLoginClickListener(this, 1))
        binding.cancelButton.setOnClickListener(EmailLoginClickListener(this, 2))

        // Registered after the views are set up; the observer stops when viewLifecycleOwner is
        // destroyed.
        viewModel.loginState.observe(viewLifecycleOwner, FragmentObserver(this))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
