/*
 * Shows a paged list of one profile's followers, read from Firebase Realtime Database, with
 * actions on each row. onCreate takes the profile uid from the navigation arguments and the
 * signed-in user from FirebaseAuth. onViewCreated asks ProfileViewModel to load followers,
 * attaches the adapter to the shared followers list and observes the view model's followers and
 * blockedUsers through FollowersListObserver. Scrolling near the end fetches the next page keyed
 * after the last loaded user. The row actions open dialogs whose listeners receive this fragment,
 * the uid and the row position.
 */
package com.callefen.android.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

import app.backend.AppUtils
import ui.binding.ListRefreshBinding
import app.callbacks.CallbackDispatcher
import app.box.listeners.FragmentDialogListener
import app.profile.listeners.FollowingFragmentArgs as CurrentUser
import app.profile.listeners.FollowListAdapter
import app.profile.listeners.FollowerActionClickListener
import app.profile.listeners.FollowersListObserver
import app.profile.listeners.FollowersLoader
import app.profile.listeners.FollowResultCallback
import app.profile.listeners.UnfollowDialogListener
import app.callbacks.ScreenDispatcher
import logging.AppLogger

class FollowersFragment : Fragment(),FollowListAdapter.FollowListener {


// arguments to the fragment
    private val args:CurrentUser by NavArgsLazy(CurrentUser::class){
        // NavArgsLazy builds the arguments from the fragment's bundle on first read, so a missing
        // bundle fails here with IllegalStateException rather than as a null uid later.
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    val profileViewModel by viewModels<ProfileViewModel>()

    /**
     * Created in onViewCreated, so the ?. calls in the database callbacks do nothing if they run
     * before then.
     */
    @JvmField var adapter: FollowListAdapter? = null

    /**
     * Valid only between onCreateView and onDestroyView, which sets it back to null.
     */
    @JvmField var binding: ListRefreshBinding? = null

    var uid: String? = null
    @JvmField var firebaseUser: FirebaseUser? = null
    @JvmField var analytics: FirebaseAnalytics? = null

    /**
     * The same list instance is handed to the adapter, so rows reflect what is stored here.
     */
    @JvmField val followers = ArrayList<User>()

    /**
     * Paging state: a load starts once the last visible row is within this many rows of the end.
     */
    private var visibleThreshold = 5
    @JvmField var lastItemCount: Int = 0
    /**
     * Starts true and is cleared only when the adapter's item count grows past lastItemCount. For
     * example, with lastItemCount 0 a first page of 30 rows clears it and records 30.
     */
    @JvmField var isLoading = true

    override fun onUserClicked(uid:String) {
        findNavController().navigate(R.id.action_global_userProfileFragment, bundleOf("uid" to uid))
    }

    /**
     * The positive button passes uid, position and action code 0 to FollowerActionClickListener,
     * and the negative button uses the shared FOLLOWERS dialog listener.
     */
    override fun onFollowClicked(uid: String, position: Int) {
        AlertDialog.Builder(requireActivity())
            .setTitle(resources.getString(R.string.profile_unblock_user_label))
            .setMessage(resources.getString(R.string.profile_unblock_msg))
            .setPositiveButton(resources.getString(R.string.profile_unblock_label),FollowerActionClickListener(this,uid, position, 0))
            .setNegativeButton(resources.getString(R.string.cancel_label),FragmentDialogListener.FOLLOWERS)
            .show()
    }

    override fun onUnfollowClicked(uid: String, position: Int) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.unfollow_dialog_title)
        // Same listener type as the follow dialog but with action code 1, and the negative
        // listener also gets the row position.
        builder.setPositiveButton(R.string.label_yes,FollowerActionClickListener(this, uid, position, 1))
            .setNegativeButton(R.string.label_no, UnfollowDialogListener(this,position))
            .setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    override fun onUnblockClicked(uid: String, position: Int) {
        // Reads the target user's settings/privacy flag once and writes both sides of the follow
        // with the inverted flag.
        AppUtils.usersRef.child(uid).child("settings").child("privacy")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(privacySnapshot: DataSnapshot) {
                    if (privacySnapshot.value != null) {
                        val userState = privacySnapshot.getValue(Boolean::class.java)!!
                        // create followers in the user list
                        val followerMap = HashMap<String, Any>()
                        // If privacy is true, both keys are written false. The paths are
                        // followinglists/<me>/<uid> and followerlists/<uid>/<me>.
                        followerMap["followinglists/" + firebaseUser?.uid + '/' + uid] = (!userState)
                        followerMap["followerlists/" + uid + '/' + firebaseUser?.uid] = (!userState)
                        val followRef = FirebaseDatabase.getInstance().reference
                        // Both paths go in one updateChildren call, so the database applies them
                        // together. FollowResultCallback gets the position and the original flag
                        // to finish the row.
                        followRef.updateChildren(followerMap).addOnCompleteListener(FollowResultCallback(this@FollowersFragment,position,userState,uid) as OnCompleteListener<Void>)
                    } else {
                        AppLogger.log("Error. No privacy settings")
                        // Redraws the row so it returns to its previous state when there is
                        // nothing to write.
                        adapter?.notifyItemChanged(position)
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {
                    AppLogger.log("Follow error: " + databaseError.message)
                    // Same row redraw when the read fails.
                    adapter?.notifyItemChanged(position)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseUser = FirebaseAuth.getInstance().currentUser
        uid = args.uid
        AppLogger.log("UID Received:: %s", uid)
        analytics = Firebase.analytics

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val binding = ListRefreshBinding.inflate(inflater, container, false)
        this.binding = binding
        val rootView = binding.root
        // Window insets are handled by a shared listener from ScreenDispatcher.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, ScreenDispatcher.INSET_WINDOW)
        // Back navigation to the previous fragment
        rootView.findViewById<MaterialToolbar>(R.id.toolbar_followers).setNavigationOnClickListener {
            findNavController().navigateUp()
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log("onDestroy called")
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view hierarchy while the fragment instance may live on in the back stack.
        binding = null
    }
    override fun onStop() {
        super.onStop()
        AppLogger.log("onStop Called")
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! operators throw if the uid argument is absent or no user is signed in.
        profileViewModel.loadFollowers(uid!!,firebaseUser!!.uid)
        adapter = FollowListAdapter(followers,this,true)
        val layoutManager = LinearLayoutManager(requireActivity())

        binding!!.recyclerView.run {
            setHasFixedSize(true)
            adapter = this@FollowersFragment.adapter
            setLayoutManager(layoutManager)
            addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val manager = this@run.layoutManager as LinearLayoutManager
                    val visibleItemCount = manager.childCount
                    val  totalItemCount = manager.itemCount
                    val firstVisibleItem = manager.findFirstVisibleItemPosition()

                    // The first scroll event after a page arrives registers the new count and
                    // re-enables paging.
                    if(isLoading && (totalItemCount > lastItemCount)) {
                        isLoading = false
                        lastItemCount = totalItemCount
                    }
                    // Example: 30 rows in total, 10 visible and the first visible at 15 gives 20
                    // <= 20, so the next page loads.
                    if(!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)){
                        // The key of the last loaded follower is the start key. startAt is
                        // inclusive, so the 31 results hold that user again plus up to 30 new
                        // ones. Needs at least one loaded follower.
                        val currentUid = followers[followers.size - 1].id!!
                        val viewModel = profileViewModel
                        val profileUid = uid!!
                        val myUid = firebaseUser?.uid!!
                        AppLogger.log("Loading more followers")
                        // This local list shadows the field. Results reach the screen through
                        // FollowersLoader and the view model, not by changing the adapter's list
                        // directly.
                        val followers = ArrayList<User>()
                        // Next page of followers, starting at the last loaded key
                        AppUtils.followerListsRef.child(profileUid).orderByKey().startAt(currentUid).limitToFirst(31)
                            .addListenerForSingleValueEvent(FollowersLoader(followers, viewModel, myUid, profileUid))
                        // Blocks further requests until the item count grows again.
                        isLoading = true
                    }
                }
            })
        }

        binding!!.refreshLayout.run {
            // Shows the spinner during the initial load. Pull-to-refresh is handled by
            // CallbackDispatcher, which holds this fragment.
            isRefreshing = true
            setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))
            setOnRefreshListener(CallbackDispatcher(this@FollowersFragment))
        }
        // Tied to viewLifecycleOwner, so both observers stop when the view is destroyed and
        // binding is null. The second argument tells the shared observer class which list it is
        // handling.
        profileViewModel.followers.observe(viewLifecycleOwner,FollowersListObserver(this,0))

        profileViewModel.blockedUsers.observe(viewLifecycleOwner, FollowersListObserver(this,1))

    }
    public companion object {
        public const val INITIAL_VALUE: Int = 0;
    }
}
