/*
 * onCreateView inflates the layout, wraps it in a ListBinding and wires the toolbar's back
 * navigation. onViewCreated attaches a FollowRequestAdapter over the followRequests list and
 * starts observing two view-model streams. The adapter reports back through onRequestDecided and
 * onProfileClicked, which either write to Firebase Realtime Database or navigate. Both
 * onViewCreated and onRequestDecided read the current uid with !!, so a signed-in user is
 * required.
 */
package com.callefen.android.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.box.listeners.ValueObserver
import app.callbacks.ScreenDispatcher
import app.callbacks2.FragmentObserver
import app.callbacks2.NavClickListener
import app.profile.listeners.FollowRequestAdapter
import com.callefen.android.R
import com.callefen.android.models.User
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import ui.binding.ListBinding

/**
 * Pending follow requests of the signed-in user: accepting approves the follow in both lists,
 * declining removes both entries. The live request query refreshes the list after either.
 */
class FollowRequestsFragment : Fragment(), FollowRequestAdapter.OnRequestActionListener {

    lateinit var binding: ListBinding
    /**
     * The adapter holds this same list instance, so the list is filled and read in place, and
     * adapter positions index straight into it.
     */
    val followRequests = ArrayList<User>()
    lateinit var followRequestAdapter: FollowRequestAdapter
    private val viewModel: ProfileViewModel by viewModels()

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_follow_requests, container, false)
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar_follow_requests)
        // The root, the list, the empty-state label and the toolbar are passed in by hand from the
        // inflated layout.
        binding = ListBinding(view as LinearLayout, view.findViewById(R.id.follow_requests_list),
            view.findViewById(R.id.no_follow_requests_label), toolbar, 1)
        ViewCompat.setOnApplyWindowInsetsListener(view, ScreenDispatcher.INSET_WINDOW)
        toolbar.setNavigationOnClickListener(NavClickListener(this))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        followRequestAdapter = FollowRequestAdapter(followRequests, this)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding.recyclerView.adapter = followRequestAdapter
        // Throws if no user is signed in, so this screen must only be reached after sign-in.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The request query stays live while observed and publishes the requesters into followRequests.
        viewModel.FollowRequestsLiveData(uid).observe(viewLifecycleOwner, ValueObserver.integerObserver)
        viewModel.followRequests.observe(viewLifecycleOwner, FragmentObserver(this))
    }

    override fun onRequestDecided(position: Int, accepted: Boolean) {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // position must be a valid index into followRequests, and that requester must have an id,
        // or this throws.
        val requester = followRequests[position].id!!
        // In updateChildren a null value deletes the path, so the one map serves both decisions.
        val value: Boolean? = if (accepted) true else null
        val update = HashMap<String, Any?>()
        // Both paths go in a single updateChildren call, so the two entries change together.
        // Example: user u1 accepting r9 writes followerlists/u1/r9 = true and followinglists/r9/u1
        // = true.
        update["followerlists/$uid/$requester"] = value
        update["followinglists/$requester/$uid"] = value
        FirebaseDatabase.getInstance().reference.updateChildren(update)
    }

    override fun onProfileClicked(userId: String) {
        // The profile screen receives the id under the key "uid".
        findNavController().navigate(R.id.action_global_userProfileFragment, bundleOf("uid" to userId))
    }
}
