/*
 * Runs the screen where the signed-in user edits their profile. It builds its view binding by hand
 * from the inflated layout, wires the toolbar and field listeners, and observes profile data and
 * username availability through two view models. Changing the avatar is a chain of steps:
 * permission request 101 opens an image picker under request 1991. That result starts a square
 * crop, and the crop result is loaded by Glide into a ProfileBitmapTarget; uploadAvatar writes a
 * storage path to the user's avatar child. The binding exists only between onCreateView and
 * onDestroyView, and firebaseUser must be set in onCreate before onViewCreated reads its uid.
 */
package com.callefen.android.profile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.callefen.android.R
import com.callefen.android.auth.AuthViewModel
import com.callefen.android.models.User
import com.yalantis.ucrop.UCrop
import app.callbacks.CallbackDispatcher
import ui.binding.EditProfileBinding
import app.profile.listeners.AvatarUploadListener
import app.profile.listeners.EditProfileClickListener
import app.profile.listeners.ProfileBitmapTarget
import app.profile.listeners.ProfileObserver
import logging.AppLogger
import app.backend.AppUtils as Utils
import app.transport.dispatch.DispatchRunnable
import com.google.android.gms.tasks.OnCompleteListener
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

class EditProfileFragment : Fragment() {

    /**
     * Assigned in onCreateView and set to null in onDestroyView, so every binding!! access outside
     * that window throws.
     */
    @JvmField var binding: EditProfileBinding? = null
    val profileViewModel: ProfileViewModel by viewModels()
    val authViewModel: AuthViewModel by viewModels()
    /**
     * Read by isUsernameChanged through lc_username; while it is null, any username text counts as
     * changed.
     */
    @JvmField var user: User? = null
    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment, and the
     * username watcher posts its delayed check here.
     */
    val handler = Handler()
    @JvmField var avatarBitmap: Bitmap? = null
    /**
     * Set to true once a crop returns a non-null output Uri.
     */
    @JvmField var cropResultReceived = false
    /**
     * Read once in onCreate; it is null when nobody is signed in, and both onViewCreated and
     * uploadAvatar require it to be non-null.
     */
    @JvmField var firebaseUser: FirebaseUser? = null

    /**
     * Branches below run for RESULT_OK, and a crop error result runs the crop error branch; any
     * other result code is just logged and the request code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        AppLogger.log("RequestCode: $requestCode")
        if(resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR){
            // A crop error is matched by its result code, whatever the request code was; otherwise
            // the request code picks the branch. For example, RESULT_OK with request 1991 reaches
            // the picker branch, and request codes other than REQUEST_CROP and 1991 match no
            // branch and do nothing.
            when (if (resultCode == UCrop.RESULT_ERROR) resultCode else requestCode) {
                UCrop.REQUEST_CROP -> {
                    AppLogger.log("Result code is request crop")
                    if(data != null) {
                        AppLogger.log("handleCropResult called")
                        // Reads the cropped image Uri that the crop screen put in the result
                        // intent.
                        val resultUri = UCrop.getOutput(data)

                        if (resultUri != null) {
                            AppLogger.log("resultUri not null")
                            cropResultReceived = true

                            // The crop output path never changes, so skipping both caches
                            // keeps a bitmap from an earlier crop at that path from being shown
                            // again.
                            Glide.with(binding!!.avatarImage.context)
                                .asBitmap()
                                .diskCacheStrategy(
                                    DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .load(resultUri)
                                .transition(BitmapTransitionOptions.withCrossFade(300))
                                .into(ProfileBitmapTarget(this))
                        } else {
                            AppLogger.log("resultUri is null")
                            Toast.makeText(requireActivity(),
                                R.string.unknown_error,
                                Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        Toast.makeText(requireActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                }
                UCrop.RESULT_ERROR -> {
                    AppLogger.log("Result code is crop result error")
                    Toast.makeText(requireActivity(),
                        R.string.unknown_error,
                        Toast.LENGTH_SHORT).show()

                    if (data != null) {
                        val error = UCrop.getError(data)
                        AppLogger.log("Error with UCrop: " + error?.message)
                    }
                }
                // 1991 is the request code that onRequestPermissionsResult uses to start the image
                // picker, and data.data holds the picked image's Uri.
                1991 -> {
                    val sourceUri = data?.data
                    if (sourceUri != null) {
                        // Every crop writes to this same cache file and overwrites the previous
                        // result, which is why the Glide load above skips both caches.
                        val placeholderUri = Uri.fromFile(File(requireActivity().cacheDir, "placeholder"))
                        // Forces a 1:1 crop and caps the output at 200 by 200 pixels.
                        val uCrop = UCrop.of(sourceUri, placeholderUri)
                            .withAspectRatio(1f, 1f)
                            .withMaxResultSize(200, 200)

                        val options = UCrop.Options()
                        options.setStatusBarColor(requireActivity().getColor(R.color.dark_background))
                        options.setToolbarColor(requireActivity().getColor(R.color.dark_background))
                        options.setToolbarWidgetColor(requireActivity().getColor(R.color.white))
                        options.setRootViewBackgroundColor(requireActivity().getColor(R.color.rb_empty_state_background_color_dark))
                        options.setActiveControlsWidgetColor(requireActivity().getColor(R.color.rb_theme_color))

                        uCrop.withOptions(options)

                        // Starting from the activity sends the result to the activity under
                        // REQUEST_CROP, so this fragment's crop branch runs only if the activity
                        // passes that result on.
                        uCrop.start(requireActivity())
                    } else {
                        Toast.makeText(requireActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            AppLogger.log("Result code not ok - $resultCode")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val auth = FirebaseAuth.getInstance()
        this.firebaseUser = auth.currentUser
    }

    override fun onCreateView(
         inflater: LayoutInflater,
         container: ViewGroup?,
         savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup throws before the binding is built if the layout lacks that id, so binding
        // is either assigned in full or not at all.
        val bioInput = findRequiredView<EditText>(R.id.bio_input)
        val bioLabel = findRequiredView<TextView>(R.id.bio_label)
        val changeColorLabel = findRequiredView<TextView>(R.id.change_color_label)
        val editProfileProgressbar = findRequiredView<ProgressBar>(R.id.edit_profile_progressbar)
        val profileAvatar = findRequiredView<CircleImageView>(R.id.profile_avatar)
        val profileAvatarLayout = findRequiredView<ConstraintLayout>(R.id.profile_avatar_layout)
        val profileAvatarPlaceholder = findRequiredView<TextView>(R.id.profile_avatar_placeholder)
        val profileChangePhoto = findRequiredView<TextView>(R.id.profile_change_photo)
        val profileEditSection = findRequiredView<ConstraintLayout>(R.id.profile_edit_section)
        val profilePhotoSection = findRequiredView<ConstraintLayout>(R.id.profile_photo_section)
        val progressBar = findRequiredView<ProgressBar>(R.id.progressBar)
        val tickIcon = findRequiredView<ImageView>(R.id.tickIcon)
        val toolbarEditProfile = findRequiredView<MaterialToolbar>(R.id.toolbar_edit_profile)
        val usernameInput = findRequiredView<EditText>(R.id.username_input)
        val usernameLabel = findRequiredView<TextView>(R.id.username_label)
        val websiteInput = findRequiredView<EditText>(R.id.website_input)
        val websiteLabel = findRequiredView<TextView>(R.id.website_label)

        // The cast requires the layout's root to be a ConstraintLayout, or it throws
        // ClassCastException.
        val root = view as ConstraintLayout
        binding = EditProfileBinding(
            root,
            bioInput,
            bioLabel,
            changeColorLabel,
            editProfileProgressbar,
            profileAvatar,
            profileAvatarLayout,
            profileAvatarPlaceholder,
            profileChangePhoto,
            profileEditSection,
            profilePhotoSection,
            progressBar,
            tickIcon,
            toolbarEditProfile,
            usernameInput,
            usernameLabel,
            websiteInput,
            websiteLabel
        )

        // Pads the left, right and bottom by the system bar insets but leaves the top alone.
        // Returning the insets unconsumed lets child views handle them as well.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(
                left = systemBars.left,
                right = systemBars.right,
                bottom = systemBars.bottom
            )
            insets
        }

        // Navigation clicks pass state INITIAL_STATE (0), while the two text clicks in
        // onViewCreated pass 1 and 2 to the same listener type.
        root.findViewById<MaterialToolbar>(R.id.toolbar_edit_profile).also { tb ->
            tb.setNavigationOnClickListener(EditProfileClickListener(this,
                INITIAL_STATE))

            // The menu must be inflated before its items can be clicked; all item clicks go
            // through one CallbackDispatcher.
            tb.inflateMenu(R.menu.menu_edit_profile)
            tb.setOnMenuItemClickListener(CallbackDispatcher(this))
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views so the fragment holds none of them after its view is destroyed.
        binding = null
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            101 -> {
                // Only the first grant result is checked, and an empty array, as from a cancelled
                // request, counts as denied.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.log("Permission granted")
                    val pickIntent = Intent(Intent.ACTION_PICK)
                    pickIntent.type = "image/*"

                    // The picked image comes back through onActivityResult under request code
                    // 1991.
                    startActivityForResult(pickIntent, 1991)
                } else {
                    Toast.makeText(requireActivity(), R.string.edit_profile_avatar_permission, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws a NullPointerException when firebaseUser was null at onCreate. The second
        // argument tells the observers apart: 0 for profile data, 1 for username availability.
        // Both are tied to the view lifecycle.
        profileViewModel.UserProfileLiveData(firebaseUser?.uid!!)
            .observe(viewLifecycleOwner, ProfileObserver(this, 0))

        authViewModel.usernameAvailable
            .observe(viewLifecycleOwner, ProfileObserver(this, 1))

        binding!!.usernameInput.addTextChangedListener(object : TextWatcher {
            // One runnable is created per watcher and reused, so removeCallbacks can cancel the
            // check queued by an earlier keystroke.
            val runnable = DispatchRunnable(this@EditProfileFragment)

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                AppLogger.log("beforeTextChanged Called. Username is: $s")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                AppLogger.log("onTextChanged Called. Username is: $s")

                // Hides the tick and shows the spinner at once, while the actual check runs later
                // from afterTextChanged.
                if (isUsernameChanged(s.toString())) {
                    binding!!.tickIcon.visibility = View.GONE
                    binding!!.spinner.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
                AppLogger.log("afterTextChanged Called. Username is: $s")

                // Validation waits until typing has paused for a second
                if (isUsernameChanged(s.toString())) {
                    // For example, keystrokes at 0 ms and 400 ms queue a check for 1000 ms and
                    // then 1400 ms. The first is removed, so only one check runs, at 1400 ms.
                    handler.removeCallbacks(runnable)
                    handler.postDelayed(runnable, 1000)
                } else {
                    // Text that matches the stored name again needs no check, so both indicators
                    // are hidden.
                    binding!!.tickIcon.visibility = View.GONE
                    binding!!.spinner.visibility = View.GONE
                }
            }
        })

        binding!!.nameInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Empty text or up to 100 characters clears the error; 101 or more sets it. The
                // message is a literal string, not a resource.
                if (s.toString() != "") {
                    if (s.toString().length > 100) {
                        binding!!.nameInput.error = "Bio cannot be longer than 100 characters."
                    } else {
                        binding!!.nameInput.error = null
                    }
                } else {
                    binding!!.nameInput.error = null
                }
            }
        })

        // State 1 goes with secondaryText and state 2 with titleText, both offsets from
        // INITIAL_STATE.
        binding!!.secondaryText.setOnClickListener(EditProfileClickListener(this,
            Companion.INITIAL_STATE + 1
        ))

        binding!!.titleText.setOnClickListener(EditProfileClickListener(this, Companion.INITIAL_STATE+2))
    }

    /**
     * Case-insensitive, root-locale comparison with the stored lowercase name. With no user
     * loaded, any text counts as changed.
     */
    fun isUsernameChanged(new_username: String): Boolean {
        // For example, "Alice" against a stored "alice" lowercases to the same string and returns
        // false.
        return new_username.lowercase(Locale.ROOT) != user?.lc_username
    }

    fun validateUsername(username: String) : Boolean {
        AppLogger.log("Validate username called")
        // The pattern accepts 3 to 15 letters, digits, underscores or hyphens.
        val pattern = Pattern.compile("^[A-Za-z0-9_-]{3,15}$")
        val validateUsername = pattern.matcher(username).matches()
        val usernameLength = username.length
        var isValidUsername = false

        // The length test runs first with a minimum of 6, so only 6 to 15 characters can pass.
        // "abcd" fits the pattern but gets the length message, while "abc def" passes the length
        // test and gets the invalid-character message. Every branch hides the spinner.
        if (username.isEmpty() || usernameLength < 6 || usernameLength > 15) {
            binding!!.spinner.visibility = View.GONE
            binding!!.usernameInput.error = resources.getString(R.string.create_username_charlimit)
        } else if (!validateUsername) {
            binding!!.spinner.visibility = View.GONE
            binding!!.usernameInput.error = resources.getString(R.string.create_username_invalidchar)
        } else {
            binding!!.usernameInput.error = null
            binding!!.spinner.visibility = View.GONE
            isValidUsername = true
        }

        return isValidUsername
    }

    fun uploadAvatar(storagePath: String ){
        // Sets storagePath as the value of the avatar child under the user's uid node. setValue
        // gives a Task<Void>, so the listener is cast to match, and firebaseUser must be non-null.
        Utils.usersRef.child(firebaseUser!!.uid)
            .child("avatar")
            .setValue(storagePath)
            .addOnCompleteListener(AvatarUploadListener(this, 1) as OnCompleteListener<Void>)
    }

    companion object {

        /**
         * The base value that the click listeners' states 0, 1 and 2 are counted from.
         */
        const val INITIAL_STATE = 0
    }
}
