/*
 * Lists the users the signed-in user has blocked and lets them be unblocked. onCreate captures the
 * Firebase user. onViewCreated then asks ProfileViewModel to load that user's blocked list,
 * attaches a FollowListAdapter over blockedUsers, and observes blockedByYouUsers with
 * FragmentObserver tied to the view lifecycle. Tapping a row opens that user's profile, while the
 * adapter's follow callback acts as the unblock action and first asks for confirmation in a
 * dialog.
 */
package com.callefen.android.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks.ScreenDispatcher
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.callefen.android.R
import com.callefen.android.databinding.FragmentBlockedListBinding
import com.callefen.android.models.User
import com.callefen.android.profile.ProfileViewModel
import app.callbacks2.FragmentObserver
import app.callbacks2.NavClickListener
import app.deeplink.FragmentDialogClickListener
import app.profile.listeners.FollowListAdapter
import app.profile.listeners.FollowerActionClickListener

class BlockedListFragment : Fragment(), FollowListAdapter.FollowListener {
    
    var binding: FragmentBlockedListBinding? = null
    val viewModel by viewModels<ProfileViewModel>()
    /**
     * Read once in onCreate; onViewCreated dereferences it with !!, so it must be non-null by
     * then.
     */
    @JvmField var currentUser: FirebaseUser? = null
    var adapter: FollowListAdapter? = null
    /**
     * The list instance handed to the adapter in onViewCreated.
     */
    val blockedUsers: ArrayList<User> = ArrayList()
    
    companion object {
        const val INITIAL_VALUE = 0
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        currentUser = FirebaseAuth.getInstance().currentUser
    }
    
    // Inflate the UI for this fragment.
    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_blocked_list, container, false)
        
        binding = FragmentBlockedListBinding.bind(view)
        
        ViewCompat.setOnApplyWindowInsetsListener(view, ScreenDispatcher.ROW_MAPPER)
        
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar_blocked_list)
        toolbar.setNavigationOnClickListener(NavClickListener(this))
        
        return view
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the binding does not outlive the view it was bound to.
        binding = null
    }
    
    // Called immediately after onCreateView() has finished executing.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Load the blocked users.
        viewModel.loadBlockedUsers(currentUser!!.uid)
        
        // Initialize the RecyclerView.
        adapter = FollowListAdapter(blockedUsers, this, true)
        val manager = LinearLayoutManager(requireActivity())
        binding!!.blockedList.setHasFixedSize(true)
        binding!!.blockedList.adapter = adapter
        binding!!.blockedList.layoutManager = manager
        
        // Observe the LiveData and update the UI accordingly based on the results.
        viewModel.blockedByYouUsers.observe(
          viewLifecycleOwner,
          FragmentObserver(this)
        )
    }
    
    override fun onUserClicked(uid: String) {
        val controller = NavHostFragment.findNavController(this)
        val bundle = Bundle()
        bundle.putString("uid", uid)
        controller.navigate(R.id.action_global_userProfileFragment, bundle, null)
    }
    
    /**
     * The follow callback serves as the unblock action. Its confirmation dialog hands uid and
     * position to FollowerActionClickListener on the positive button, and uses the shared
     * blockedList listener on the negative button.
     */
    override fun onFollowClicked(uid: String, position: Int) {
        AlertDialog.Builder(requireActivity())
          .setTitle(resources.getString(R.string.profile_unblock_user_label))
          .setMessage(resources.getString(R.string.profile_unblock_msg))
          .setPositiveButton(
            resources.getString(R.string.profile_unblock_label),
            FollowerActionClickListener(this, uid, position)
          )
          .setNegativeButton(
            resources.getString(R.string.cancel_label),
            FragmentDialogClickListener.blockedList
          )
          .show()
    }
    
    /**
     * Unfollow and unblock callbacks stay empty; unblocking goes through onFollowClicked.
     */
    override fun onUnfollowClicked(uid: String, position: Int) {
        // Don't do anything.
    }
    
    override fun onUnblockClicked(uid: String, position: Int) {
        // Don't do anything.
    }
}
