/*
 * Shows one box and its song requests for either the box's host or a guest. onCreate reads the box
 * from the navigation arguments, records the viewer and keeps a user listener until onDestroy.
 * onCreateView builds the binding, and onViewCreated draws the box through showBox, attaches the
 * request list and subscribes to the view model's LiveData. showBox must run before the host/guest
 * branch in onViewCreated, because it is what sets isHost. Row actions come back through the
 * adapter and dialog interfaces: votes run as database transactions, and playlist changes are HTTP
 * calls whose results are written back to the database.
 */
package com.callefen.android.box

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings

import app.box.listeners.FragmentDialogListener.BOX as BlockCancelListener
import app.box.listeners.BoxClickListener
import app.box.listeners.BoxFragmentArgs
import app.box.listeners.BoxFragmentListener
import app.box.listeners.BoxFragmentObserver
import app.box.listeners.BoxRenameClickListener as CustomSongClickListener
import app.box.listeners.ProfileDialogListener.BOX as DeleteCancelListener
import app.box.listeners.BoxRequestClickListener as DialogOptionListener
import app.box.listeners.InsetsPaddingListener
import boxui.NewRequestsListener
import app.box.listeners.NoOpBoxObserver.INSTANCE as NoOpBoxObserver
import app.box.listeners.NoticeSubmitListener.INSTANCE as NoticeCompleteListener
import app.box.listeners.NoticeDialogFragment
import app.box.listeners.ValueObserver.intervalObserver as PassiveObserver
import app.box.listeners.RequestResultCallback.markPlayedCallback as PlayedCompleteListener
import app.box.listeners.PlaylistErrorRunnable
import app.box.listeners.PlaylistFailureRunnable
import app.box.listeners.RequestAdapter
import app.box.listeners.RequestDialogFragment
import app.box.listeners.DialogOptionListener.BOX_REQUEST as UnblockCancelListener
import app.box.listeners.UserActionClickListener
import app.box.listeners.GuestNameListener as UserValueListener
import callbacks.ReviewCompleteListener
import runnables.SpotifyProfileRunnable
import ui.binding.ActivityMainBinding as FragmentBoxBinding
import app.transport.dispatch.CompositeCallback as GuestMenuClickListener
import app.settings.ui.SpotifyAuthFragment
import app.backend.AppUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.giphy.sdk.core.GPHCore
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.callefen.android.models.Box
import com.callefen.android.models.Request
import com.callefen.android.models.SpotifyPlaylist.Snapshot
import com.callefen.android.models.SpotifyProfile.SpotifyProfile
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationResponse

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Request as HttpRequest

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

import java.io.IOException
import java.io.Serializable

/**
 * Serves as its own listener for request rows, the notice dialog and the request dialog. So the
 * adapter, the dialogs and the scroll logic all read and change the same fields: requestList, box,
 * binding and the paging flags.
 */
class BoxFragment : Fragment(), RequestAdapter.RequestActionListener, NoticeDialogFragment.OnNoticeListener,
        RequestDialogFragment.RequestListener {
    /**
     * Signed-in user taken once in onCreate. Many later paths force-unwrap its uid, so they assume
     * onCreate did not pop back to home for a missing user.
     */
    @JvmField var currentUser: FirebaseUser? = null
    /**
     * No shown line reads or writes this flag; paging state is kept in loading and previousTotal.
     */
    @JvmField var isLoading = false
    /**
     * Created once in setupRequestList and kept across view recreation, so rows survive while the
     * fragment lives. It is re-attached to each new RecyclerView.
     */
    @JvmField var requestAdapter: RequestAdapter? = null
    /**
     * Set to true in showBox when the box host equals the current uid. No shown line resets it to
     * false.
     */
    var isHost = false
    /**
     * Cancelled in onStop; no shown line starts it.
     */
    @JvmField var countDownTimer: CountDownTimer? = null
    /**
     * The pending fade-out of the box info text, kept so onDestroyView can cancel it before the
     * binding is cleared.
     */
    @JvmField var infoAnimator: ViewPropertyAnimator? = null
    /**
     * Item count at the last page load, compared with the adapter's count to tell when a requested
     * page has arrived.
     */
    @JvmField var previousTotal = 0
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view. Async callbacks that touch views check it first.
     */
    @JvmField var binding: FragmentBoxBinding? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Re-created on every setupRequestList call; the scroll listener reads the RecyclerView's own
     * layout manager rather than this field.
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The box from the navigation arguments. It stays the same object for the fragment's life even
     * when the view model reports newer box data.
     */
    @JvmField var box: Box? = null
    val args: BoxFragmentArgs by navArgs()
    /**
     * Scoped to this fragment, so box-specific LiveData is dropped when the fragment is destroyed.
     * appViewModel is shared with the activity.
     */
    val viewModel: BoxViewModel by viewModels()
    val boxViewModel get() = viewModel
    val appViewModel: AppRepository by activityViewModels()
    /**
     * The same list instance is handed to the adapter. Votes change its items in place and paging
     * reads its last element, so it must not be replaced.
     */
    @JvmField var requestList = ArrayList<Request>()
    /**
     * Paging starts once the first visible row is within this many rows of the end of the list.
     */
    var visibleThreshold = 5
    /**
     * True while a page load is in flight, and from the start until the first items arrive; the
     * scroll listener won't start another load while it is set.
     */
    @JvmField var loading = true
    /**
     * Kept so onDestroy can remove exactly the listener that onCreate added to the user's node.
     */
    private var userValueListener: UserValueListener? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once here; the rest of the fragment relies on this snapshot and does not watch for
        // later sign-in changes.
        currentUser = FirebaseAuth.getInstance().currentUser

        firebaseAnalytics = Firebase.analytics

        box = args.box
        // pin holds the box's url, which shareBoxUrl later shares as the box link; boxId keys the
        // database paths used for notices and paging.
        viewModel.pin.value = box?.url
        viewModel.boxId.value = box?.id

        Timber.d("boxId Received: ${box?.id}")

        val uid = currentUser?.uid
        // The listener stays on the user's node until onDestroy, so it keeps updating the view
        // model while the fragment is on the back stack.
        if (uid != null) {
            val listener = UserValueListener(viewModel)
            userValueListener = listener
            AppUtils.usersRef.child(uid).addValueEventListener(listener)
        }
        // Both a user and a box are needed. When either is missing, execution falls through to
        // popBackStack and the fragment is left for the home screen.
        if (currentUser != null && box != null) {
            viewModel.updateBoxLink(box!!, false)
            // Adds the current user under the box's viewers node. viewModel.ViewerCountLiveData
            // later reports the viewer count from there.
            AppUtils.viewersRef.child(box?.id!!).child(currentUser?.uid!!).setValue(true)
            val bundle = Bundle()
            bundle.putString("box_loaded_box_id", box?.id!!)
            bundle.putString("box_loaded_user_id", currentUser?.uid!!)
            firebaseAnalytics.logEvent("box_loaded", bundle)
            // Called on every box load; showRateDialog itself decides from stored counters whether
            // to ask for a review.
            showRateDialog()
            // Returning here skips the pop back to home, which runs only when the user or the box
            // is missing.
            return
        }
        NavHostFragment.findNavController(this).popBackStack(R.id.homeFragment, false)
    }

    /**
     * Builds the binding by hand. Each required child is looked up in turn, and the first one that
     * is missing ends the run block, leaving id set to that view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Timber.d("onCreateView called")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_box, container, false)
        var id = R.id.box_appBarLayout
        // The labelled run block lets each failed lookup leave with return@missing and reach the
        // throw below, with id still naming the view that failed.
        run missing@{
            val boxAppBarLayout = ViewBindings.findChildViewById<AppBarLayout>(view, id) ?: return@missing
            id = R.id.box_banned_layout
            val boxBannedLayout = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_buttons_layout
            val boxButtonsLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            id = R.id.box_expiration_time
            val boxExpirationTime = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_gif
            val boxGif = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@missing
            id = R.id.box_host_name
            val boxHostName = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_host_status
            val boxHostStatus = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_host_time_away
            val boxHostTimeAway = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_info
            val boxInfo = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_interval_label
            val boxIntervalLabel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_new_requests_btn
            val boxNewRequestsBtn = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_no_requests_layout
            val boxNoRequestsLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            id = R.id.box_notice_label
            val boxNoticeLabel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_notice_layout
            val boxNoticeLayout = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@missing
            id = R.id.box_pause_imageView
            val boxPauseImageView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@missing
            id = R.id.box_pause_message
            val boxPauseMessage = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_paused_layout
            val boxPausedLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            id = R.id.box_request_count_label
            val boxRequestCountLabel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_request_list
            val boxRequestList = ViewBindings.findChildViewById<RecyclerView>(view, id) ?: return@missing
            id = R.id.box_requests_count_layout
            val boxRequestsCountLayout = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@missing
            id = R.id.box_swipe_container
            val boxSwipeContainer = ViewBindings.findChildViewById<SwipeRefreshLayout>(view, id) ?: return@missing
            id = R.id.box_toggle_btn
            val boxToggleBtn = ViewBindings.findChildViewById<MaterialButtonToggleGroup>(view, id) ?: return@missing
            id = R.id.box_toolbar
            val boxToolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, id) ?: return@missing
            id = R.id.box_toolbar_title
            val boxToolbarTitle = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.box_user_count_label
            val boxUserCountLabel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.constraintLayout
            val constraintLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            // The root view itself is the coordinator, so a layout whose root is another type
            // would fail this cast instead of falling through to the throw.
            val coordinatorLayout = view as CoordinatorLayout
            id = R.id.guest_fab_btn
            val guestFabBtn = ViewBindings.findChildViewById<FloatingActionButton>(view, id) ?: return@missing
            id = R.id.guest_fab_layout
            val guestFabLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            id = R.id.host_fab_btn
            val hostFabBtn = ViewBindings.findChildViewById<FloatingActionButton>(view, id) ?: return@missing
            id = R.id.host_fab_layout
            val hostFabLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            id = R.id.host_request_fab
            val hostRequestFab = ViewBindings.findChildViewById<FloatingActionButton>(view, id) ?: return@missing
            id = R.id.hot_button
            val hotButton = ViewBindings.findChildViewById<Button>(view, id) ?: return@missing
            id = R.id.imageView7
            val imageView7 = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@missing
            id = R.id.loading_progressbar
            val loadingProgressbar = ViewBindings.findChildViewById<ProgressBar>(view, id) ?: return@missing
            id = R.id.menu_1_label
            val menu1Label = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.menu_2_label
            val menu2Label = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.menu_3_label
            val menu3Label = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.menu_4_label
            val menu4Label = ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.new_button
            val newButton = ViewBindings.findChildViewById<Button>(view, id) ?: return@missing
            id = R.id.notice_fab
            val noticeFab = ViewBindings.findChildViewById<FloatingActionButton>(view, id) ?: return@missing
            id = R.id.paused_info_button
            val pausedInfoButton = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@missing
            id = R.id.playlist_fab
            val playlistFab = ViewBindings.findChildViewById<FloatingActionButton>(view, id) ?: return@missing
            id = R.id.remove_notice
            val removeNotice = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@missing
            id = R.id.share_fab
            val shareFab = ViewBindings.findChildViewById<FloatingActionButton>(view, id) ?: return@missing
            binding = FragmentBoxBinding(coordinatorLayout, boxAppBarLayout, boxBannedLayout, boxButtonsLayout,
                    boxExpirationTime, boxGif, boxHostName, boxHostStatus, boxHostTimeAway, boxInfo,
                    boxIntervalLabel, boxNewRequestsBtn, boxNoRequestsLayout, boxNoticeLabel, boxNoticeLayout,
                    boxPauseImageView, boxPauseMessage, boxPausedLayout, boxRequestCountLabel, boxRequestList,
                    boxRequestsCountLayout, boxSwipeContainer, boxToggleBtn, boxToolbar, boxToolbarTitle,
                    boxUserCountLabel, constraintLayout, coordinatorLayout, guestFabBtn, guestFabLayout,
                    hostFabBtn, hostFabLayout, hostRequestFab, hotButton, imageView7, loadingProgressbar,
                    menu1Label, menu2Label, menu3Label, menu4Label, newButton, noticeFab, pausedInfoButton,
                    playlistFab, removeNotice, shareFab)
            // InsetsPaddingListener is given this fragment and handles the window insets of the
            // root view.
            coordinatorLayout.setOnApplyWindowInsetsListener(InsetsPaddingListener(this))
            // Returning here means the throw below runs only when a lookup failed.
            return coordinatorLayout
        }
        // Turns the id of the first missing view into its resource name, so the exception says
        // which view was absent.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the pending 5-second info fade before binding is cleared, because its end callback
        // reads binding.
        infoAnimator?.cancel()
        // Recycles the rows, so each row's request listener is removed.
        binding?.boxRequestList?.adapter = null
        // Dropped so the fragment holds no views while it sits on the back stack; a later
        // onCreateView builds a new binding.
        binding = null
    }

    override fun onDestroy() {
        // Removes the user listener added in onCreate. A null uid or a null listener means none
        // was added, so nothing is removed.
        val uid = currentUser?.uid
        val listener = userValueListener
        if (uid != null && listener != null) {
            AppUtils.usersRef.child(uid).removeEventListener(listener)
        }
        userValueListener = null
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        Timber.d("OnStop called")
        // Stops the timer whenever the fragment is no longer visible; nothing in onStart or
        // onResume restarts it.
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume called")
        // Records which box is open in the same preferences file used for the recent boxes and the
        // review counters.
        val editor = requireActivity().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE).edit()
        // With a null box, putString(null) clears the stored id rather than storing a value.
        editor.putString("open_box_id", box?.id)
        // commit writes synchronously, so the id is on disk before the fragment finishes resuming.
        editor.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("onViewCreated called")

        // BoxFragmentObserver is given this fragment and a number; each LiveData below is given a
        // different number.
        viewModel.currentUser.observe(viewLifecycleOwner, BoxFragmentObserver(this, 0))

        // showBox runs first because it sets isHost, which the host/guest choice of observers
        // below depends on.
        val box = this.box
        if (box != null) {
            showBox(box)
            // Passes this.box rather than the local copy; both refer to the same box here.
            setupRequestList(this.box!!)
        }

        //Set color scheme for the refresh spinner
        binding!!.boxSwipeContainer.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))

        // The same BoxFragmentListener type serves the swipe refresh here and the host toolbar
        // menu in showBox, told apart by the number.
        binding!!.boxSwipeContainer.setOnRefreshListener(BoxFragmentListener(this, 0))
        // Each view gets its own BoxClickListener instance carrying this fragment and a different
        // number.
        binding!!.hotButton.setOnClickListener(BoxClickListener(this, 5))
        binding!!.newButton.setOnClickListener(BoxClickListener(this, 6))
        binding!!.pausedInfoButton.setOnClickListener(BoxClickListener(this, 7))
        binding!!.hostFabBtn.setOnClickListener(BoxClickListener(this, 8))
        binding!!.hostRequestFab.setOnClickListener(BoxClickListener(this, 9))
        binding!!.guestFabBtn.setOnClickListener(BoxClickListener(this, 10))
        binding!!.noticeFab.setOnClickListener(BoxClickListener(this, 11))
        binding!!.doneFab.setOnClickListener(BoxClickListener(this, 12))
        binding!!.playlistFab.setOnClickListener(BoxClickListener(this, 0))
        binding!!.boxNewRequestsBtn.setOnClickListener(BoxClickListener(this, 1))
        binding!!.removeNotice.setOnClickListener(BoxClickListener(this, 2))
        binding!!.boxGif.setOnClickListener(BoxClickListener(this, 3))
        binding!!.boxToolbar.setNavigationOnClickListener(BoxClickListener(this, 4))

        // Observers added with viewLifecycleOwner are removed when the view is destroyed and added
        // again on the next onViewCreated.
        appViewModel.userIdLive.observe(viewLifecycleOwner, BoxFragmentObserver(this, 1))
        // Requires a signed-in user; the uid is force-unwrapped.
        viewModel.BoxLiveData(requireActivity(), currentUser?.uid!!)
                .observe(viewLifecycleOwner, BoxFragmentObserver(this, 2))
        viewModel.isNotified.observe(viewLifecycleOwner, BoxFragmentObserver(this, 3))
        // Guests watch whether the host has blocked them. The host instead loads the list of
        // blocked ids and then observes the blockedUsers result.
        if (!isHost) {
            viewModel.BlockedUserLiveData(this.box?.host!!, currentUser?.uid!!)
                    .observe(viewLifecycleOwner, BoxFragmentObserver(this, 4))
        } else {
            // Observed with a no-op observer; the subscription itself keeps the LiveData active,
            // and its data is read through viewModel.blockedUsers.
            viewModel.BlockedUserIdsLiveData(this.box?.host!!).observe(viewLifecycleOwner, NoOpBoxObserver)
            viewModel.blockedUsers.observe(viewLifecycleOwner, BoxFragmentObserver(this, 5))
        }
        viewModel.ViewerCountLiveData().observe(viewLifecycleOwner, BoxFragmentObserver(this, 6))
        viewModel.hotRequests.observe(viewLifecycleOwner, BoxFragmentObserver(this, 7))
        viewModel.moreRequests.observe(viewLifecycleOwner, BoxFragmentObserver(this, 8))
        // The no-op observer keeps the new-request query active; its results reach the fragment
        // through newRequestCount and newRequestId, which are observed below.
        viewModel.NewRequestsLiveData().observe(viewLifecycleOwner, NoOpBoxObserver)
        viewModel.newRequestCount.observe(viewLifecycleOwner, BoxFragmentObserver(this, 9))
        viewModel.newRequestId.observe(viewLifecycleOwner, BoxFragmentObserver(this, 10))
        viewModel.lastRequestId.observe(viewLifecycleOwner, BoxFragmentObserver(this, 11))
        viewModel.sortType.observe(viewLifecycleOwner, BoxFragmentObserver(this, 12))
        // Observed only so that it stays active; PassiveObserver is given no reference to this
        // fragment.
        viewModel.RequestIntervalLiveData(currentUser?.uid!!).observe(viewLifecycleOwner, PassiveObserver)
        viewModel.BoxNotificationsLiveData(this.box?.host!!, currentUser?.uid!!)
                .observe(viewLifecycleOwner, NoOpBoxObserver)
    }

    /**
     * Fills the header, chooses the host or guest toolbar, records the box as recently opened for
     * guests, and sets the FAB and banner layout for the box's state (closed, paused or open).
     * Guests of a box whose whitelisted flag is false are sent to the pin screen, and the rest of
     * the method does not run.
     */
    fun showBox(box: Box) {
        binding!!.boxToolbarTitle.text = box.name
        // Selected so a title too long for the toolbar can scroll as a marquee.
        binding!!.boxToolbarTitle.isSelected = true
        binding!!.boxHostName.text = box.host_name
        // A box with no GIF id shows a fixed fallback GIF, which Glide caches as source data on
        // disk.
        if (box.gif_id.isNullOrEmpty()) {
            val activity = activity
            if (activity != null) {
                Glide.with(activity).load("https://media-host.example/white_noise.gif")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(binding!!.boxGif)
            }
        } else {
            // The GIPHY lookup only checks that the id resolves. On success the image is loaded
            // from the GIPHY media address built from the id, and on error the fallback GIF is
            // used.
            GPHCore.gifById(box.gif_id!!) { _, e ->
                val activity = activity
                // The callback can arrive after the view was destroyed or the fragment detached,
                // so both the activity and the binding are checked before loading.
                if (activity != null && binding != null) {
                    if (e != null) {
                        Glide.with(activity).load("https://media-host.example/white_noise.gif")
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(binding!!.boxGif)
                    } else {
                        Glide.with(activity).load("https://media.giphy.com/media/${box.gif_id!!}/giphy.gif")
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(binding!!.boxGif)
                    }
                }
            }
        }
        // A null expiration_status is treated as a closed box. The same test below hides the guest
        // FAB and the paused banner.
        if (box.expiration_status == null) {
            binding!!.boxExpirationTime.text = resources.getString(R.string.box_closed_label)
        } else {
            binding!!.boxExpirationTime.text = box.expiration_status
        }
        binding!!.boxExpirationTime.visibility = View.VISIBLE

        //Show the box info for a few seconds, then fade it out
        if (!box.info.isNullOrEmpty()) {
            val info = binding!!.boxInfo
            info.text = box.info
            info.alpha = 1f
            info.visibility = View.VISIBLE
            // Keeps the info visible for 5000 ms, then fades it to transparent over 1000 ms. The
            // info is therefore gone 6 s after showBox unless the animator is cancelled.
            infoAnimator = binding!!.boxInfo.animate().alpha(0f).setStartDelay(5000L).setDuration(1000L)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator?) {
                            // Detaching the listeners on cancel keeps the end callback, which
                            // dereferences binding, from acting on a view that is being torn down.
                            animation?.removeAllListeners()
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            // GONE rather than just transparent, so the faded text no longer takes
                            // space in the layout.
                            binding!!.boxInfo.visibility = View.GONE
                        }
                    })
        }

        Timber.d("host: ${box.host}, current user: ${currentUser?.uid}")
        // A box whose host is the current uid is shown in host mode; every other viewer is a
        // guest.
        if (box.host == currentUser?.uid) {
            isHost = true
        }
        // Cleared first so that calling showBox again does not inflate a second menu on top of the
        // first.
        binding!!.boxToolbar.menu.clear()
        if (isHost) {
            binding!!.boxToolbar.inflateMenu(R.menu.menu_box_host)
            binding!!.boxToolbar.setOnMenuItemClickListener(BoxFragmentListener(this, 1))
            // A null adapter, as on the first showBox call from onViewCreated before
            // setupRequestList, skips this update.
            requestAdapter?.playlistEnabled = box.playlist_enabled
        } else {
            //Guests of a non-whitelisted box have to enter the pin first
            if (this.box?.whitelisted == false) {
                val pinBox = this.box!!
                // popUpTo home with inclusive false removes every screen above home, including
                // this one, so back from the pin screen returns to home.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build()
                val controller = NavHostFragment.findNavController(this)
                val bundle = Bundle()
                // Boxes go in the bundle as Parcelable when Box implements it, otherwise as
                // Serializable. If Box implements neither, the navigation cannot carry it and an
                // exception is thrown.
                if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
                    bundle.putParcelable("box", pinBox as Parcelable)
                } else {
                    if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                        throw UnsupportedOperationException(Box::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum.")
                    }
                    bundle.putSerializable("box", pinBox as Serializable)
                }
                controller.navigate(R.id.action_global_pinFragment, bundle, navOptions)
                // Stops here, so the toolbar menu, the notice and the FAB layout are not set up
                // for a guest sent to the pin screen.
                return
            }

            //Keep the three most recently opened boxes, newest first
            val sharedPreferences = requireActivity().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            // Recent boxes are stored as a JSON array of whole Box objects, not just ids.
            val recentBoxes = sharedPreferences.getString("recent_box_ids", null)
            val listType = object : TypeToken<ArrayList<Box>>() {}.type
            if (recentBoxes != null) {
                val list: ArrayList<Box> = Gson().fromJson(recentBoxes, listType)
                var index = -1
                var found = false
                // The loop does not stop at the first match, so if the stored list ever held the
                // box twice, index ends on the last copy.
                for ((i, recent) in list.withIndex()) {
                    if (recent.id == this.box?.id) {
                        found = true
                        index = i
                    }
                }
                // Worked example: stored [A, B, C], opening D removes C and prepends D to give [D,
                // A, B]. Opening B instead moves it to the front: [B, A, C].
                if (!found) {
                    // Only one entry is dropped before the new box is prepended, so a stored list
                    // of exactly three stays at three.
                    if (list.size < 3) {
                        list.add(0, this.box!!)
                    } else {
                        list.removeAt(list.size - 1)
                        list.add(0, this.box!!)
                    }
                } else {
                    list.removeAt(index)
                    list.add(0, this.box!!)
                }
                val editor = sharedPreferences.edit()
                editor.putString("recent_box_ids", Gson().toJson(list))
                editor.commit()
            } else {
                val list = arrayListOf(this.box!!)
                val editor = sharedPreferences.edit()
                editor.putString("recent_box_ids", Gson().toJson(list))
                editor.commit()
            }
            binding!!.boxToolbar.inflateMenu(R.menu.menu_box_guest)
            // A null playlist_enabled counts as disabled, so the guest's view-playlist menu item
            // is hidden.
            if (box.playlist_enabled != true) {
                binding!!.boxToolbar.menu.findItem(R.id.action_view_playlist).isVisible = false
            }
            // GuestMenuClickListener is given the box and this fragment and handles the guest
            // toolbar menu.
            binding!!.boxToolbar.setOnMenuItemClickListener(GuestMenuClickListener(box, this))
        }

        if (box.show_notice == true) {
            binding!!.boxNoticeLabel.text = box.notice_message
            binding!!.boxNoticeLayout.visibility = View.VISIBLE
            // Selected so a long notice can scroll as a marquee inside its label.
            binding!!.boxNoticeLabel.isSelected = true
        } else {
            binding!!.boxNoticeLayout.visibility = View.GONE
            // Puts placeholder text back when the notice is hidden, so stale text does not
            // reappear if the layout is shown again.
            binding!!.boxNoticeLabel.text = resources.getString(R.string.dots_text)
        }

        // Three FAB layouts: closed (null expiration_status) hides the guest FAB and the paused
        // banner; paused shows the banner; open resets the list margin.
        if (box.expiration_status == null) {
            binding!!.guestFabLayout.visibility = View.GONE
            binding!!.boxPausedLayout.visibility = View.GONE
            if (isHost) {
                binding!!.hostFabLayout.visibility = View.VISIBLE
            }
        } else if (this.box?.paused == true) {
            binding!!.boxPausedLayout.visibility = View.VISIBLE
            binding!!.guestFabLayout.visibility = View.GONE
            if (isHost) {
                binding!!.hostFabLayout.visibility = View.VISIBLE
                binding!!.pausedInfoButton.visibility = View.GONE
            }
            // While paused, the list's bottom margin is set to 192, in pixels as setMargins takes
            // them, so that the paused banner does not cover the end of the list.
            val params = binding!!.boxSwipeContainer.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, 192)
            binding!!.boxSwipeContainer.layoutParams = params
        } else {
            // The margin is reset to 0 because showBox can run again after the box leaves the
            // paused state.
            val params = binding!!.boxSwipeContainer.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            binding!!.boxSwipeContainer.layoutParams = params
            binding!!.boxPausedLayout.visibility = View.GONE
            if (!isHost) {
                binding!!.guestFabLayout.visibility = View.VISIBLE
            } else {
                binding!!.hostFabLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Collapse the FAB menu
     * */
    fun collapseFabMenu() {
        // Undoes the expanded FAB menu. The main host FAB is rotated back and shows its add icon
        // again, the four mini FABs and their labels are hidden, and the overlay stops taking
        // touches.
        val interpolator = OvershootInterpolator()
        ViewCompat.animate(binding!!.hostFabBtn)
                .rotation(-90f)
                .withLayer()
                .setDuration(300L)
                .setInterpolator(interpolator)
                .start()

        val fabLayout = binding!!.hostFabLayout
        // The background becomes transparent and the layout unclickable, so touches outside the
        // collapsed menu reach the list beneath.
        fabLayout.setBackgroundColor(requireActivity().getColor(R.color.transparent))
        binding!!.hostFabLayout.isClickable = false
        binding!!.noticeFab.hide()
        binding!!.doneFab.hide()
        binding!!.hostRequestFab.hide()
        binding!!.playlistFab.hide()
        // INVISIBLE rather than GONE keeps each label's space, so the positions of the mini FABs
        // do not change.
        binding!!.menu1Label.visibility = View.INVISIBLE
        binding!!.menu2Label.visibility = View.INVISIBLE
        binding!!.menu3Label.visibility = View.INVISIBLE
        binding!!.menu4Label.visibility = View.INVISIBLE
        binding!!.hostFabBtn.setImageResource(R.drawable.ic_add_white_24dp)

        // The tint is set back to the primary colour as part of returning the FAB to its collapsed
        // look.
        binding!!.hostFabBtn.backgroundTintList = ColorStateList.valueOf(requireActivity().getColor(R.color.colorPrimary))
    }

    //Share the box url
    fun shareBoxUrl() {
        Timber.d("Box Share URL: ${viewModel.pin.value}")
        // pin comes from the box's url, set in onCreate. A null or empty url shows the no-internet
        // toast and nothing is shared.
        if (viewModel.pin.value.isNullOrEmpty()) {
            Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
        } else {
            val bundle = Bundle()
            bundle.putString("share_box_url_box_id", box?.id!!)
            firebaseAnalytics.logEvent("share_box_url", bundle)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, viewModel.pin.value)
            sendIntent.type = "text/plain"
            // A chooser with a null title lets the user pick the app that receives the plain-text
            // link.
            startActivity(Intent.createChooser(sendIntent, null))
        }
    }

    fun openSpotifyPlaylist() {
        // The address is built from the host's Spotify id, held in the view model, and from the
        // box's playlist id.
        val url = "https://open.spotify.com/user/${viewModel.hostUser.value?.spotify_id}/playlist/${box?.playlist_id}"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    fun setupRequestList(box: Box) {
        // A null closed flag is passed to the adapter as not closed.
        val closed = if (box.closed != null) box.closed!! else false
        // The adapter is created only once. A recreated view reuses it, together with its rows and
        // requestList, instead of building a new one.
        if (requestAdapter == null) {
            requestAdapter = RequestAdapter(requestList, this, box.playlist_enabled, this.box?.host!!, closed)
        }

        if (requestAdapter != null) {
            // A new layout manager is made each time, because a layout manager cannot be shared
            // between RecyclerView instances.
            linearLayoutManager = LinearLayoutManager(requireActivity())
            val recyclerView = binding!!.boxRequestList
            // setHasFixedSize tells the RecyclerView that adapter changes will not alter its own
            // size, so it can skip a full relayout on item updates.
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = requestAdapter
            recyclerView.layoutManager = linearLayoutManager
            // A new scroll listener is added on each call. Because each view gets a new
            // RecyclerView, one listener is attached per view.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                //Load the next page of new requests when the end of the list comes near
                override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                    // Paging runs only for the new-requests sort; the hot sort is loaded without
                    // this listener.
                    if (viewModel.sortType.value != BoxViewModel.SortType.HOT) {
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        val visibleItemCount = manager.childCount
                        val totalItemCount = manager.itemCount
                        val firstVisibleItem = manager.findFirstVisibleItemPosition()
                        // The first check after a page arrives clears loading and records the new
                        // count. Until the count grows past previousTotal, no further load can
                        // start.
                        if (loading && totalItemCount > previousTotal) {
                            loading = false
                            previousTotal = totalItemCount
                        }
                        // Worked example: 20 items, 8 visible, first visible at 7. 20 - 8 = 12 <=
                        // 7 + 5 = 12, so the next page is fetched.
                        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                            // The oldest key shown so far marks where the next page ends.
                            val lastRequestId = requestList[requestList.size - 1].request_id!!
                            val context = requireContext()
                            val uid = currentUser?.uid!!
                            Timber.d("Loading more new requests")
                            val newRequests = ArrayList<Request>()
                            val boxId = viewModel.boxId.value!!
                            val counter = Ref.IntRef()
                            // endAt is inclusive, so the 21 entries include lastRequestId itself,
                            // leaving at most 20 that are older. NewRequestsListener gets the view
                            // model, a fresh list and a counter for this one read.
                            AppUtils.requestListsRef.child(boxId).orderByKey().endAt(lastRequestId).limitToLast(21)
                                    .addListenerForSingleValueEvent(
                                            NewRequestsListener(viewModel, newRequests, counter, context, uid))
                            // Set right after the read is issued, so further scroll events do not
                            // start the same page again before it arrives.
                            loading = true
                        }
                    }
                }

                override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                    // Scrolling down (positive dy) hides both main FABs so they don't cover rows.
                    // Any other dy, including 0, shows them again.
                    if (dy > 0) {
                        binding!!.guestFabBtn.hide()
                        binding!!.hostFabBtn.hide()
                    } else {
                        binding!!.guestFabBtn.show()
                        binding!!.hostFabBtn.show()
                    }
                }
            })
        }
    }

    /**
     * Adds a track to the box's Spotify playlist with the host's Spotify token. On success it
     * stores the playlist's new snapshot id on the box and marks the request accepted. A failed
     * response opens the Spotify sign-in dialog.
     */
    override fun addToPlaylist(requestId: String, trackId: String, position: Int) {
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            // Uses the host's user record from the view model and force-unwraps it, so the host
            // user must have loaded.
            val user = viewModel.hostUser.value!!
            val url = "${app.backend.AppUtils.SPOTIFY_API_URL}/v1/users/${user.spotify_id}/playlists/${box!!.playlist_id}/tracks"
            // The body is a JSON object whose uris array holds the single track URI built from
            // trackId.
            val jsonBody = JSONObject().put("uris", JSONArray().put("spotify:track:$trackId")).toString()
            val client = OkHttpClient()
            try {
                val body = RequestBody.create(AppUtils.JSON_MEDIA_TYPE, jsonBody)
                Timber.d("JSON: $jsonBody")
                val authHeader = "Bearer ${user.spotify_token}"
                Timber.d("Header: Bearer <redacted>")
                val request = HttpRequest.Builder()
                        .header("Authorization", authHeader)
                        .header("Content-Type", "application/json")
                        .url(url)
                        .method("POST", body)
                        .build()
                // enqueue runs the callbacks on an OkHttp worker thread, so all UI work below is
                // posted back with runOnUiThread.
                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // Any non-2xx code is taken to need a new Spotify login, so the sign-in
                        // dialog is shown.
                        if (!response.isSuccessful) {
                            Timber.d("Failed to add to playlist. ${response.code}")
                            response.close()
                            val activity = activity
                            if (activity != null) {
                                // The activity is captured before posting, so a fragment detached
                                // in the meantime does not stop the dialog from using it.
                                activity.runOnUiThread { SpotifyAuthFragment().show(activity.supportFragmentManager, "Spotify Auth") }
                            }
                        } else {
                            Timber.d("Add to playlist response code: ${response.code}, response msg: ${response.message}")
                            // string() reads the whole body and closes it, so no separate close is
                            // needed on this path.
                            val responseBody = response.body?.string()
                            Timber.d("response body: $responseBody")
                            val snapshot: Snapshot = Gson().fromJson(responseBody, Snapshot::class.java)
                            Timber.d("playlist snapshot: ${snapshot.snapshotId}")
                            val snapshotId = snapshot.snapshotId
                            val map = HashMap<String, Any>()
                            map["snapshot_id"] = snapshotId
                            // Stores the playlist's current snapshot id on the box node.
                            AppUtils.boxesRef.child(box?.id!!).updateChildren(map)
                            val accepted = HashMap<String, Any>()
                            accepted["accepted"] = true
                            // updateChildren sets only the accepted field and leaves the rest of
                            // the request unchanged.
                            AppUtils.requestsRef.child(requestId).updateChildren(accepted)
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        val activity = activity
                        if (activity != null) {
                            // The last argument is 0 here and 1 in removeFromPlaylist;
                            // PlaylistFailureRunnable receives it with the activity and the
                            // exception.
                            activity.runOnUiThread(PlaylistFailureRunnable(activity, e, 0))
                        }
                    }
                })
            } catch (e: Exception) {
                val activity = activity
                if (activity != null) {
                    activity.runOnUiThread(PlaylistErrorRunnable(activity, e, 0))
                }
            }
        } else Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
    }

    /**
     * A request with a url is created straight away. One without a url first needs the user to
     * confirm it as a custom song, and the dialog's continue button passes the same values on.
     */
    override fun onRequest(title: String, isSong: Boolean, url: String?) {
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            if (url != null) {
                viewModel.createRequest(title, url, isSong, currentUser?.uid!!) { request: Request? ->
                    if (request != null) {
                        val bundle = Bundle()
                        bundle.putString("song_requested_box_id", box?.id!!)
                        firebaseAnalytics.logEvent("song_requested", bundle)
                        // The callback may run after the fragment detached, so the activity is
                        // checked instead of calling requireActivity.
                        val activity: Activity? = activity
                        if (activity != null) {
                            val sharedPreferences = activity.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
                            // The counter goes up before showRateDialog reads it. A count going
                            // from 1 to 2 is therefore the first request that can bring up the
                            // review prompt.
                            val requestCount = sharedPreferences.getInt("songs_requested_count", 0)
                            val editor = sharedPreferences.edit()
                            editor.putInt("songs_requested_count", requestCount + 1)
                            editor.commit()
                            showRateDialog()
                        }
                    }
                }
            } else {
                // The url passed on to the continue button is always null on this path.
                AlertDialog.Builder(requireActivity())
                        .setTitle(resources.getString(R.string.box_custom_song_dialog_title))
                        .setMessage(resources.getString(R.string.box_custom_song_dialog_msg))
                        .setPositiveButton(R.string.label_continue, CustomSongClickListener(this, title, isSong, url))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
        } else Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
    }

    /**
     * While the box has no played_notification setting, a dialog lets the host send or skip a
     * notification. Both buttons get a DialogOptionListener with the request and the played state,
     * told apart by a number.
     */
    override fun onPlayedClicked(position: Int, requestId: String, played: Boolean) {
        if (box?.played_notification == null) {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(R.string.box_played_notification_dialog_title)
            builder.setMessage(R.string.box_played_notification_dialog_message)
            builder.setPositiveButton(R.string.box_played_notification_send,
                    DialogOptionListener(this, requestId, played, 0))
                    .setNegativeButton(R.string.box_played_notification_dont_send,
                            DialogOptionListener(this, requestId, played, 1))
            // Not cancelable, so the dialog can only be closed with one of its two buttons.
            builder.setCancelable(false)
            // create() returns a dialog that is not used; show() builds and shows its own.
            builder.create()
            builder.show()
        } else markRequestPlayed(requestId, played)
    }

    /**
     * Removes a track from the box's Spotify playlist, mirroring addToPlaylist. It sends DELETE
     * with the same JSON body, stores the new snapshot id and then deletes the request's accepted
     * field.
     */
    override fun removeFromPlaylist(requestId: String, trackId: String, position: Int) {
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            val user = viewModel.hostUser.value!!
            val url = "${app.backend.AppUtils.SPOTIFY_API_URL}/v1/users/${user.spotify_id}/playlists/${box!!.playlist_id}/tracks"
            val jsonBody = JSONObject().put("uris", JSONArray().put("spotify:track:$trackId")).toString()
            val client = OkHttpClient()
            try {
                val body = RequestBody.create(AppUtils.JSON_MEDIA_TYPE, jsonBody)
                Timber.d("JSON: $jsonBody")
                val authHeader = "Bearer ${user.spotify_token}"
                Timber.d("Header: Bearer <redacted>")
                // The DELETE carries a JSON body naming the track to remove.
                val request = HttpRequest.Builder()
                        .header("Authorization", authHeader)
                        .header("Content-Type", "application/json")
                        .url(url)
                        .method("DELETE", body)
                        .build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // As in addToPlaylist, any non-2xx code opens the Spotify sign-in dialog
                        // on the UI thread.
                        if (!response.isSuccessful) {
                            Timber.d("Failed to add to playlist. ${response.code}")
                            response.close()
                            val activity = activity
                            if (activity != null) {
                                activity.runOnUiThread {
                                    SpotifyAuthFragment().show(activity.supportFragmentManager, "Spotify Auth")
                                }
                            }
                        } else {
                            val gson = Gson()
                            Timber.d("Remove from playlist response code: ${response.code}, response msg: ${response.message}")
                            val responseBody = response.body?.string()
                            Timber.d("response body: $responseBody")
                            val snapshot: Snapshot = gson.fromJson(responseBody, Snapshot::class.java)
                            Timber.d("playlist snapshot: ${snapshot.snapshotId}")
                            val snapshotId = snapshot.snapshotId
                            val map = HashMap<String, Any>()
                            map["snapshot_id"] = snapshotId
                            AppUtils.boxesRef.child(box?.id!!).updateChildren(map)
                            // Removing the child deletes the accepted field, the opposite of
                            // addToPlaylist setting it to true.
                            AppUtils.requestsRef.child(requestId).child("accepted").removeValue()
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        val activity = activity
                        if (activity != null) {
                            activity.runOnUiThread(PlaylistFailureRunnable(activity, e, 1))
                        }
                    }
                })
            } catch (e: Exception) {
                val activity = activity
                if (activity != null) {
                    activity.runOnUiThread(PlaylistErrorRunnable(activity, e, 1))
                }
            }
        } else Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only asks for confirmation; the deletion itself is done by UserActionClickListener, which
     * gets the request id and the number 1.
     */
    override fun deleteRequest(requestId: String) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.request_delete_title)
        builder.setMessage(R.string.request_delete_msg)
        builder.setPositiveButton(R.string.delete_label, UserActionClickListener(this, requestId, 1))
                .setNegativeButton(R.string.cancel_label, DeleteCancelListener)
        // Not cancelable, so the user must pick delete or cancel explicitly.
        builder.setCancelable(false)
        builder.create()
        builder.show()
    }

    fun markRequestPlayed(requestId: String, played: Boolean?) {
        // Writes the played flag under the request. Firebase treats a null value as deleting the
        // field, so a null played removes it.
        AppUtils.requestsRef.child(requestId).child("played").setValue(played)
                .addOnCompleteListener(PlayedCompleteListener)
    }

    /**
     * Toggles the current user's upvote. The row is updated at once for a cleared downvote, then
     * again after the transaction reports which state it wrote.
     */
    override fun upvote(position: Int) {
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            // An out-of-range position means the list changed under the row, so the user is asked
            // to refresh and the row is redrawn.
            if (position >= 0 && position < requestList.size) {
                val request = requestList[position]
                // The downvote highlight is cleared locally before the transaction, because an
                // upvote always removes the user's downvote.
                if (requestList[position].user_downvoted == true) {
                    requestList[position].user_downvoted = false
                    requestAdapter?.notifyItemChanged(position)
                }

                // doTransaction can run more than once, first against locally cached data and
                // again whenever the server value differs. The vote flag chosen inside it is
                // therefore rewritten on every run, and the last run decides what onComplete
                // applies to the request. A null snapshot
                // is returned unchanged, so the transaction retries once the server value arrives.
                AppUtils.requestsRef.child(request.request_id!!).runTransaction(object : Transaction.Handler {
                    // doTransaction runs on a database thread while onComplete runs on the main
                    // thread, so the result is volatile so that onComplete sees the value from the
                    // last run.
                    @Volatile var upvotedResult: Boolean? = null

                    override fun doTransaction(currentData: MutableData): Transaction.Result {
                        // A null value is what the local cache gives before the server data
                        // arrives; returning it unchanged lets the server value drive a retry.
                        val updated = currentData.getValue(Request::class.java)
                                ?: return Transaction.success(currentData)
                        // Worked example for a repeat upvote: score 10 with the user already in
                        // upvotes gives score 9, the user removed and a result of false.
                        if (updated.upvotes != null && updated.upvotes!!.containsKey(currentUser?.uid!!)) {
                            //Upvoting again takes the upvote back
                            updated.score = updated.score!! - 1L
                            updated.upvotes!!.remove(currentUser?.uid!!)
                            upvotedResult = false
                        } else if (updated.upvotes == null) {
                            val map = HashMap<String, Boolean>()
                            map[currentUser?.uid!!] = true
                            updated.score = updated.score!! + 1L
                            updated.upvotes = map
                            upvotedResult = true
                            if (updated.downvotes != null && updated.downvotes!!.containsKey(currentUser?.uid!!)) {
                                updated.downvotes!!.remove(currentUser?.uid!!)
                                updated.score = updated.score!! + 1L
                            }
                        } else {
                            // Same as the previous branch, except the user is added to the
                            // existing map.
                            updated.score = updated.score!! + 1L
                            updated.upvotes!![currentUser?.uid!!] = true
                            upvotedResult = true
                            if (updated.downvotes != null && updated.downvotes!!.containsKey(currentUser?.uid!!)) {
                                updated.downvotes!!.remove(currentUser?.uid!!)
                                updated.score = updated.score!! + 1L
                            }
                        }
                        // Both counts are taken after the change, so the hot score reflects this
                        // vote.
                        val upvoteCount = if (updated.upvotes != null) updated.upvotes!!.size.toLong() else 0L
                        val downvoteCount = if (updated.downvotes != null) updated.downvotes!!.size.toLong() else 0L
                        val hotScore = AppUtils.computeHotScore(upvoteCount, downvoteCount, updated.create_time as Long)
                        updated.hot_score = hotScore
                        // The score list entry is the hot score with the request id appended, e.g.
                        // a hot score 42 and id abc give the string 42abc. This write is separate
                        // from the transaction and runs on every doTransaction attempt.
                        AppUtils.scoreListsRef.child(box?.id!!).child(request.request_id!!)
                                .setValue("$hotScore${request.request_id}")
                        // Writing the changed request back is what commits the new score, vote
                        // maps and hot_score together.
                        currentData.value = updated
                        return Transaction.success(currentData)
                    }

                    // Error and success both end with the row redrawn. The result from the last
                    // doTransaction run, when there was one, sets the user's vote flags.
                    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                        if (error == null) {
                            Timber.d("UpVote has been registered")
                            val bundle = Bundle()
                            bundle.putString("upvote_request_box_id", box?.id!!)
                            firebaseAnalytics.logEvent("upvote_request", bundle)
                        } else {
                            Timber.d("UpVote not registered")
                        }
                        val result = upvotedResult
                        if (result != null) {
                            // An upvote, or its removal, always leaves the user with no downvote,
                            // so user_downvoted is set to false.
                            request.user_upvoted = result
                            request.user_downvoted = false
                        }
                        requestAdapter?.notifyItemChanged(position)
                    }
                })
            } else {
                Toast.makeText(requireActivity(), R.string.refresh_list, Toast.LENGTH_SHORT).show()
                // Redrawing the row undoes the pressed look of the vote button.
                requestAdapter?.notifyItemChanged(position)
            }
        } else {
            Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
            requestAdapter?.notifyItemChanged(position) //Reset the upvote button
        }
    }

    /**
     * Mirror of upvote for downvotes: the local upvote highlight is cleared first, a transaction
     * toggles the downvote and the hot score is recomputed.
     */
    override fun downvote(position: Int) {
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            if (position >= 0 && position < requestList.size) {
                val request = requestList[position]
                // A downvote always removes the user's upvote, so the row's upvote highlight is
                // cleared before the server answers.
                if (requestList[position].user_upvoted == true) {
                    requestList[position].user_upvoted = false
                    requestAdapter?.notifyItemChanged(position)
                }

                AppUtils.requestsRef.child(request.request_id!!).runTransaction(object : Transaction.Handler {
                    // Volatile for the same reason as in upvote: it is written on a database
                    // thread and read on the main thread.
                    @Volatile var downvotedResult: Boolean? = null

                    override fun doTransaction(currentData: MutableData): Transaction.Result {
                        // Null current data is returned unchanged, so the transaction retries once
                        // the server value is known.
                        val updated = currentData.getValue(Request::class.java)
                                ?: return Transaction.success(currentData)
                        // Worked example for a repeat downvote: score 10 with the user already in
                        // downvotes becomes 11, and the result is false.
                        if (updated.downvotes != null && updated.downvotes!!.containsKey(currentUser?.uid!!)) {
                            //Downvoting again takes the downvote back
                            updated.score = updated.score!! + 1L
                            updated.downvotes!!.remove(currentUser?.uid!!)
                            downvotedResult = false
                        } else if (updated.downvotes == null) {
                            val map = HashMap<String, Boolean>()
                            map[currentUser?.uid!!] = true
                            updated.score = updated.score!! - 1L
                            updated.downvotes = map
                            downvotedResult = true
                            if (updated.upvotes != null && updated.upvotes!!.containsKey(currentUser?.uid!!)) {
                                updated.upvotes!!.remove(currentUser?.uid!!)
                                updated.score = updated.score!! - 1L
                            }
                        } else {
                            // Adds the user to the existing downvotes map, with the same score
                            // changes as the branch above.
                            updated.score = updated.score!! - 1L
                            updated.downvotes!![currentUser?.uid!!] = true
                            downvotedResult = true
                            if (updated.upvotes != null && updated.upvotes!!.containsKey(currentUser?.uid!!)) {
                                updated.upvotes!!.remove(currentUser?.uid!!)
                                updated.score = updated.score!! - 1L
                            }
                        }
                        val upvoteCount = if (updated.upvotes != null) updated.upvotes!!.size.toLong() else 0L
                        val downvoteCount = if (updated.downvotes != null) updated.downvotes!!.size.toLong() else 0L
                        // Uses the counts after the change, like upvote. create_time must hold a
                        // Long, or the cast throws.
                        val hotScore = AppUtils.computeHotScore(upvoteCount, downvoteCount, updated.create_time as Long)
                        updated.hot_score = hotScore
                        // Separate write to the score list, repeated on each doTransaction run, in
                        // the same string form as upvote.
                        AppUtils.scoreListsRef.child(box?.id!!).child(request.request_id!!)
                                .setValue("$hotScore${request.request_id}")
                        currentData.value = updated
                        return Transaction.success(currentData)
                    }

                    // Like upvote's onComplete, the row is redrawn in every case, and the vote
                    // flags are set only when doTransaction produced a result.
                    override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                        if (error == null) {
                            Timber.d("Downvote has been registered")
                            val bundle = Bundle()
                            bundle.putString("downvote_request_box_id", box?.id!!)
                            firebaseAnalytics.logEvent("downvote_request", bundle)
                        } else {
                            Timber.d("Downvote not registered")
                        }
                        val result = downvotedResult
                        if (result != null) {
                            // Setting a downvote state always clears user_upvoted, matching the
                            // server change.
                            request.user_downvoted = result
                            request.user_upvoted = false
                        }
                        requestAdapter?.notifyItemChanged(position)
                    }
                })
            } else {
                Toast.makeText(requireActivity(), R.string.refresh_list, Toast.LENGTH_SHORT).show()
                requestAdapter?.notifyItemChanged(position)
            }
        } else {
            Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
            requestAdapter?.notifyItemChanged(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any code other than OK are only logged, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            //Result of the Spotify login
            if (requestCode == 1337) {
                // data is force-unwrapped, so an OK result is expected to carry the auth response
                // intent.
                val authResponse = AuthorizationClient.getResponse(resultCode, data!!)
                when (authResponse.type) {
                    // A token is used at once to fetch the Spotify profile of the account that
                    // signed in.
                    AuthorizationResponse.Type.TOKEN -> {
                        val token = authResponse.accessToken
                        Timber.d("Spotify token received")
                        val client = OkHttpClient()
                        try {
                            val request = HttpRequest.Builder()
                                    .addHeader("Authorization", "Bearer $token")
                                    .url("${app.backend.AppUtils.SPOTIFY_API_URL}/v1/me")
                                    .build()
                            // Runs on an OkHttp worker thread; the profile and token are passed to
                            // the UI thread only after the response is parsed.
                            client.newCall(request).enqueue(object : Callback {
                                override fun onResponse(call: Call, response: Response) {
                                    // On a non-2xx code the user gets a failure toast, and the
                                    // body is closed before the exception is thrown.
                                    if (!response.isSuccessful) {
                                        val activity = activity
                                        if (activity != null) {
                                            activity.runOnUiThread {
                                                Toast.makeText(activity, R.string.settings_spotify_login_failed,
                                                        Toast.LENGTH_LONG).show()
                                            }
                                        }
                                        response.close()
                                        throw IOException("Unexpected code $response")
                                    }
                                    // The body is force-unwrapped and parsed into SpotifyProfile
                                    // with Gson.
                                    val profile: SpotifyProfile =
                                            Gson().fromJson(response.body!!.string(), SpotifyProfile::class.java)
                                    Timber.d("Name: ${profile.displayName}")
                                    Timber.d("Profile Id: ${profile.id}")
                                    val activity = activity
                                    if (activity != null) {
                                        // SpotifyProfileRunnable gets the activity, this fragment,
                                        // the token and the profile, and runs on the UI thread.
                                        activity.runOnUiThread(SpotifyProfileRunnable(activity, this@BoxFragment, token, profile))
                                    }
                                }

                                override fun onFailure(call: Call, e: IOException) {
                                    e.printStackTrace()
                                    val activity = activity
                                    if (activity != null) {
                                        activity.runOnUiThread {
                                            Toast.makeText(activity, R.string.settings_spotify_login_failed,
                                                    Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            // Catches errors raised while building or enqueueing the profile
                            // request; network errors go to onFailure instead.
                            Toast.makeText(requireActivity(), R.string.settings_spotify_login_failed,
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                    // An auth error and any other response type both show the same failure toast;
                    // the other types also log the error.
                    AuthorizationResponse.Type.ERROR -> {
                        Toast.makeText(requireActivity(), R.string.settings_spotify_login_failed,
                                Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(requireActivity(), R.string.settings_spotify_login_failed,
                                Toast.LENGTH_SHORT).show()
                        Timber.d("Weird error: ${authResponse.error}")
                    }
                }
            }
        } else {
            Timber.d("Result code not ok - $resultCode")
        }
    }

    /**
     * Publishes a notice on the box node. The visible notice comes back through the box LiveData
     * observed in onViewCreated, not from this call.
     */
    override fun onNoticeSet(msg: String) {
        if (AppUtils.isNetworkAvailable(requireActivity())) {
            val map = HashMap<String, Any>()
            map["notice_message"] = msg
            // The notice time is a server timestamp placeholder, so the database fills in its own
            // clock rather than the device's.
            map["notice_time"] = ServerValue.TIMESTAMP
            map["show_notice"] = true
            // The message, time and show flag go in one updateChildren call, so they are written
            // together.
            AppUtils.boxesRef.child(viewModel.boxId.value!!).updateChildren(map)
                    .addOnCompleteListener(NoticeCompleteListener)
        } else Toast.makeText(requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
    }

    override fun openUserProfile(uid: String?) {
        // A null uid is passed into the bundle unchanged; the profile screen receives whatever
        // value came in.
        val navController = NavHostFragment.findNavController(this)
        val bundle = Bundle()
        bundle.putString("uid", uid)
        navController.navigate(R.id.action_global_userProfileFragment, bundle, null)
    }

    override fun unblockUser(uid: String) {
        // Confirmation only; the unblock itself is done by UserActionClickListener with the uid
        // and the number 2. Unlike the block dialog, this one can be dismissed.
        AlertDialog.Builder(requireActivity())
                .setTitle(resources.getString(R.string.profile_unblock_user_label))
                .setMessage(resources.getString(R.string.profile_unblock_msg))
                .setPositiveButton(resources.getString(R.string.profile_unblock_label),
                        UserActionClickListener(this, uid, 2))
                .setNegativeButton(resources.getString(R.string.cancel_label), UnblockCancelListener)
                .show()
    }

    override fun blockUser(uid: String) {
        // Not cancelable, so the user must choose block or cancel. Blocking is done by
        // UserActionClickListener with the uid and the number 0.
        AlertDialog.Builder(requireActivity())
                .setTitle(resources.getString(R.string.profile_block_user_title))
                .setMessage(resources.getString(R.string.profile_block_user_msg))
                .setPositiveButton(resources.getString(R.string.block_label), UserActionClickListener(this, uid, 0))
                .setCancelable(false)
                .setNegativeButton(resources.getString(R.string.cancel_label), BlockCancelListener)
                .show()
    }

    //Ask for a review once the user has created or requested enough
    fun showRateDialog() {
        // Called from onCreate and after each successful request.
        Timber.d("Show rate dialog")
        val sharedPreferences = requireActivity().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
        val boxesCreated = sharedPreferences.getInt("boxes_created_count", 0)
        val songsRequested = sharedPreferences.getInt("songs_requested_count", 0)
        // Asks only if the prompt has not been marked as shown and either counter is above 1. For
        // example, 0 boxes and 2 requests passes, while 1 and 1 does not.
        if (!sharedPreferences.getBoolean("review_prompt_shown", false) && (boxesCreated > 1 || songsRequested > 1)) {
            val manager = ReviewManagerFactory.create(requireActivity())
            // requestReviewFlow only obtains a review request; ReviewCompleteListener gets the
            // preferences, the manager and this fragment to act on the result.
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener(ReviewCompleteListener(sharedPreferences, manager, this))
        }
    }
}
