/*
 * Shows a signed-in user's notification preferences as five switches and keeps them in step with
 * that user's "notifications" node under AppUtils.usersRef. onCreate reads the Firebase user
 * first, since every later step depends on it; with no user it pops back to the home fragment,
 * otherwise it calls checkSpotifyConnection on the view model. onCreateView builds the binding by
 * hand from looked-up views, and onViewCreated registers a database listener whose callback sets
 * the switches. Each switch also gets a NotificationSwitchListener tagged with an index.
 * onDestroyView drops the binding and unregisters the database listener.
 */
package com.callefen.android.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.backend.AppUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.callefen.android.R
import com.callefen.android.models.Notifications
import databinding.FragmentNotificationSettingsBinding
import app.callbacks.ScreenDispatcher
import com.google.firebase.database.ValueEventListener
import app.callbacks2.NavClickListener
import app.settings.ui.NotificationSettingsListener
import app.settings.ui.NotificationSwitchListener
import app.settings.ui.SettingsViewModel

class NotificationSettingsFragment : Fragment() {
    /**
     * Set only in onCreate; null means no one is signed in, and the later lifecycle methods branch
     * on it.
     */
    @JvmField var currentUser: FirebaseUser? = null
    val viewModel: SettingsViewModel by viewModels()
    /**
     * Non-null only from onCreateView until onDestroyView, so callbacks that dereference it with
     * !! must not run outside that window.
     */
    @JvmField var binding: FragmentNotificationSettingsBinding? = null
    /**
     * Kept so onDestroyView can detach the same listener; it stays null when there was no user.
     */
    private var notificationsListener: ValueEventListener? = null

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentUser = FirebaseAuth.getInstance().currentUser
        if(currentUser == null){
            NavHostFragment.findNavController(this).popBackStack(R.id.homeFragment, false)
        }
        else{
            viewModel.checkSpotifyConnection(currentUser!!.uid)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_notification_settings, container, false)
        // Looks up a required view of the layout, failing with its resource name when it is missing
        fun <T : View> requireChild(id: Int): T =
                view.findViewById<T>(id)
                        ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val acceptedFollowRequestsLabel = requireChild<TextView>(R.id.accepted_follow_requests_label)
        val markAsPlayedLabel = requireChild<TextView>(R.id.mark_as_played_label)
        val newFollowRequestsLabel = requireChild<TextView>(R.id.new_follow_requests_label)
        val newFollowersLabel = requireChild<TextView>(R.id.new_followers_label)
        val newSongRequestLabel = requireChild<TextView>(R.id.new_song_request_label)
        val switchAcceptedFollowRequests = requireChild<SwitchMaterial>(R.id.notification_switch_accepted_follow_requests)
        val switchMarkedRequests = requireChild<SwitchMaterial>(R.id.notification_switch_marked_requests)
        val switchNewFollowRequests = requireChild<SwitchMaterial>(R.id.notification_switch_new_follow_requests)
        val switchNewFollowers = requireChild<SwitchMaterial>(R.id.notification_switch_new_followers)
        val switchNewSongRequests = requireChild<SwitchMaterial>(R.id.notification_switch_new_song_requests)
        val toolbar = requireChild<MaterialToolbar>(R.id.toolbar_notification_settings)
        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        binding = FragmentNotificationSettingsBinding(view as LinearLayout, acceptedFollowRequestsLabel,
                markAsPlayedLabel, newFollowRequestsLabel, newFollowersLabel, newSongRequestLabel,
                switchAcceptedFollowRequests, switchMarkedRequests, switchNewFollowRequests, switchNewFollowers,
                switchNewSongRequests, toolbar)
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.root, ScreenDispatcher.INSET_WINDOW)
        binding!!.toolbarNotificationSettings.setNavigationOnClickListener(NavClickListener(this))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The path must match the one used in onViewCreated. A listener exists only if currentUser
        // was non-null, so the !! here holds.
        notificationsListener?.let { AppUtils.usersRef.child(currentUser!!.uid).child("notifications").removeEventListener(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(currentUser != null) {
            val userID = currentUser!!.uid
            val currentUserNotificationRef = AppUtils.usersRef.child(userID).child("notifications")
            // Runs on every change to the node. A null snapshot leaves the switches as they are,
            // but a present object with any of the five fields missing throws on its !!.
            val settingsUICallback : (Notifications?) -> Unit = { currentNotifications ->
                currentNotifications?.let { notifications ->
                    binding!!.notificationSwitchNewFollowers.isChecked = notifications.follow_user!!
                    binding!!.notificationSwitchAcceptedFollowRequests.isChecked = notifications.follow_accept!!
                    binding!!.notificationSwitchNewFollowRequests.isChecked = notifications.follow_request!!
                    binding!!.notificationSwitchMarkedRequests.isChecked = notifications.marked_request!!
                    binding!!.notificationSwitchNewSongRequests.isChecked = notifications.new_request!!
                }
            }
            // addValueEventListener returns the listener it was given, which is stored for
            // removal; Firebase delivers the current value first and then each update.
            notificationsListener = currentUserNotificationRef.addValueEventListener(NotificationSettingsListener(settingsUICallback))
        }
        else{
            // Execution still continues past this branch, so the switch listeners below are
            // attached even without a user.
            findNavController().navigateUp()
        }
        // Index order matches the callback: 0 follow_user, 1 follow_accept, 2 follow_request, 3
        // marked_request, 4 new_request. Once attached, isChecked changes made by
        // settingsUICallback that flip a switch also invoke these listeners.
        binding!!.notificationSwitchNewFollowers.setOnCheckedChangeListener(NotificationSwitchListener(this, 0))
        binding!!.notificationSwitchAcceptedFollowRequests.setOnCheckedChangeListener(NotificationSwitchListener(this, 1))
        binding!!.notificationSwitchNewFollowRequests.setOnCheckedChangeListener(NotificationSwitchListener(this, 2))

        binding!!.notificationSwitchMarkedRequests.setOnCheckedChangeListener(NotificationSwitchListener(this, 3))
        binding!!.notificationSwitchNewSongRequests.setOnCheckedChangeListener(NotificationSwitchListener(this, 4))
    }
}
