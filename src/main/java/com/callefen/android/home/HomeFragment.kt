/*
 * Shows the home screen: a list of live boxes fed by a view model, a row of recently opened boxes
 * restored from shared preferences, and a toolbar styled for day or night mode. onCreate sends
 * signed-out users to onboarding and offline users to a fallback screen. onCreateView inflates the
 * layout, looks up every required child and wraps them in a binding. onViewCreated rebuilds the
 * recent row and wires observers and listeners, and onStart re-checks the auth state, shows the
 * what's-new screen once per version and asks the view model to load boxes for the signed-in uid.
 * Adapter callbacks open profile, box or pin screens through navigation.
 */
package com.callefen.android.home

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callefen.android.R
import com.callefen.android.auth.AuthViewModel
import com.callefen.android.models.Box
import com.callefen.android.models.User
import de.hdodenhof.circleimageview.CircleImageView
import app.backend.AppUtils
import app.box.listeners.InsetsPaddingListener
import app.box.listeners.MultiClickListener
import app.box.listeners.NavigationHelper
import app.boxes.BoxAdapter
import app.boxes.BoxLoader
import app.boxes.BoxRemoveListener
import app.boxes.BoxListViewModel
import app.boxes.HomeActionListener
import app.boxes.HomeClickListener
import app.boxes.HomeStateObserver
import app.boxes.RecentBoxUpdater
import app.callbacks.ScreenDispatcher
import app.callbacks2.BottomSpacingDecoration
import logging.AppLogger
import ui.binding.ContentDetailBinding
import ui.guest.GuestHelpBinding
import ui.user.UserHelpBinding
import kotlin.jvm.internal.Ref
import java.io.Serializable

class HomeFragment : Fragment(), BoxAdapter.BoxActionListener {

    /**
     * Both view models are scoped to this fragment through viewModels(), so they outlive
     * configuration changes of the fragment's view.
     */
    val authViewModel: AuthViewModel by viewModels()
    val boxViewModel: BoxListViewModel by viewModels()

    /**
     * The same list instance is handed to BoxAdapter in onCreate.
     */
    @JvmField var boxes = ArrayList<Box>()
    /**
     * Filled from stored JSON in onViewCreated; while no user is signed in, its entries are
     * removed one by one and the shorter list is written back.
     */
    @JvmField var recentBoxes = ArrayList<Box>()
    lateinit var auth : FirebaseAuth
    lateinit var boxAdapter: BoxAdapter
    @JvmField var user: User? = null
    lateinit var toolbar: MaterialToolbar
    /**
     * Set in onCreateView and cleared in onDestroyView, so the non-null assertions in
     * onViewCreated depend on onCreateView having run first for the same view.
     */
    @JvmField var binding: ContentDetailBinding? = null
    /**
     * Nothing shown here assigns it; onStop detaches its observers and drops the reference.
     */
    @JvmField var observedData: AuthViewModel.UserProfileLiveData? = null
    companion object {
        const val START_INDEX = 0
    }

    /**
     * Passes the chosen user's id to the profile screen under the "uid" key.
     */
    override fun onHostSelected(userId: String) {
        // The profile screen is opened only when the network is available.
        if (!AppUtils.isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_LONG).show()
        } else {
            val bundle = Bundle()
            bundle.putString("uid", userId)
            findNavController().navigate(R.id.action_global_userProfileFragment, bundle)
        }
    }

    /**
     * Routes by state: null and true both open the box screen and false opens the pin screen, each
     * with the same box bundle. For example, state = false leads to action_global_pinFragment.
     */
    override fun onWhitelistChanged(box: Box, state: Boolean?) {
        when (state) {
            null   -> findNavController().navigate(R.id.action_global_boxFragment, boxArguments(box))
            true   -> findNavController().navigate(R.id.action_global_boxFragment, boxArguments(box))
            else   -> findNavController().navigate(R.id.action_global_pinFragment, boxArguments(box))
        }
    }

    // Puts the box into a bundle the way the navigation arguments expect it
    private fun boxArguments(box: Box?): Bundle {
        val bundle = Bundle()
        // The check is made on the Box class, not on the value, so a null box takes the same
        // branch and is stored as null; only a Box class implementing neither interface reaches
        // the exception.
        if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
            bundle.putParcelable("box", box as Parcelable?)
        } else {
            if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                throw UnsupportedOperationException(
                    Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            bundle.putSerializable("box", box as Serializable?)
        }
        return bundle
    }

    /**
     * Creates auth and the adapter before any view exists, so onCreateView can attach the adapter.
     * With no signed-in user it navigates to onboarding; with a user but no network it shows a
     * toast and navigates to the unknown screen; otherwise nothing is redirected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auth = FirebaseAuth.getInstance()
        boxAdapter = BoxAdapter(boxes, this)
        val currentUser = auth.currentUser
        if (currentUser == null) {
            findNavController().navigate(R.id.onBoardingFragment)
        } else if (!AppUtils.isNetworkAvailable(requireActivity())) {
            Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_LONG).show()
            findNavController().navigate(R.id.unknownFragment)
        }
    }

    // Finds a required child view and fails the same way generated view bindings do when it is missing
    private fun <T : View> findRequiredView(parent: View, id: Int): T =
        ViewBindings.findChildViewById<T>(parent, id)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(parent.resources.getResourceName(id))
            )

    /**
     * Each lookup throws a NullPointerException naming the missing resource, so a layout that
     * drops one of these ids fails here at inflation. The two help roots are searched for their
     * own labels and then cast to ConstraintLayout, so those roots must be ConstraintLayouts or a
     * ClassCastException is thrown.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        val autoCompleteTextView = findRequiredView<EditText>(view, R.id.autoCompleteTextView)
        val avatarPicture = findRequiredView<CircleImageView>(view, R.id.avatar_picture)
        val avatarPlaceholder = findRequiredView<TextView>(view, R.id.avatar_placeholder)
        val buttonLayout = findRequiredView<LinearLayout>(view, R.id.button_layout)
        val constraintLayout = findRequiredView<ConstraintLayout>(view, R.id.constraint_layout)
        val createButton = findRequiredView<Button>(view, R.id.create_button)
        val guestHelp = findRequiredView<View>(view, R.id.guest_help)
        val guestLabel1 = findRequiredView<TextView>(guestHelp, R.id.guest_label_1)
        val guestLabel2 = findRequiredView<TextView>(guestHelp, R.id.guest_label_2)
        val guestLabel3 = findRequiredView<TextView>(guestHelp, R.id.guest_label_3)
        val guestLabel4 = findRequiredView<TextView>(guestHelp, R.id.guest_label_4)
        val guestHelpBinding = GuestHelpBinding(
            guestHelp as ConstraintLayout,
            guestLabel1, guestLabel2, guestLabel3, guestLabel4
        )
        val guestRegisterCatLayout = findRequiredView<ConstraintLayout>(view, R.id.guest_register_cat_layout)
        val guestsHelpLayout = findRequiredView<ConstraintLayout>(view, R.id.guests_help_layout)
        val helpButton = findRequiredView<ImageButton>(view, R.id.help_button)
        val liveBoxesList = findRequiredView<RecyclerView>(view, R.id.live_boxes_list)
        val loadingProgressbar = findRequiredView<ProgressBar>(view, R.id.loading_progressbar)
        val noBoxesCatLayout = findRequiredView<ConstraintLayout>(view, R.id.no_boxes_cat_layout)
        val noBoxesGuestImg = findRequiredView<ImageView>(view, R.id.no_boxes_guest_img)
        val noBoxesImg = findRequiredView<ImageView>(view, R.id.no_boxes_img)
        val openBoxesLabel = findRequiredView<TextView>(view, R.id.open_boxes_label)
        val recentBoxesList = findRequiredView<LinearLayout>(view, R.id.recent_boxes_list)
        val scrollableChild = findRequiredView<LinearLayout>(view, R.id.scrollable_child)
        val scrollview = findRequiredView<NestedScrollView>(view, R.id.scrollview)
        val searchLayout = findRequiredView<ConstraintLayout>(view, R.id.search_layout)
        val signinButton = findRequiredView<Button>(view, R.id.signin_button)
        val swipeToRefresh = findRequiredView<SwipeRefreshLayout>(view, R.id.swipe_to_refresh)
        val textView = findRequiredView<TextView>(view, R.id.textView)
        val toolbarHome = findRequiredView<MaterialToolbar>(view, R.id.toolbar_home)
        val userHelp = findRequiredView<View>(view, R.id.user_help)
        val userLabel1 = findRequiredView<TextView>(userHelp, R.id.user_label_1)
        val userLabel2 = findRequiredView<TextView>(userHelp, R.id.user_label_2)
        val userLabel3 = findRequiredView<TextView>(userHelp, R.id.user_label_3)
        val userLabel4 = findRequiredView<TextView>(userHelp, R.id.user_label_4)
        val userLabel5 = findRequiredView<TextView>(userHelp, R.id.user_label_5)
        val userHelpBinding = UserHelpBinding(
            userHelp as ConstraintLayout,
            userLabel1, userLabel2, userLabel3, userLabel4, userLabel5
        )
        val usersHelpLayout = findRequiredView<ConstraintLayout>(view, R.id.users_help_layout)

        // The root is cast to ConstraintLayout, which the fragment_home layout must therefore use
        // as its top element.
        binding = ContentDetailBinding(
            view as ConstraintLayout,
            autoCompleteTextView, avatarPicture, avatarPlaceholder, buttonLayout, constraintLayout,
            createButton, guestHelpBinding, guestRegisterCatLayout, guestsHelpLayout, helpButton,
            liveBoxesList, loadingProgressbar, noBoxesCatLayout, noBoxesGuestImg, noBoxesImg,
            openBoxesLabel, recentBoxesList, scrollableChild, scrollview,
            searchLayout, signinButton, swipeToRefresh, textView,
            toolbarHome, userHelpBinding, usersHelpLayout
        )
        searchLayout.setOnClickListener(HomeClickListener(this, 1))

        // Inset handling for the root view is delegated to a shared listener object.
        ViewCompat.setOnApplyWindowInsetsListener(view, ScreenDispatcher.INSET_COLOR)

        // The button row's inset listener is built around the scroll view, so both views are
        // looked up again here by id.
        view.findViewById<LinearLayout>(R.id.button_layout)
            .setOnApplyWindowInsetsListener(InsetsPaddingListener(view.findViewById<NestedScrollView>(R.id.scrollview)))

        toolbar = view.findViewById(R.id.toolbar_home)
        toolbar.setOnMenuItemClickListener(HomeActionListener(this, 1))
        // Only the yes and no night values are handled; an undefined night mode matches neither
        // branch and leaves the toolbar without a navigation icon.
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                toolbar.setNavigationIcon(requireActivity().getDrawable(R.drawable.tool_bar_logo_dark))
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                toolbar.setNavigationIcon(requireActivity().getDrawable(R.drawable.tool_bar_logo_light))
                // Three system bar styles by API level: 29 and above uses layout flags with dark
                // status icons; 26 to 28 (above N_MR1, below Q) paints the navigation bar white
                // and adds dark navigation icons, a flag that needs API 26; 25 and below asks for
                // no dark icons and paints both bars black so light icons stay readable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requireActivity().window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    requireActivity().window.navigationBarColor = requireActivity().getColor(R.color.white)
                    requireActivity().window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    requireActivity().window.navigationBarColor = requireActivity().getColor(R.color.black)
                    requireActivity().window.statusBarColor = requireActivity().getColor(R.color.black)
                }
            }
        }

        // The card spacing dimension is truncated to whole pixels, so 12.7px becomes 12.
        // setHasFixedSize declares that adapter changes do not alter the list's own size.
        view.findViewById<RecyclerView>(R.id.live_boxes_list).apply {
            addItemDecoration(BottomSpacingDecoration(resources.getDimension(R.dimen.card_spacing).toInt()))
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = boxAdapter
        }
        return view
    }

    /**
     * The fragment can outlive its view, for example on the back stack, so the binding is dropped
     * here to stop it holding destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        AppLogger.log("onStart called")
        // The result of this check reaches the screen through authState, which onViewCreated
        // observes.
        authViewModel.checkAuthenticationState()
        // Check if user is signed in (non-null) and update UI accordingly.
        if (auth.currentUser != null) {
            // Both flags default to false when they were never written.
            val sharedPref = requireContext().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            val handleDeeplink = sharedPref.getBoolean("new_deep_link", false)
            val handlePendingIntent = sharedPref.getBoolean("handle_intent", false)
            AppLogger.log("handleDeepLink: $handleDeeplink, pendingIntent: $handlePendingIntent")

            // The what's-new screen is shown only when neither flag is set and the stored version
            // differs from "3.2.14"; a missing value (null) counts as different, so a fresh
            // install also sees it. The version is saved with commit = true, a synchronous write,
            // so later starts skip the screen.
            if (!handleDeeplink && !handlePendingIntent && sharedPref.getString("whats_new_version", null) != "3.2.14") {
                //first launch on the new version
                NavigationHelper.navigateWithStringArg("version", "3.2.14", findNavController(),
                    R.id.action_global_whatsNewFragment, null)
                sharedPref.edit(commit = true) { putString("whats_new_version", "3.2.14") }
                AppLogger.log("deeplink show whats new")
            }
            // The uid is read from auth again; the enclosing check has already required a current
            // user.
            boxViewModel.loadBoxes(auth.currentUser?.uid!!, requireContext())
        }
    }

    /**
     * Observers registered on observedData are removed here with the view lifecycle owner, and the
     * reference is cleared so a later stop does nothing.
     */
    override fun onStop() {
        AppLogger.log("OnStop called")
        super.onStop()
        observedData?.removeObservers(viewLifecycleOwner)
        observedData = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they stop with the view and not with the
        // fragment.
        authViewModel.authState.observe(viewLifecycleOwner, HomeStateObserver(this, 0))
        val sharedPref = requireActivity().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)

        // Despite the key name, this holds a JSON array of whole Box objects; null means nothing
        // was stored and the recent section is skipped entirely.
        val boxIds = sharedPref.getString("recent_box_ids", null)

        val currentUser : FirebaseUser? = FirebaseAuth.getInstance().currentUser

        if (boxIds != null) {
            // The TypeToken keeps the element type, so Gson decodes each entry as a Box rather
            // than a generic map.
            val listType = object : TypeToken<ArrayList<Box>>() {}.type

            recentBoxes = Gson().fromJson<ArrayList<Box>>(boxIds, listType)
            // Iterates over a copy because the signed-out branch removes from recentBoxes inside
            // the loop, which would otherwise throw ConcurrentModificationException.
            for (box in ArrayList(recentBoxes)) {
                // A mutable holder shared by the click listener and the updater, so a box placed
                // into it later is seen by both.
                val recentBox = Ref.ObjectRef<Box>().apply { element = box }
                // Inflated with no parent, so the row's layout parameters are only applied when it
                // is added to the list layout.
                val view = requireActivity().layoutInflater.inflate(
                    R.layout.recent_box_list_item,
                    null
                )
                val name = view.findViewById<TextView>(R.id.box_name)
                name.text = recentBox.element?.name
                val cancelButton = view.findViewById<ImageView>(R.id.cancel_icon)
                cancelButton.setOnClickListener(BoxRemoveListener(this,box,sharedPref,view ))

                // Every row is added before the sign-in check; in the signed-out branch it is
                // removed again straight away.
                binding!!.listLayout.addView(view)
                val container = view.findViewById<ConstraintLayout>(R.id.recent_layout)
                container.setOnClickListener(MultiClickListener(recentBox, this))

                if (currentUser != null) {
                    val activity = requireActivity()
                    // Throws if a stored box has no id, which stops building the rest of the
                    // recent row.
                    val boxId = box.id!!
                    val uid = currentUser.uid
                    val updater = RecentBoxUpdater(box,this,sharedPref,recentBox,view)
                    // The lookup starts from the server time offset and answers later, so the
                    // loop and view setup do not wait for it.
                    AppUtils.serverTimeOffsetRef.addListenerForSingleValueEvent(BoxLoader(boxId, uid, updater, activity))
                } else {
                    // The list is saved after each removal, so three stored boxes give three
                    // synchronous commits, the last writing an empty JSON array.
                    recentBoxes.remove(box)
                    sharedPref.edit(commit = true) {
                        putString(
                            "recent_box_ids",
                            Gson().toJson(
                                recentBoxes
                            )
                        )
                    }
                    binding!!.listLayout.removeView(view)
                }
            }
        }//END OF BOX ids NULL CHECK

        // The second HomeStateObserver, with argument 1, watches the live box list that loadBoxes
        // in onStart fills.
        boxViewModel.boxesLiveData.observe(viewLifecycleOwner,
            HomeStateObserver(this, 1))

        // Each view gets its own HomeClickListener with a different integer from 0 to 3; the value
        // 1 is also given to the search layout in onCreateView.
        binding!!.menuButton.setOnClickListener(HomeClickListener(this,0))
        binding!!.avatarImage.setOnClickListener(HomeClickListener(this,1))
        binding!!.actionButton.setOnClickListener(HomeClickListener(this,2))
        binding!!.followButton.setOnClickListener(HomeClickListener(this,3))
        // Pull-to-refresh uses HomeActionListener with argument 0, while the toolbar menu in
        // onCreateView uses argument 1.
        binding!!.refreshLayout.setOnRefreshListener(HomeActionListener(this, 0))
        binding!!.refreshLayout.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))

    }
}
