/*
 * Shows search results as a list of either users or boxes, chosen by the resultType navigation
 * argument. onCreate reads the arguments and the signed-in Firebase user, then asks
 * SearchViewModel to start the matching search. onViewCreated builds the matching adapter over the
 * users or boxes list and observes the view model's matching LiveData with
 * SearchResultsListObserver. The fragment is also the listener for both adapters, turning row taps
 * into navigation to a profile, box or pin screen, and it holds the view binding only between
 * onCreateView and onDestroyView.
 */
package com.callefen.android.search

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import app.boxes.BoxAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.callefen.android.R
import com.callefen.android.databinding.FragmentSearchResultsBinding
import com.callefen.android.models.Box
import com.callefen.android.models.User
import app.callbacks2.BottomSpacingDecoration
import app.callbacks2.NavClickListener
import app.callbacks.ScreenDispatcher.INSET_WINDOW as SearchInsetListener
import java.io.Serializable
import app.profile.listeners.FollowListAdapter
import search.SearchFragmentArgs
import app.search.SearchResultsListObserver
import app.search.SearchViewModel

class SearchResultsFragment : Fragment(), FollowListAdapter.FollowListener, BoxAdapter.BoxActionListener {
    
    companion object {
        /**
         * Passed to SearchResultsListObserver for the boxes result type; the users result type
         * passes 1 instead.
         */
        const val INITIAL_VALUE = 0
    }
    
    /**
     * Set from the navigation arguments in onCreate; only "users" and "boxes" select a list, and
     * any other value leaves the list with no search, adapter or observer.
     */
    lateinit var resultType: String
    lateinit var keyword: String
    /**
     * Non-null only between onCreateView and onDestroyView; clearing it keeps a destroyed view
     * hierarchy from being held while the fragment instance lives on, for example on the back
     * stack.
     */
    var binding: FragmentSearchResultsBinding? = null
    @JvmField var usersAdapter: FollowListAdapter? = null
    @JvmField var boxesAdapter: BoxAdapter? = null
    var currentUser: FirebaseUser? = null
    val args: SearchFragmentArgs by navArgs()
    val searchViewModel by viewModels<SearchViewModel>()
    /**
     * These same list instances are passed to the adapters in onViewCreated.
     */
    @JvmField val users: ArrayList<User> = ArrayList()
    @JvmField val boxes: ArrayList<Box> = ArrayList()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        resultType = args.resultType
        keyword = args.keyword
        currentUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user the fragment pops back to the home destination, keeping home on
        // the stack since inclusive is false, and starts no search; resultType and keyword are
        // already assigned, so onViewCreated can still read them.
        if (currentUser == null) {
            NavHostFragment.findNavController(this).popBackStack(R.id.homeFragment, false)
            return
        }
        
        // The search starts here rather than in onViewCreated, so recreating only the view, as
        // when returning from the back stack, reattaches an observer to the existing LiveData
        // instead of searching again.
        if (resultType == "users") {
            // Search for users matching the provided keyword.
            searchViewModel.searchUsers(keyword)
        } else if (resultType == "boxes") {
            // The box search also takes the signed-in user's uid and the host activity.
            searchViewModel.searchBoxes(currentUser!!.uid, keyword, requireActivity())
        }
    }
    
    // Inflates the UI for this fragment.
    override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_search_results, container, false)
        
        binding = FragmentSearchResultsBinding.bind(view)
        
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar_search_results)
        toolbar.setNavigationOnClickListener(NavClickListener(this))
        
        // Window insets for the root view go to the shared INSET_WINDOW listener, imported under a
        // local alias.
        ViewCompat.setOnApplyWindowInsetsListener(view, SearchInsetListener)
        
        return view
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    
    // Called immediately after the onCreateView is executed.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Initialize the RecyclerView.
        if (resultType == "boxes") {
            boxesAdapter = BoxAdapter(boxes, this)
            val manager = LinearLayoutManager(requireActivity())
            // Only the boxes list gets bottom spacing; getDimension returns pixels as a Float and
            // toInt truncates, so 16.5f becomes 16.
            val decoration = BottomSpacingDecoration(
              binding!!.searchResultsList.resources.getDimension(R.dimen.card_spacing).toInt()
            )
            binding!!.searchResultsList.addItemDecoration(decoration)
            // setHasFixedSize(true) tells RecyclerView that adapter changes do not alter the
            // list's own size, so it can skip a full relayout on updates.
            binding!!.searchResultsList.setHasFixedSize(true)
            binding!!.searchResultsList.adapter = boxesAdapter
            binding!!.searchResultsList.layoutManager = manager
        } else if (resultType == "users") {
            usersAdapter = FollowListAdapter(users, this, false)
            val manager = LinearLayoutManager(requireActivity())
            binding!!.searchResultsList.setHasFixedSize(true)
            binding!!.searchResultsList.adapter = usersAdapter
            binding!!.searchResultsList.layoutManager = manager
        }
        
        // Observe the search results LiveData and update the UI accordingly based on the results.
        if (resultType == "boxes") {
            // Observers are bound to viewLifecycleOwner, so they are removed in onDestroyView and
            // a new one is attached each time the view is recreated.
            searchViewModel.boxes.observe(
              viewLifecycleOwner,
              SearchResultsListObserver(
                this, INITIAL_VALUE
              )
            )
        } else if (resultType == "users") {
            searchViewModel.users.observe(
              viewLifecycleOwner,
              SearchResultsListObserver(this, 1)
            )
        }
    }
    
    /**
     * Follow, unfollow and unblock do nothing from search results; only taps on a user open a
     * profile.
     */
    override fun onFollowClicked(uid: String, position: Int) {
        // Don't do anything.
    }
    
    override fun onUnfollowClicked(uid: String, position: Int) {
        // Don't do anything.
    }
    
    /**
     * Opens the tapped user's profile, passing the uid under the "uid" key.
     */
    override fun onUserClicked(uid: String) {
        val controller = NavHostFragment.findNavController(this)
        val bundle = Bundle()
        bundle.putString("uid", uid)
        controller.navigate(R.id.action_global_userProfileFragment, bundle, null)
    }
    
    override fun onUnblockClicked(uid: String, position: Int) {
        // Don't do anything.
    }
    
    /**
     * Navigates exactly like onUserClicked, using the uid it is given.
     */
    override fun onHostSelected(uid: String) {
        val controller = NavHostFragment.findNavController(this)
        val bundle = Bundle()
        bundle.putString("uid", uid)
        controller.navigate(R.id.action_global_userProfileFragment, bundle, null)
    }
    
    /**
     * Routes a tapped box by the nullable flag: null and true both open the box screen, while
     * false opens the pin screen; every branch puts the box in the bundle under "box".
     */
    override fun onWhitelistChanged(box: Box, isWhitelisted: Boolean?) {
        if (isWhitelisted == null) {
            val controller = NavHostFragment.findNavController(this)
            val bundle = Bundle()
            // The box is stored as Parcelable when the Box class implements it, otherwise as
            // Serializable, and if it is neither an UnsupportedOperationException is thrown before
            // any navigation; the check is on the class, so the outcome is the same for every box.
            if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
                bundle.putParcelable("box", box as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                    throw UnsupportedOperationException(
                      Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                bundle.putSerializable("box", box as Serializable)
            }
            controller.navigate(R.id.action_global_boxFragment, bundle, null)
        } else if (isWhitelisted) {
            val controller = NavHostFragment.findNavController(this)
            val bundle = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
                bundle.putParcelable("box", box as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                    throw UnsupportedOperationException(
                      Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                bundle.putSerializable("box", box as Serializable)
            }
            controller.navigate(R.id.action_global_boxFragment, bundle, null)
        } else {
            val controller = NavHostFragment.findNavController(this)
            val bundle = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
                bundle.putParcelable("box", box as Parcelable)
            } else {
                if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                    throw UnsupportedOperationException(
                      Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                bundle.putSerializable("box", box as Serializable)
            }
            controller.navigate(R.id.action_global_pinFragment, bundle, null)
        }
    }
}
