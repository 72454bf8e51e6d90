/*
 * Builds the signed-in user's account screen. onCreate reads the current Firebase user and the
 * profile passed as a navigation argument. onCreateView inflates the binding and sets up the
 * toolbar, and onViewCreated shows the profile, observes two view-model LiveData streams keyed by
 * the user's uid, and wires the labels' clicks. Clicks and LiveData updates go to shared listener
 * and observer classes, each given this fragment plus an integer that selects the action. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.callefen.android.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.Glide
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import com.callefen.android.models.User

import app.backend.AppUtils
import app.callbacks.CallbackDispatcher
import app.profile.listeners.ProfileFragmentArgs
import app.profile.listeners.UserSettingsClickListener
import app.profile.listeners.UserSettingsObserver

import com.google.firebase.auth.FirebaseUser

import databinding.FragmentUserSettingsBinding as AuthBinding

import java.util.Locale

class UserSettingsFragment : Fragment() {

    companion object {
        const val DEFAULT_POSITION = 0
        const val y = 0
        const val INITIAL_STATE = 0
    }

    private var _binding: AuthBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    val binding get() = _binding!!

    private val viewModel by viewModels<ProfileViewModel>()

    private val navArgs by navArgs<ProfileFragmentArgs>()

    @JvmField var firebaseUser: FirebaseUser? = null
    @JvmField var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // currentUser is null when nobody is signed in, and the uid lookups with !! in
        // onViewCreated would then throw.
        firebaseUser = FirebaseAuth.getInstance().currentUser
        user = navArgs.profile
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AuthBinding.inflate(inflater, container, false)
        val rootView: View = binding.root

        // apply the system bar insets to the root view
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v: View, windowInsets: WindowInsetsCompat ->
            v.updatePadding(top = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
            // Returning CONSUMED stops the insets from reaching child views, so only the root gets
            // the top padding.
            WindowInsetsCompat.CONSUMED
        }

        // setup the view components
        rootView.findViewById<MaterialToolbar>(R.id.toolbar_account).apply {
            // The navigation icon uses the same listener class as the labels below, with selector
            // 0.
            setNavigationOnClickListener(UserSettingsClickListener(this@UserSettingsFragment, 0))
            inflateMenu(R.menu.menu_user_settings)
            setOnMenuItemClickListener(CallbackDispatcher(this@UserSettingsFragment))
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be freed while the fragment
        // instance itself stays alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bind the user details
        user?.let { bindUser(it) }

        // live data
        viewModel.FollowRequestsCountLiveData(firebaseUser?.uid!!)
            .observe(viewLifecycleOwner, UserSettingsObserver(this@UserSettingsFragment, 0))

        // Both observers are tied to viewLifecycleOwner, so they stop with the view, just as the
        // binding does.
        viewModel.UserProfileLiveData(firebaseUser?.uid!!)
            .observe(viewLifecycleOwner, UserSettingsObserver(this@UserSettingsFragment, 1))

        binding.viewProfileLayout.setOnClickListener(UserSettingsClickListener(this@UserSettingsFragment, 1))
        binding.notificationsLabel.setOnClickListener(UserSettingsClickListener(this@UserSettingsFragment, 2))
        binding.settingsLabel.setOnClickListener(UserSettingsClickListener(this@UserSettingsFragment, 5))

        binding.followsLabel.setOnClickListener(UserSettingsClickListener(this@UserSettingsFragment, 3))
        binding.followersLabel.setOnClickListener(UserSettingsClickListener(this@UserSettingsFragment, 4))
    }

    /**
     * Shows either the loaded avatar image or a tinted one-letter placeholder, hiding the other.
     * It needs the view to exist because it goes through binding.
     */
    fun bindUser(user: User) {
        binding.usernameLabel.text = user.username
        if (user.avatar.isNullOrEmpty()) {
            binding.avatar.visibility = View.GONE
            // theme must be non-null here or the !! throws.
            binding.avatarPlaceholder.background.setTint(AppUtils.colorForCode(requireActivity(), user.theme!!))
            // Takes the first character and uppercases it, so "alice" gives "A".
            binding.avatarPlaceholder.text = user.lc_username?.substring(DEFAULT_POSITION, 1)?.uppercase(Locale.getDefault())
            binding.avatarPlaceholder.visibility = View.VISIBLE
        } else {
            binding.avatarPlaceholder.visibility = View.GONE
            // When the fragment has no activity, the avatar stays hidden with no image loaded.
            activity?.let {
                Glide.with(it)
                    .load(user.avatar)
                    .into(binding.avatar)
                binding.avatar.visibility = View.VISIBLE
            }
        }
    }
}
