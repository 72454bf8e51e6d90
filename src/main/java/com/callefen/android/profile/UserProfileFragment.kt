/*
 * Shows a user's profile screen. It wires a binding by hand from the inflated layout, then
 * subscribes to several ProfileViewModel streams whose updates come back through
 * UserProfileObserver, one index per stream. Fields such as user, box, the counts and boxes
 * outlive the view, so onViewCreated repaints from them before fresh data arrives. Clicks, menu
 * and scroll events go to ProfileClickListener and ProfileMenuListener objects that call back into
 * this fragment, and box actions from BoxAdapter navigate elsewhere. binding exists only between
 * onCreateView and onDestroyView, so code that runs after an async call checks it first.
 */
package com.callefen.android.profile

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.giphy.sdk.core.GPHCore
import com.giphy.sdk.core.network.response.MediaResponse
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.ktx.Firebase
import com.callefen.android.R
import com.callefen.android.models.Box
import com.callefen.android.models.User
import app.boxes.BoxAdapter
import app.backend.AppUtils
import ui.binding.UserProfileBinding
import app.box.listeners.ConfirmClickListener
import app.box.listeners.DialogOptionListener
import app.deeplink.FragmentDialogClickListener
import app.box.listeners.MultiClickListener as OpenBoxClickListener
import de.hdodenhof.circleimageview.CircleImageView
import app.callbacks2.BottomSpacingDecoration
import app.callbacks.ScreenDispatcher
import itembindings.ProfileBoxItemBinding
import app.profile.listeners.ProfileClickListener
import app.profile.listeners.ProfileMenuListener
import app.profile.listeners.ServerTimeOffsetListener
import app.profile.listeners.FollowingFragmentArgs as UserProfileFragmentArgs
import app.profile.listeners.UserProfileObserver
import app.util.MutableCounter
import timber.log.Timber
import java.io.Serializable
import java.util.Locale

/**
 * Acts as BoxAdapter's action listener, so taps on a box or its host are turned into navigation
 * here.
 */
class UserProfileFragment: Fragment(), BoxAdapter.BoxActionListener {

    /**
     * Non-null only while the view exists. Every binding!! in this class therefore assumes it runs
     * between onCreateView and onDestroyView.
     */
    @JvmField var binding: UserProfileBinding? = null
    /**
     * Read in onCreate. The uid argument keys every ViewModel query made for this screen.
     */
    val args: UserProfileFragmentArgs by navArgs()
    /**
     * Fragment-scoped and lazy. The ViewModel is created on first access through
     * getProfileViewModel and survives view recreation.
     */
    val viewModelDelegate: Lazy<ProfileViewModel> = viewModels()
    @JvmField var uid: String? = null
    @JvmField var user: User? = null
    @JvmField var box: Box? = null
    @JvmField var analytics: FirebaseAnalytics? = null
    /**
     * Null means no count has arrived yet, and onViewCreated then leaves the laid-out text alone.
     */
    @JvmField var followerCount: Int? = null
    @JvmField var followingCount: Int? = null
    @JvmField var isFollowing = false
    @JvmField var isBlocked = false
    @JvmField var isPrivate = false
    var isOptInVisible = false
    /**
     * Stays null until opt-in data arrives. updateNotificationIcon treats null the same as false.
     */
    @JvmField var isOptedIn: Boolean? = null
    /**
     * The same list object is handed to BoxAdapter in onViewCreated, so what is in this list is
     * what the adapter shows.
     */
    @JvmField var boxes = ArrayList<Box>()
    @JvmField var boxAdapter: BoxAdapter? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Created at most once by observeData and then reused, so repeated calls don't build new
     * streams.
     */
    @JvmField var boxesLiveData: ProfileViewModel.FollowersCountLiveData? = null
    @JvmField var closedBoxesLiveData: ProfileViewModel.FollowingCountLiveData? = null
    @JvmField var currentUser: FirebaseUser? = null
    @JvmField var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured once per fragment. The later currentUser?.uid!! expressions require a signed-in
        // user.
        currentUser = FirebaseAuth.getInstance().currentUser
        // Later compared with the signed-in uid in updateUI to tell whether this is the viewer's
        // own profile.
        uid = args.uid
        Timber.d("UID Received:: %s", uid)
        analytics = Firebase.analytics
    }

    fun getProfileViewModel(): ProfileViewModel {
        return viewModelDelegate.value
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_user_profile, container, false)

        // Looks up a view the layout must contain and fails with its resource name otherwise
        fun <T : View> findRequiredView(parent: View, id: Int): T =
                ViewBindings.findChildViewById<T>(parent, id)
                        ?: throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // Each lookup throws at inflation if the layout lacks the id, so renaming or dropping a
        // view fails here rather than at first use.
        val blockedByLabel = findRequiredView<TextView>(view, R.id.blocked_by_label)
        val blockedByUserLayout = findRequiredView<LinearLayout>(view, R.id.blocked_by_user_layout)
        val closedBoxesLayout = findRequiredView<ConstraintLayout>(view, R.id.closed_boxes_layout)
        val editBtn = findRequiredView<Button>(view, R.id.edit_btn)
        val followBtn = findRequiredView<Button>(view, R.id.follow_btn)
        val followingBtn = findRequiredView<Button>(view, R.id.following_btn)
        val linearLayout = findRequiredView<LinearLayout>(view, R.id.linear_layout)
        val noBoxesLayout = findRequiredView<LinearLayout>(view, R.id.no_boxes_layout)
        val openBoxLayout = findRequiredView<ConstraintLayout>(view, R.id.open_box_layout)
        val optInNotifications = findRequiredView<ImageButton>(view, R.id.opt_in_notifications)
        val pendingBtn = findRequiredView<Button>(view, R.id.pending_btn)
        val privateProfileLayout = findRequiredView<LinearLayout>(view, R.id.private_profile_layout)
        // The nested lookups below search only inside this included item, not the whole layout.
        val profileBoxItem = findRequiredView<View>(view, R.id.profile_box_item)
        val gifLayout = findRequiredView<ConstraintLayout>(profileBoxItem, R.id.gif_layout)
        val itemBoxCloseTime = findRequiredView<TextView>(profileBoxItem, R.id.item_box_close_time)
        val itemBoxName = findRequiredView<TextView>(profileBoxItem, R.id.item_box_name)
        val itemGif = findRequiredView<ImageView>(profileBoxItem, R.id.item_gif)
        // Requires the included item's root to be a CardView, otherwise a ClassCastException is
        // thrown. The card is passed twice, as root and as card.
        val boxCard = profileBoxItem as CardView
        val boxItemBinding = ProfileBoxItemBinding(boxCard, gifLayout, itemBoxCloseTime, itemBoxName, itemGif, boxCard)
        val profileButtonLayout = findRequiredView<ConstraintLayout>(view, R.id.profile_button_layout)
        val toolbar = findRequiredView<MaterialToolbar>(view, R.id.toolbar_user_profile)
        val unblockBtn = findRequiredView<Button>(view, R.id.unblock_btn)
        val userProfileAvatar = findRequiredView<CircleImageView>(view, R.id.user_profile_avatar)
        val userProfileAvatarLayout = findRequiredView<ConstraintLayout>(view, R.id.user_profile_avatar_layout)
        val userProfileAvatarPlaceholder = findRequiredView<TextView>(view, R.id.user_profile_avatar_placeholder)
        val userProfileBio = findRequiredView<TextView>(view, R.id.user_profile_bio)
        val userProfileBoxesList = findRequiredView<RecyclerView>(view, R.id.user_profile_boxes_list)
        val userProfileButton = findRequiredView<RelativeLayout>(view, R.id.user_profile_button)
        val userProfileClosedBoxesLabel = findRequiredView<TextView>(view, R.id.user_profile_closed_boxes_label)
        val userProfileFollowersCount = findRequiredView<TextView>(view, R.id.user_profile_followers_count)
        val userProfileFollowersSection = findRequiredView<LinearLayout>(view, R.id.user_profile_followers_section)
        val userProfileFollowingCount = findRequiredView<TextView>(view, R.id.user_profile_following_count)
        val userProfileFollowingSection = findRequiredView<LinearLayout>(view, R.id.user_profile_following_section)
        val userProfileOpenBoxLabel = findRequiredView<TextView>(view, R.id.user_profile_open_box_label)
        val userProfileScrollview = findRequiredView<NestedScrollView>(view, R.id.user_profile_scrollview)
        val userProfileWebsite = findRequiredView<TextView>(view, R.id.user_profile_website)
        // Arguments are positional and must follow UserProfileBinding's constructor order. The
        // cast requires the layout root to be a LinearLayout.
        binding = UserProfileBinding(
                view as LinearLayout,
                blockedByLabel,
                blockedByUserLayout,
                closedBoxesLayout,
                editBtn,
                followBtn,
                followingBtn,
                linearLayout,
                noBoxesLayout,
                openBoxLayout,
                optInNotifications,
                pendingBtn,
                privateProfileLayout,
                boxItemBinding,
                profileButtonLayout,
                toolbar,
                unblockBtn,
                userProfileAvatar,
                userProfileAvatarLayout,
                userProfileAvatarPlaceholder,
                userProfileBio,
                userProfileBoxesList,
                userProfileButton,
                userProfileClosedBoxesLabel,
                userProfileFollowersCount,
                userProfileFollowersSection,
                userProfileFollowingCount,
                userProfileFollowingSection,
                userProfileOpenBoxLabel,
                userProfileScrollview,
                userProfileWebsite
        )
        val root = binding!!.root
        // Window insets are handled by the shared ScreenDispatcher listener, not locally.
        ViewCompat.setOnApplyWindowInsetsListener(root, ScreenDispatcher.INSET_WINDOW)
        // This is the same toolbar view found above. The number passed to ProfileClickListener
        // selects its action, as with the section clicks in onViewCreated.
        root.findViewById<MaterialToolbar>(R.id.toolbar_user_profile)
                .setNavigationOnClickListener(ProfileClickListener(this, 2))
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the old view tree while the fragment itself may stay alive on the
        // back stack. Async callbacks check for this null.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replays cached state when the view is rebuilt, for example on return from the back
        // stack, so the screen is filled before observers deliver.
        if (user != null) {
            updateUI(user!!)
        }

        if (followerCount != null) {
            binding!!.followersCount.text = AppUtils.formatCount(followerCount!!)
        }
        if (followingCount != null) {
            binding!!.followingCount.text = AppUtils.formatCount(followingCount!!)
        }
        if (box != null) {
            updateOpenBoxUI(box!!)
        }
        // Only toggles visibility here. The adapter is rebuilt below over the same list.
        if (boxes.size > 0) {
            binding!!.noBoxesLayout.visibility = View.GONE
            binding!!.closedBoxesLayout.visibility = View.VISIBLE
        }
        // Each observer index selects which profile update it performs
        getProfileViewModel().OptInLiveData(uid!!, currentUser?.uid!!).observe(viewLifecycleOwner, UserProfileObserver(this, 0))
        getProfileViewModel().followStatus.observe(viewLifecycleOwner, UserProfileObserver(this, 1))
        getProfileViewModel().blockedForYou.observe(viewLifecycleOwner, UserProfileObserver(this, 2))
        getProfileViewModel().UserProfileLiveData(uid!!).observe(viewLifecycleOwner, UserProfileObserver(this, 3))
        getProfileViewModel().isLoading.observe(viewLifecycleOwner, UserProfileObserver(this, 4))
        getProfileViewModel().boxes.observe(viewLifecycleOwner, UserProfileObserver(this, 5))
        getProfileViewModel().followingBoxes.observe(viewLifecycleOwner, UserProfileObserver(this, 6))
        getProfileViewModel().box.observe(viewLifecycleOwner, UserProfileObserver(this, 7))
        binding!!.followersSection.setOnClickListener(ProfileClickListener(this, 0))
        binding!!.followingSection.setOnClickListener(ProfileClickListener(this, 1))
        // Wraps this.boxes directly rather than a copy.
        boxAdapter = BoxAdapter(boxes, this)
        linearLayoutManager = LinearLayoutManager(requireActivity())

        // RecyclerView Spacing
        val recyclerView: RecyclerView = binding!!.boxesList
        val resources = recyclerView.resources
        // getDimension returns pixels as a float, and toInt truncates; for example, 12.75 becomes
        // 12.
        val spacingBetweenItems = resources.getDimension(R.dimen.card_spacing).toInt()
        recyclerView.addItemDecoration(BottomSpacingDecoration(spacingBetweenItems))
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = boxAdapter
        // Tells RecyclerView that adapter changes never alter its own size, which lets it skip
        // relayout of the parent.
        recyclerView.setHasFixedSize(true)
        // Container Scroll Listener
        binding!!.scrollview.setOnScrollChangeListener(ProfileMenuListener(this, 0))
    }

    /**
     * Lazily creates the two count streams and attaches observers 8 and 9. hasActiveObservers
     * counts only observers whose owner is at least STARTED. After the view is destroyed, the old
     * observers are removed, so the next call attaches fresh ones to the new view.
     */
    fun observeData() {
        if (boxesLiveData == null) boxesLiveData = getProfileViewModel().FollowersCountLiveData(uid!!)
        if (closedBoxesLiveData == null) closedBoxesLiveData = getProfileViewModel().FollowingCountLiveData(uid!!)
        if (!boxesLiveData!!.hasActiveObservers()) {
            boxesLiveData!!.observe(viewLifecycleOwner, UserProfileObserver(this, 8))
        }
        if (!closedBoxesLiveData!!.hasActiveObservers()) {
            closedBoxesLiveData!!.observe(viewLifecycleOwner, UserProfileObserver(this, 9))
        }
    }

    /**
     * Does nothing until user has been loaded. Otherwise it reads the server time offset once and
     * hands a new list and counter to ServerTimeOffsetListener, which continues the load with the
     * ViewModel.
     */
    fun loadInitialBoxes() {
        if (user != null) {
            val viewModel = getProfileViewModel()
            // Throws if no user is signed in.
            val currentUserId = currentUser?.uid!!
            val host = user!!
            val context = requireActivity()
            Timber.d("Loading initial boxes for profile")
            val loadedBoxes = ArrayList<Box>()
            AppUtils.serverTimeOffsetRef.addListenerForSingleValueEvent(
                    ServerTimeOffsetListener(host, viewModel, loadedBoxes, context, currentUserId, MutableCounter()))
        }
    }

    override fun onHostSelected(userId: String) {
        // Opens another instance of this screen, passing the chosen host's id under the key "uid".
        NavHostFragment.findNavController(this).navigate(R.id.action_global_userProfileFragment, bundleOf("uid" to userId))
    }

    override fun onWhitelistChanged(box: Box, open: Boolean?) {
        // null and true both open the box screen, and only false opens the pin screen. For
        // example, onWhitelistChanged(box, false) navigates to action_global_pinFragment.
        when (open) {
            null, true -> {
                NavHostFragment.findNavController(this).navigate(
                        R.id.action_global_boxFragment, boxArguments(box), null
                )
            }
            else -> {
                NavHostFragment.findNavController(this).navigate(
                        R.id.action_global_pinFragment, boxArguments(box), null
                )
            }
        }
    }

    // Puts the box into navigation arguments the way generated navigation directions do
    private fun boxArguments(box: Box?): Bundle {
        val bundle = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
            bundle.putParcelable("box", box as Parcelable?)
        } else {
            if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                throw UnsupportedOperationException(
                        Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            bundle.putSerializable("box", box as Serializable?)
        }
        return bundle
    }

    fun setupMenu() {
        // Clearing before inflating keeps repeated calls from stacking duplicate items.
        binding!!.toolbar.menu.clear()
        binding!!.toolbar.inflateMenu(R.menu.menu_user_profile)
        // Exactly one of block or unblock remains. Only BLOCKED_BY_YOU keeps unblock, and any
        // other status, including no value yet, keeps block.
        if (getProfileViewModel().followStatus.value ==
                ProfileViewModel.FollowStatus.BLOCKED_BY_YOU) {
            binding!!.toolbar.menu.removeItem(R.id.action_block_user)
        } else {
            binding!!.toolbar.menu.removeItem(R.id.action_unblock_user)
        }
        binding!!.toolbar.setOnMenuItemClickListener(ProfileMenuListener(this, 1))
    }

    // Unfollow Dialog
    fun showUnfollowDialog(userId: String?) {
        // Anonymous users get the guest dialog instead. A null currentUser falls through to the
        // normal confirmation.
        if (currentUser != null && currentUser!!.isAnonymous) {
            showGuestDialog()
            return
        }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.unfollow_dialog_title)
        // The target userId goes to ConfirmClickListener unchecked and may be null.
        builder.setPositiveButton(R.string.label_yes, ConfirmClickListener(this, userId))
                .setNegativeButton(R.string.label_no, DialogOptionListener.PROFILE_DISMISS)
        builder.create().show()
    }

    // Guest Dialog
    fun showGuestDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.profile_guest_msg)
        builder.setNeutralButton(R.string.label_ok, FragmentDialogClickListener.userProfile)
        builder.create().show()
    }

    fun updateUI(user: User) {
        Timber.d("updateUI called")
        // Make Profile Private
        if (user.settings.containsKey("privacy") && user.settings["privacy"] == true) {
            isPrivate = true
            Timber.d("Setting profile to private")
        }
        binding!!.toolbar.title = user.username
        if (user.avatar.isNullOrEmpty()) {
            binding!!.avatarImage.visibility = View.GONE
            // With no avatar, user.theme must be non-null or this throws.
            binding!!.avatarPlaceholder.background.setTint(
                    AppUtils.colorForCode(requireActivity(), user.theme!!))
            // Uses Locale.ENGLISH so the initial doesn't change with the device locale. A null
            // lc_username gives empty text, but an empty one throws in substring.
            val placeholder = user.lc_username?.substring(0, 1)?.uppercase(Locale.ENGLISH)
            binding!!.avatarPlaceholder.text = placeholder
            binding!!.avatarPlaceholder.visibility = View.VISIBLE
        } else {
            binding!!.avatarPlaceholder.visibility = View.GONE
            binding!!.avatarImage.visibility = View.VISIBLE
            // Skips the image load when the fragment is no longer attached to an activity.
            activity?.let {
                Glide.with(it).load(user.avatar).dontAnimate()
                        .into(binding!!.avatarImage)
            }
        }
        // Bio and website are filled only on the viewer's own profile.
        if (uid == currentUser?.uid) {
            updateBioAndWebsite()
        }
    }

    /**
     * Fills the single open-box card. With no gif_id, a fallback GIF loads directly. Otherwise
     * GPHCore looks the id up first: on error the fallback loads, and on success the image is
     * built from the id itself, so the response body is not used.
     */
    fun updateOpenBoxUI(box: Box) {
        Timber.d("updateOpenBoxUI called")
        binding!!.profileBoxItem.boxName.text = box.name
        binding!!.profileBoxItem.boxClose.visibility = View.VISIBLE
        binding!!.profileBoxItem.boxClose.text = box.expiration_status
        if (box.gif_id.isNullOrEmpty()) {
            activity?.let {
                Glide.with(it).load("https://cdn.example/white_noise.gif")
                        .diskCacheStrategy(DiskCacheStrategy.DATA).into(binding!!.profileBoxItem.boxGif)
            }
        } else {
            // The callback runs after the request finishes, possibly after the view is destroyed,
            // hence the binding checks inside.
            GPHCore.gifById(box.gif_id!!) { _: MediaResponse?, e: Throwable? ->
                if (e != null) {
                    activity?.let {
                        // The view may be gone by the time the request completes
                        val profileBinding = binding ?: return@let
                        Glide.with(it).load("https://cdn.example/white_noise.gif")
                                .diskCacheStrategy(DiskCacheStrategy.DATA).into(profileBinding.profileBoxItem.boxGif)
                    }
                } else {
                    activity?.let {
                        // The view may be gone by the time the request completes
                        val profileBinding = binding ?: return@let
                        Glide.with(it).load("https://media.giphy.com/media/" + box.gif_id!! + "/giphy.gif").centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(profileBinding.profileBoxItem.boxGif)
                    }
                }
            }
        }
        // The open box is shown and the empty state hidden without waiting for the GIF request.
        binding!!.openBoxLayout.visibility = View.VISIBLE
        binding!!.noBoxesLayout.visibility = View.GONE
        // The click listener captures this box, so each call replaces it with the latest one.
        binding!!.profileBoxItem.boxCard.setOnClickListener(OpenBoxClickListener(box, this))
    }

    companion object {
        const val ZERO = 0
    }

    /** UserProfileObserver's branch number for each FollowStatus, by ordinal. */
    object ProfileStateSwitchMap {
        /**
         * Indexed by FollowStatus.ordinal, so reordering or inserting enum constants changes which
         * branch each status gets.
         */
        @JvmField val followStatusMap = intArrayOf(2, 3, 4, 5, 1, 6)
    }
    /**
     * The icon reflects isOptedIn, with null treated as false. The button is made visible only
     * when following and is never hidden here.
     */
    fun updateNotificationIcon() {
        if (isOptedIn == true) {
            binding!!.optInNotifications.background = requireActivity().getDrawable(R.drawable.bell_solid_black_32dp)
        } else {
            binding!!.optInNotifications.background = requireActivity().getDrawable(R.drawable.bell_outline_black_32dp)
        }
        if (isFollowing) {
            binding!!.optInNotifications.visibility = View.VISIBLE
        }
    }
    /**
     * Reads the user field, not updateUI's parameter, so the field must already hold the profile
     * being shown.
     */
    fun updateBioAndWebsite() {
        if (user?.bio.isNullOrEmpty()) {
            binding!!.userProfileBio.visibility = View.GONE
        } else {
            binding!!.userProfileBio.visibility = View.VISIBLE
            binding!!.userProfileBio.text = user?.bio
        }

        if (user?.website.isNullOrEmpty()) {
            binding!!.userProfileWebsite.visibility = View.GONE
        } else {
            val cleanWebsite = user?.website!!.replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)".toRegex(), "")
            binding!!.userProfileWebsite.visibility = View.VISIBLE
            binding!!.userProfileWebsite.text = cleanWebsite
            // ProfileClickListener index 3 is attached only when a website is present.
            binding!!.userProfileWebsite.setOnClickListener(ProfileClickListener(this, 3))
        }
    }
}
