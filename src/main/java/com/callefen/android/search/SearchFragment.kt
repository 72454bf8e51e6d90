/*
 * Runs a search screen: onCreateView checks that each required view exists, wraps them in
 * HomeBinding and installs a SearchView as the toolbar's menu action view. Submitting a non-blank
 * query while online lowercases it, resets the stored positions and result count, and asks
 * SearchViewModel to search users and boxes. onViewCreated attaches the two RecyclerViews to
 * adapters backed by the fragment's own users and boxes lists, and observes three view-model
 * LiveData with SearchCountObserver. Adapter callbacks navigate to a profile, box or pin screen.
 * The binding exists only between onCreateView and onDestroyView, so every binding!! access relies
 * on that window.
 */
package com.callefen.android.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.boxes.BoxAdapter
import app.callbacks2.BottomSpacingDecoration
import app.profile.listeners.FollowListAdapter
import app.search.SearchCountObserver
import app.search.SearchNavClickListener
import app.search.SearchViewModel
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.callefen.android.R
import com.callefen.android.models.Box
import com.callefen.android.models.User
import logging.AppLogger
import ui.binding.HomeBinding
import app.backend.AppUtils
import java.util.Locale

class SearchFragment : Fragment(), FollowListAdapter.FollowListener, BoxAdapter.BoxActionListener {

    /**
     * Read once in onCreate; the submit handler force-unwraps its uid, so a submit with no
     * signed-in user throws a NullPointerException.
     */
    private var currentFirebaseUser: FirebaseUser? = null
    /**
     * Assigned in onCreateView and cleared in onDestroyView.
     */
    @JvmField var binding: HomeBinding? = null
    /**
     * Both adapters are lateinit and assigned in onViewCreated; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAdapter: FollowListAdapter
    lateinit var boxAdapter: BoxAdapter
    /**
     * viewModels() scopes the view model to this fragment, so its LiveData outlive a destroyed and
     * rebuilt view while the fragment instance lives.
     */
    val viewModel: SearchViewModel by viewModels()
    /**
     * The adapters receive these same list instances, so they show whatever these lists hold.
     */
    @JvmField val users = ArrayList<User>()
    @JvmField val boxes = ArrayList<Box>()
    /**
     * -1 equals RecyclerView.NO_POSITION, the value each submit resets these to.
     */
    @JvmField var lastUserPosition = -1
    @JvmField var lastBoxPosition = -1
    /**
     * Stays true until the first valid submit; it decides whether the search view opens expanded
     * and whether onViewCreated hides row1.
     */
    @JvmField var isInitialState = true
    /**
     * Holds the last submitted query, already lowercased.
     */
    @JvmField var query = ""

    override fun onUserClicked(uid: String) {
        findNavController().navigate(R.id.action_global_userProfileFragment, bundleOf("uid" to uid))
    }

    override fun onHostSelected(uid: String) {
        findNavController().navigate(R.id.action_global_userProfileFragment, bundleOf("uid" to uid))
    }

    /**
     * A null or true whitelist opens the box screen and false opens the pin screen, each with the
     * box under "box"; for example whitelist = false navigates with action_global_pinFragment.
     */
    override fun onWhitelistChanged(box: Box, whitelist: Boolean?) {
        when (whitelist) {
            null -> {
                findNavController().navigate(R.id.action_global_boxFragment, bundleOf("box" to box))
            }
            true -> {
                findNavController().navigate(R.id.action_global_boxFragment, bundleOf("box" to box))
            }
            else -> {
                findNavController().navigate(R.id.action_global_pinFragment, bundleOf("box" to box))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a signed-in user the back stack is popped to homeFragment, keeping homeFragment
        // itself since inclusive is false.
        currentFirebaseUser = FirebaseAuth.getInstance().currentUser
        if (currentFirebaseUser == null) {
            findNavController().popBackStack(R.id.homeFragment, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        // Every child view is required by the binding
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
        val appSearchProgressbar = view.findViewById<ProgressBar>(R.id.app_search_progressbar)
            ?: missingView(R.id.app_search_progressbar)
        val boxSearchOptions = view.findViewById<ConstraintLayout>(R.id.box_search_options)
            ?: missingView(R.id.box_search_options)
        val boxesLabel = view.findViewById<TextView>(R.id.boxes_label)
            ?: missingView(R.id.boxes_label)
        val boxesList = view.findViewById<RecyclerView>(R.id.boxes_list)
            ?: missingView(R.id.boxes_list)
        val boxesViewAll = view.findViewById<TextView>(R.id.boxes_view_all)
            ?: missingView(R.id.boxes_view_all)
        val initialLayout = view.findViewById<LinearLayout>(R.id.initial_layout)
            ?: missingView(R.id.initial_layout)
        val noBoxesResult = view.findViewById<LinearLayout>(R.id.no_boxes_result)
            ?: missingView(R.id.no_boxes_result)
        val noResultsLayout = view.findViewById<LinearLayout>(R.id.no_results_layout)
            ?: missingView(R.id.no_results_layout)
        val noUserssResult = view.findViewById<LinearLayout>(R.id.no_users_result)
            ?: missingView(R.id.no_users_result)
        val searchScrollView = view.findViewById<NestedScrollView>(R.id.search_scrollview)
            ?: missingView(R.id.search_scrollview)
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar_search_main)
            ?: missingView(R.id.toolbar_search_main)
        val userSearchOptions = view.findViewById<ConstraintLayout>(R.id.user_search_options)
            ?: missingView(R.id.user_search_options)
        val usersLabel = view.findViewById<TextView>(R.id.users_label)
            ?: missingView(R.id.users_label)
        val usersList = view.findViewById<RecyclerView>(R.id.users_list)
            ?: missingView(R.id.users_list)
        val usersViewAll = view.findViewById<TextView>(R.id.users_view_all)
            ?: missingView(R.id.users_view_all)
        val verticalLayout = view.findViewById<LinearLayout>(R.id.vertical_layout)
            ?: missingView(R.id.vertical_layout)
        // The cast requires the inflated root of fragment_search to be a LinearLayout, otherwise a
        // ClassCastException is thrown.
        binding = HomeBinding(
            view as LinearLayout, appSearchProgressbar, boxSearchOptions,
            boxesLabel, boxesList, boxesViewAll, initialLayout, noBoxesResult, noResultsLayout, noUserssResult, searchScrollView, toolbar, userSearchOptions,
            usersLabel, usersList, usersViewAll, verticalLayout
        )
        val root = binding!!.root
        //Add padding to top of parent so that it is pushed below status bar
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            v.setPadding(v.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Looks up the same toolbar as above, typed as the appcompat Toolbar for its menu and
        // navigation listener.
        val toolbar1: Toolbar = root.findViewById<MaterialToolbar>(R.id.toolbar_search_main)
        toolbar1.setNavigationOnClickListener { findNavController().navigateUp() }
        // The SearchView is created in code and becomes the action view of the search_requestbox
        // menu item.
        val searchView = SearchView(requireActivity())
        val searchItem = toolbar1.menu.findItem(R.id.search_requestbox)
        searchItem.actionView = searchView
        // Only before the first search is the view opened expanded and given focus; after a search
        // a rebuilt view starts collapsed.
        if (isInitialState) {
            searchView.setIconifiedByDefault(false)
            searchView.isIconified = false
            searchView.requestFocus()
            searchView.requestFocusFromTouch()
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(userQuery: String?): Boolean {
                // Clearing focus first happens on every submit, including the offline and blank
                // cases below.
                searchView.clearFocus()
                AppLogger.debug("onQueryTextSubmit: $userQuery")
                // When offline, only a toast is shown, and query and earlier results stay
                // unchanged.
                if (AppUtils.isNetworkAvailable(requireActivity())) {
                    // A null or blank query is only logged.
                    if (!userQuery.isNullOrBlank()) {
                        AppLogger.debug("is not null")
                        // Lowercasing uses the root locale, as the stored lowercase names do.
                        query = userQuery.lowercase(Locale.ROOT)
                        binding!!.progressBar.visibility = View.VISIBLE
                        isInitialState = false
                        lastUserPosition = RecyclerView.NO_POSITION
                        lastBoxPosition = RecyclerView.NO_POSITION
                        // The count is reset to 0 before both searches start, so its observer sees
                        // the reset first.
                        viewModel.resultCount.value = INITIAL_POSITION
                        viewModel.searchUsers(query)
                        // The box search also needs the signed-in uid and the activity.
                        viewModel.searchBoxes(currentFirebaseUser?.uid!!, query, requireActivity())
                        // These binding views are hidden on every valid submit.
                        binding!!.apply {
                            row1.visibility = View.GONE
                            headerLayout.visibility = View.GONE
                            panelLayout.visibility = View.GONE
                            titleText.visibility = View.GONE
                            titleText2.visibility = View.GONE
                            row3.visibility = View.GONE
                            row2.visibility = View.GONE
                            row4.visibility = View.GONE
                        }
                    } else {
                        AppLogger.debug("is null")
                    }
                } else {
                    Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
                }
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Typing triggers no search; only a submit does.
                return true
            }
        })
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to stop holding the
        // destroyed view hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a search, a rebuilt view hides row1 again instead of showing the initial layout.
        if (!isInitialState) {
            binding!!.row1.visibility = View.GONE
        }
        // allowActions = false is passed, and the follow, unfollow and unblock callbacks below are
        // empty.
        userAdapter = FollowListAdapter(users, this, allowActions = false)
        val usersLayoutManager = LinearLayoutManager(requireActivity())
        val listView2 = binding!!.listView2
        listView2.setHasFixedSize(true)
        listView2.adapter = userAdapter
        listView2.layoutManager = usersLayoutManager
        boxAdapter = BoxAdapter(boxes, this)
        val layoutManager = LinearLayoutManager(requireActivity())
        val listView = binding!!.listView
        // The card_spacing dimension is read in pixels and truncated to an Int for the decoration.
        listView.addItemDecoration(BottomSpacingDecoration(listView.resources.getDimension(R.dimen.card_spacing).toInt()))
        listView.setHasFixedSize(true)
        listView.adapter = boxAdapter
        listView.layoutManager = layoutManager
        // Each text view gets a SearchNavClickListener with its own number, 1 or 2.
        binding!!.titleText2.setOnClickListener(SearchNavClickListener(this, 1))
        binding!!.titleText.setOnClickListener(SearchNavClickListener(this, 2))
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and added fresh in the next onViewCreated, which prevents duplicates.
        viewModel.resultCount.observe(viewLifecycleOwner, SearchCountObserver(this, 0))
        viewModel.users.observe(viewLifecycleOwner, SearchCountObserver(this, 1))
        viewModel.boxes.observe(viewLifecycleOwner, SearchCountObserver(this, 2))
    }

    /**
     * Empty: follow actions do nothing on this screen.
     */
    override fun onFollowClicked(uid: String, position: Int) {}

    override fun onUnfollowClicked(uid: String, position: Int) {}

    override fun onUnblockClicked(uid: String, position: Int) {}

    companion object {
        /**
         * The value resultCount is reset to on each valid submit.
         */
        const val INITIAL_POSITION = 0
    }
}
