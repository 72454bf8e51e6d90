/*
 * Shows a locked screen whose three buttons each get a click listener, and it observes the shared
 * app status while the view exists. Pressing back closes the whole activity instead of navigating
 * back. The binding is created in onCreateView and cleared in onDestroyView.
 */
package com.callefen.android.locked

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.callefen.android.R
import com.callefen.android.application.AppRepository

import app.callbacks2.FragmentObserver
import lockedui.LockedClickListener
import layouts.LockedBinding

class LockedFragment : Fragment() {

    var binding: LockedBinding? = null
    private val appViewModel by activityViewModels<AppRepository>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it only handles back presses while
        // the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val lockedLayout = inflater.inflate(R.layout.fragment_locked, container, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun <T : View> requireChild(id: Int): T =
            lockedLayout.findViewById<T>(id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + lockedLayout.resources.getResourceName(id)
                )

        // The binding holds the root LinearLayout and its required children, and its root becomes
        // the fragment's view.
        binding = LockedBinding(
            lockedLayout as LinearLayout,
            requireChild<Button>(R.id.email_button),
            requireChild<TextView>(R.id.locked_message_label),
            requireChild<TextView>(R.id.ooops_header),
            requireChild<Button>(R.id.play_button),
            requireChild<Button>(R.id.tweet_button),
            requireChild<LinearLayout>(R.id.update_layout)
        )

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references once the view is gone; the binding!! calls below assume
        // they run before this point.
        binding = null
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the activity-scoped repository, so the status is shared with the activity, and the
        // observer stops when the view lifecycle ends.
        appViewModel.statusLive.observe(viewLifecycleOwner, FragmentObserver(this))

        // Each button gets a LockedClickListener with this fragment and a distinct index: play 2,
        // email 1, tweet 0.
        binding!!.playButton.setOnClickListener(LockedClickListener(this, 2))
        binding!!.emailButton.setOnClickListener(LockedClickListener(this, 1))
        binding!!.tweetButton.setOnClickListener(LockedClickListener(this, 0))
    }
}
