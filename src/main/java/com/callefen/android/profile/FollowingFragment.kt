/*
 * Shows the list of users followed by the profile whose uid arrives as a navigation argument, and
 * handles follow, unfollow and unblock actions on its rows. onCreate reads the signed-in user and
 * the uid, and onCreateView builds the binding by hand. onViewCreated then asks ProfileViewModel
 * for the first page and wires FollowListAdapter over the shared followingUsers list. Two
 * FollowingListObserver instances receive the view model's following and approvedFollowers data. A
 * scroll listener fetches further pages straight from followingListsRef, using lastPosition and
 * canLoadMore to allow one request per growth of the item count.
 */
package com.callefen.android.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.backend.AppUtils
import app.box.listeners.ProfileDialogListener
import app.callbacks.CallbackDispatcher
import app.callbacks2.NavClickListener
import app.callbacks.ScreenDispatcher
import app.profile.listeners.FollowListAdapter
import app.profile.listeners.FollowResultCallback
import app.profile.listeners.FollowingActionClickListener
import app.profile.listeners.FollowingFragmentArgs
import app.profile.listeners.FollowingListObserver
import app.profile.listeners.FollowingLoader
import app.profile.listeners.UnfollowDialogListener
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.ktx.Firebase
import com.callefen.android.R
import com.callefen.android.models.User
import logging.AppLogger
import ui.binding.ListRefreshBinding
import androidx.viewbinding.ViewBindings as ViewFinder

class FollowingFragment : Fragment(), FollowListAdapter.FollowListener {

    /**
     * Created in onViewCreated over followingUsers, so rows reflect whatever that list holds when
     * notified.
     */
    @JvmField var adapter: FollowListAdapter? = null
    /**
     * Item count recorded the last time pagination was re-enabled; a further page is requested
     * only after the count grows past it.
     */
    @JvmField var lastPosition: Int = INITIAL_VALUE
    @JvmField var binding: ListRefreshBinding? = null
    val args: FollowingFragmentArgs by navArgs()
    var uid: String? = null
    @JvmField var currentUser: FirebaseUser? = null
    lateinit var analytics : FirebaseAnalytics
    val viewModel: ProfileViewModel by viewModels()
    /**
     * Backing list shared with the adapter; its last element's id is the start key of the next
     * page query.
     */
    @JvmField val followingUsers: ArrayList<User> = ArrayList()
    /**
     * How close to the end of the list, in items, the user must scroll before a further page is
     * requested.
     */
    private var loadThreshold: Int = 5
    /**
     * While true, the scroll listener returns without loading; it turns false when the item count
     * exceeds lastPosition and back to true right after a page request, so each growth allows one
     * request.
     */
    @JvmField var canLoadMore : Boolean = true

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Opens the tapped user's profile through the global action, passing the uid under the "uid"
     * key.
     */
    override fun onUserClicked(uid: String) {
        val controller = findNavController()
        val bundle = Bundle()
        bundle.putString("uid", uid)
        controller.navigate(R.id.action_global_userProfileFragment, bundle, null)
    }

    /**
     * Asks for confirmation; the positive button hands uid and row position to
     * FollowingActionClickListener with action code 0, while cancel uses the shared FOLLOWING
     * listener.
     */
    override fun onFollowClicked(uid: String, position: Int) {
        val alert: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        alert.setTitle(resources.getString(R.string.profile_unblock_user_label))
            .setMessage(resources.getString(R.string.profile_unblock_msg))
            .setPositiveButton(resources.getString(R.string.profile_unblock_label), FollowingActionClickListener(this, uid, position, 0))
            .setNegativeButton(resources.getString(R.string.cancel_label), ProfileDialogListener.FOLLOWING)
            .show()
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so one of the two buttons always
     * runs: "yes" uses action code 1 and "no" gets the position through UnfollowDialogListener.
     */
    override fun onUnfollowClicked(uid: String, position: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.unfollow_dialog_title)
            .setPositiveButton(R.string.label_yes, FollowingActionClickListener(this, uid, position, 1))
            .setNegativeButton(R.string.label_no, UnfollowDialogListener(this, position))
            .setCancelable(false)
        builder.create().apply {
            show()
        }
    }

    /**
     * Reads the target user's privacy flag once, then writes this user's following entry and the
     * target's follower entry together.
     */
    override fun onUnblockClicked(uid: String, position: Int) {
        AppUtils.usersRef.child(uid).child("settings").child("privacy").addListenerForSingleValueEvent(object:
            ValueEventListener {
            override fun onDataChange(privacySnapshot: DataSnapshot) {
                if(privacySnapshot.value != null) {
                    // Non-null is checked above; the stored value must be a Boolean for this to
                    // succeed.
                    val privacy : Boolean = privacySnapshot.getValue(Boolean::class.java)!!
                    val updatedPost = HashMap<String, Any>()
                    // Both entries store the inverse of the flag, e.g. privacy true writes false
                    // to both paths; FollowResultCallback receives the same flag to interpret the
                    // result.
                    updatedPost["followinglists/${currentUser?.uid}/$uid"] = !privacy
                    updatedPost["followerlists/$uid/${currentUser?.uid}"] = !privacy
                    val rootRef = FirebaseDatabase.getInstance().reference
                    // A single updateChildren call applies both paths as one multi-location
                    // update, so the two lists are written together or not at all.
                    rootRef.updateChildren(updatedPost).addOnCompleteListener(FollowResultCallback(this@FollowingFragment, position, privacy, uid) as OnCompleteListener<Void>)
                }else{
                    AppLogger.log("Error. No privacy settings")
                    // Redrawing the row resets any state the adapter changed optimistically when
                    // nothing is written.
                    adapter?.notifyItemChanged(position)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                AppLogger.log("Follow error: " + databaseError.message)
                adapter?.notifyItemChanged(position)
            }
        })
    }

    /**
     * uid and currentUser set here are dereferenced with !! in onViewCreated, so both must be
     * present by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val auth = FirebaseAuth.getInstance()
        currentUser = auth.currentUser
        uid = args.uid
        AppLogger.log("UID Received:: %s", uid)
        analytics = Firebase.analytics
    }

    /**
     * Looks up each required child in turn, updating missingId before each lookup so the exception
     * names the first view that was absent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_following, container, false)
        var missingId = R.id.following_list
        val followingList = ViewFinder.findChildViewById(view, R.id.following_list) as RecyclerView?
        if (followingList != null) {
            missingId = R.id.following_swipe_container
            val swipeContainer = ViewFinder.findChildViewById(view, R.id.following_swipe_container) as SwipeRefreshLayout?
            if (swipeContainer != null) {
                missingId = R.id.nofollowing_layout
                val noFollowingLayout = ViewFinder.findChildViewById(view, R.id.nofollowing_layout) as LinearLayout?
                if (noFollowingLayout != null) {
                    val toolbar = ViewFinder.findChildViewById(view, R.id.toolbar_following) as MaterialToolbar?
                    if (toolbar != null) {
                        // the last argument selects the layout variant of the shared binding class
                        val newBinding = ListRefreshBinding(view as LinearLayout, followingList, swipeContainer, noFollowingLayout, toolbar, 1)
                        binding = newBinding
                        val root = newBinding.root
                        // Window insets for the root go to the shared INSET_WINDOW listener.
                        ViewCompat.setOnApplyWindowInsetsListener(root, ScreenDispatcher.INSET_WINDOW)
                        root.findViewById<MaterialToolbar>(R.id.toolbar_following).setNavigationOnClickListener(NavClickListener(this))
                        return root
                    }
                    missingId = R.id.toolbar_following
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first page is requested through the view model; its results arrive via the observers
        // registered at the end of this method.
        viewModel.loadFollowing(uid!!, currentUser?.uid!!)
        adapter = FollowListAdapter(followingUsers, this, true)
        val layoutManager = LinearLayoutManager(requireActivity())
        val recyclerView = binding!!.recyclerView
        recyclerView.apply {
            setHasFixedSize(true)
            // Qualified reference needed because inside apply the name adapter means the
            // RecyclerView's own property.
            adapter = this@FollowingFragment.adapter
            this.layoutManager = layoutManager
        }
        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(scrolledView: RecyclerView, newState: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val visibleCount = manager.childCount
                val totalCount = manager.itemCount
                val pastVisibleCount = manager.findFirstVisibleItemPosition()
                // The first scroll after the count grows clears the flag and records the new
                // count, e.g. growing from 0 to 30 items sets lastPosition to 30.
                if(canLoadMore) { if(totalCount > lastPosition){ canLoadMore = false; lastPosition = totalCount }
                }
                // Loads only when the flag is clear and the user is near the end: with 30 items
                // and 10 visible, first visible 16 loads (20 is not greater than 21), but first
                // visible 10 returns (20 > 15).
                if(canLoadMore || ((totalCount - visibleCount) > (pastVisibleCount + loadThreshold))) return
                val lastPostKey = followingUsers[followingUsers.size - 1].id!!
                val profileViewModel = viewModel
                val profileUid = uid!!
                val currentUid = currentUser?.uid!!
                AppLogger.log("Loading more follows")
                val loadedUsers = ArrayList<User>()
                // next page starts at the last loaded user
                AppUtils.followingListsRef.child(profileUid).orderByKey().startAt(lastPostKey).limitToFirst(31)
                    .addListenerForSingleValueEvent(FollowingLoader(profileViewModel, loadedUsers, currentUid, profileUid))
                // Blocks further requests until the item count exceeds lastPosition again.
                canLoadMore = true
            }
        })
        // The spinner is shown from the start while the first page loads.
        binding!!.refreshLayout.isRefreshing = true
        binding!!.refreshLayout.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))
        binding!!.refreshLayout.setOnRefreshListener(CallbackDispatcher(this))
        // Codes 0 and 1 tell the shared observer class which view model stream it is handling.
        viewModel.following.observe(viewLifecycleOwner, FollowingListObserver(this, 0))
        viewModel.approvedFollowers.observe(viewLifecycleOwner, FollowingListObserver(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding refers to views that are now destroyed, so it is released and must not be
        // used until onCreateView runs again.
        binding = null
    }



}
