/*
 * Builds one page of a paged introduction from a "section_number" argument. onCreateView inflates
 * the slide layout, checks that every required child view exists, and wraps them in a binding.
 * onViewCreated fills that page's background, tint, texts and image for sections 1 to 4, wires
 * both buttons, and observes the auth view model. The binding field is the shared state: it is
 * non-null only from onCreateView until onDestroyView, and onViewCreated relies on that window
 * through its !! accesses. Section 4 also builds a description with two tappable links and shows
 * the last-screen layout.
 */
package com.callefen.android.onboarding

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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.callefen.android.auth.AuthViewModel
import app.callbacks2.FragmentObserver
import com.callefen.android.databinding.FragmentSlideBinding as AuthBinding
import listeners.SlideButtonClickListener
import logging.AppLogger
import androidx.viewbinding.ViewBindings

class ScreenSlidePageFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; reading it with !! outside that window
     * throws NullPointerException.
     */
    var binding: AuthBinding? = null
    /**
     * viewModels() scopes this view model to the fragment and creates it lazily on first access,
     * which here is in onCreate.
     */
    val authViewModel: AuthViewModel by viewModels()
    val appViewModel: AppRepository by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any view exists; the resulting state is only consumed from onViewCreated on,
        // through authState.
        authViewModel.checkAuthenticationState()
    }

    companion object {
        /**
         * A section value of 0 matches none of the branches in onViewCreated, so such a page keeps
         * the layout's defaults.
         */
        const val DEFAULT_SECTION: Int = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_slide, container, false)
        // Each required child is looked up in turn; the id of the first missing one is reported
        var missingId = R.id.continue_as_guest_button
        val continueAsGuestButton = ViewBindings.findChildViewById<Button>(view, R.id.continue_as_guest_button)
        if (continueAsGuestButton != null) {
            missingId = R.id.get_started_button
            val getStartedButton = ViewBindings.findChildViewById<Button>(view, R.id.get_started_button)
            if (getStartedButton != null) {
                missingId = R.id.last_screen_layout
                val lastScreenLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.last_screen_layout)
                if (lastScreenLayout != null) {
                    missingId = R.id.on_board_progress_bar
                    val onBoardProgressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.on_board_progress_bar)
                    if (onBoardProgressBar != null) {
                        missingId = R.id.section_background
                        val sectionBackground = ViewBindings.findChildViewById<ImageView>(view, R.id.section_background)
                        if (sectionBackground != null) {
                            missingId = R.id.section_background_tint
                            val sectionBackgroundTint = ViewBindings.findChildViewById<View>(view, R.id.section_background_tint)
                            if (sectionBackgroundTint != null) {
                                missingId = R.id.section_body
                                val sectionBody = ViewBindings.findChildViewById<TextView>(view, R.id.section_body)
                                if (sectionBody != null) {
                                    missingId = R.id.section_description
                                    val sectionDescription = ViewBindings.findChildViewById<TextView>(view, R.id.section_description)
                                    if (sectionDescription != null) {
                                        missingId = R.id.section_header
                                        val sectionHeader = ViewBindings.findChildViewById<TextView>(view, R.id.section_header)
                                        if (sectionHeader != null) {
                                            missingId = R.id.section_img
                                            val sectionImg = ViewBindings.findChildViewById<ImageView>(view, R.id.section_img)
                                            if (sectionImg != null) {
                                                // The root must be a ConstraintLayout; any other
                                                // root type makes this cast throw
                                                // ClassCastException.
                                                binding = AuthBinding(view as ConstraintLayout, continueAsGuestButton, getStartedButton,
                                                        lastScreenLayout, onBoardProgressBar, sectionBackground, sectionBackgroundTint,
                                                        sectionBody, sectionDescription, sectionHeader, sectionImg)
                                                // The root of the binding is the inflated view
                                                // itself.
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
        // Reached only when a lookup returned null, and missingId still holds that id. For
        // example, if both buttons exist but last_screen_layout does not, it holds
        // R.id.last_screen_layout and its full resource name goes into the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The fragment instance can outlive its view, for example on the back stack, so keeping
        // the binding would hold on to the destroyed view tree.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getInt returns 0 when the key is absent, and section is null when there are no
        // arguments. Both fall through every branch, but the buttons and the observer below are
        // still set up.
        val section = arguments?.getInt("section_number")
        AppLogger.log("Section: $section")

        // Branches 1 to 3 set visibility on the description, image and last-screen layout
        // explicitly, so each page's look does not depend on layout defaults.
        if (section == 1) {
            binding!!.sectionBackground.setImageResource(R.mipmap.slide_1)
            // Tints the tint view's existing background drawable, so that view must have a
            // background in the layout.
            binding!!.sectionBackgroundTint.background.setTint(requireActivity().getColor(R.color.slide_1))
            binding!!.lastScreenLayout.visibility = View.GONE
            binding!!.sectionHeader.text = resources.getString(R.string.auth_intro_title1)
            binding!!.sectionBody.text = resources.getString(R.string.auth_intro_message1)
            binding!!.sectionDescription.visibility = View.GONE
            binding!!.sectionImg.setImageDrawable(requireActivity().getDrawable(R.drawable.ic_hands_slide))
            binding!!.sectionImg.visibility = View.VISIBLE
        } else if (section == 2) {
            binding!!.sectionBackground.setImageResource(R.mipmap.slide_2)
            binding!!.sectionBackgroundTint.background.setTint(requireActivity().getColor(R.color.slide_2))
            binding!!.lastScreenLayout.visibility = View.GONE
            binding!!.sectionHeader.text = resources.getString(R.string.auth_intro_title2)
            binding!!.sectionBody.text = resources.getString(R.string.auth_intro_message2)
            // Only section 2 of the first three shows a description, and it sets the text before
            // making the view visible.
            binding!!.sectionDescription.text = resources.getString(R.string.auth_intro_description2)
            binding!!.sectionDescription.visibility = View.VISIBLE
            binding!!.sectionImg.setImageDrawable(requireActivity().getDrawable(R.drawable.ic_djhands_slide))
            binding!!.sectionImg.visibility = View.VISIBLE
        } else if (section == 3) {
            binding!!.sectionBackground.setImageResource(R.mipmap.slide_3)
            binding!!.sectionBackgroundTint.background.setTint(requireActivity().getColor(R.color.slide_3))
            binding!!.lastScreenLayout.visibility = View.GONE
            binding!!.sectionHeader.text = resources.getString(R.string.auth_intro_title3)
            binding!!.sectionBody.text = resources.getString(R.string.auth_intro_message3)
            binding!!.sectionDescription.visibility = View.GONE
            binding!!.sectionImg.setImageDrawable(requireActivity().getDrawable(R.drawable.ic_sharesong_slide))
            binding!!.sectionImg.visibility = View.VISIBLE
        } else if (section == 4) {
            binding!!.sectionBackground.setImageResource(R.mipmap.slide_4)
            binding!!.sectionBackgroundTint.background.setTint(requireActivity().getColor(R.color.slide_4))
            // This branch does not set lastScreenLayout to GONE; it shows that layout at the end
            // instead.
            binding!!.sectionHeader.text = resources.getString(R.string.auth_intro_title4)
            binding!!.sectionBody.text = resources.getString(R.string.auth_intro_message4)

            // The description is assembled as terms_1, a space, the terms link, a space, terms_2,
            // a space, the privacy link, and a closing period.
            val stringBuilder = SpannableStringBuilder()

            stringBuilder.append(resources.getString(R.string.terms_1)).append(" ")

            val termsOfService = resources.getString(R.string.settings_tos)
            val termsOfServiceSpannableString = SpannableString(termsOfService)

            // The URL is read when the link is tapped and is opened with a generic ACTION_VIEW
            // intent.
            val termsOfServiceClickableSpan: ClickableSpan = object: ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = resources.getString(R.string.terms_url)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
            // Span offsets are relative to this SpannableString, so 0 to length covers the whole
            // link text. When it is appended, the builder copies the span and shifts its offsets
            // to the link's position.
            termsOfServiceSpannableString.setSpan(termsOfServiceClickableSpan, 0, termsOfService.length, 0)
            stringBuilder.append(termsOfServiceSpannableString).append(" ")

            stringBuilder.append(resources.getString(R.string.terms_2)).append(" ")

            val privacyPolicy = resources.getString(R.string.settings_privacypolicy)
            val privacyPolicySpannableString = SpannableString(privacyPolicy)

            val privacyPolicyClickableSpan: ClickableSpan = object: ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = resources.getString(R.string.privacy_url)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
            // This logs the text before the privacy link is appended, so the logged length
            // excludes the link and the final period.
            AppLogger.log("stringBuilder: $stringBuilder, ${stringBuilder.length}")
            privacyPolicySpannableString.setSpan(privacyPolicyClickableSpan, 0, privacyPolicy.length, 0)
            stringBuilder.append(privacyPolicySpannableString).append(".")

            // Without LinkMovementMethod the ClickableSpans would still render but would not
            // respond to taps.
            binding!!.sectionDescription.movementMethod = LinkMovementMethod.getInstance()
            binding!!.sectionDescription.text = stringBuilder
            binding!!.sectionDescription.visibility = View.VISIBLE

            // The last page drops the illustration to make room and shows the last-screen layout.
            binding!!.sectionImg.visibility = View.GONE
            binding!!.lastScreenLayout.visibility = View.VISIBLE
        }

        // Listeners are attached for every section, even when lastScreenLayout is hidden. The
        // integer argument is the only thing that tells the two listeners apart.
        binding!!.getStartedButton.setOnClickListener(SlideButtonClickListener(this, 0))
        binding!!.continueAsGuestButton.setOnClickListener(SlideButtonClickListener(this, 1))

        // Observing with viewLifecycleOwner ties the observation to this view, so it ends at
        // onDestroyView, when the binding is cleared. Each newly created view registers a fresh
        // observer.
        authViewModel.authState.observe(viewLifecycleOwner, FragmentObserver(this))
    }
}
