/*
 * Shows the notifications screen, whose follow-request entry displays a pending request count for
 * the signed-in user. onCreateView builds a NotificationsBinding by hand from four required child
 * views. onViewCreated then subscribes FragmentObserver to the view model's count LiveData. It
 * also routes taps on the request entry and on the toolbar navigation icon to
 * NotificationsNavClickListener with codes 0 and 1.
 */
package com.callefen.android.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.callbacks2.FragmentObserver
import app.profile.listeners.NotificationsNavClickListener
import app.callbacks.ScreenDispatcher
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import ui.layouts.NotificationsBinding
import androidx.viewbinding.ViewBindings as ViewFinder

class NotificationsFragment : Fragment() {

    /**
     * Assigned in onCreateView before any use in onViewCreated.
     */
    lateinit var binding: NotificationsBinding
    private val viewModel by viewModels<ProfileViewModel>()
    private lateinit var auth: FirebaseAuth

    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auth = FirebaseAuth.getInstance()
    }

    /**
     * Each lookup first records its ID in missingId, so a missing view produces an exception
     * naming that resource.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        var missingId = R.id.follow_requests
        val followRequests = ViewFinder.findChildViewById(view, R.id.follow_requests) as LinearLayout?
        if (followRequests != null) {
            missingId = R.id.no_notifications_layout
            val noNotificationsLayout = ViewFinder.findChildViewById(view, R.id.no_notifications_layout) as LinearLayout?
            if (noNotificationsLayout != null) {
                missingId = R.id.requestCount
                val requestCount = ViewFinder.findChildViewById(view, R.id.requestCount) as TextView?
                if (requestCount != null) {
                    val toolbar = ViewFinder.findChildViewById(view, R.id.toolbar_notifications) as MaterialToolbar?
                    if (toolbar != null) {
                        val newBinding = NotificationsBinding(view as LinearLayout, followRequests, noNotificationsLayout, requestCount, toolbar)
                        binding = newBinding
                        val root = newBinding.root as LinearLayout
                        ViewCompat.setOnApplyWindowInsetsListener(root, ScreenDispatcher.INSET_WINDOW)
                        // Code 1 identifies the toolbar navigation action to the shared click
                        // listener, while code 0 is used for the request entry.
                        root.findViewById<MaterialToolbar>(R.id.toolbar_notifications).setNavigationOnClickListener(NotificationsNavClickListener(this, 1))
                        return root
                    }
                    missingId = R.id.toolbar_notifications
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The count is observed only for a signed-in user; otherwise the request entry keeps its
        // layout defaults while still accepting taps.
        if (auth.currentUser != null) {
            // Observation is tied to the view lifecycle, so updates stop when the view is
            // destroyed.
            viewModel.FollowRequestsCountLiveData(auth.currentUser?.uid!!).observe(viewLifecycleOwner, FragmentObserver(this))
        }
        (binding!!.followRequests as LinearLayout).setOnClickListener(NotificationsNavClickListener(this, 0))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
