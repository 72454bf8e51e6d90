/*
 * Shows a four-field PIN entry screen for a Box received as a navigation argument. onCreate copies
 * the box from the lazily parsed arguments into currentBox, and onCreateView needs it for the
 * description text. onCreateView inflates the layout, looks up each required view by id and builds
 * binding, throwing with the resource name of the first missing view. onViewCreated then uses
 * binding to chain focus across the four PIN fields and to attach the editor-action, submit and
 * cancel handlers. binding exists only from onCreateView until onDestroyView, and the text
 * watchers dereference it with !!.
 */
package com.callefen.android.box

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import com.callefen.android.models.Box
import ui.binding.AuthBinding
import app.callbacks.ScreenDispatcher
import app.box.listeners.PinEditorActionListener
import app.box.listeners.PinFragmentArgs
import app.box.listeners.PinFragmentClickListener

class PinFragment : Fragment() {

    /**
     * NavArgsLazy parses the arguments on first access, using the Bundle from ArgumentsSupplier,
     * and then caches the result; if no arguments were set, that first access throws
     * IllegalStateException.
     */
    private val viewModel: PinFragmentArgs by NavArgsLazy(PinFragmentArgs::class, ArgumentsSupplier(this))
    /**
     * Non-null only between onCreateView and onDestroyView; onViewCreated and its text watchers
     * rely on that window.
     */
    @JvmField var binding: AuthBinding? = null
    /**
     * Assigned in onCreate before onCreateView reads host_name from it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentBox: Box
    /**
     * Captured once when the fragment is constructed: the Firebase user signed in at that moment,
     * or null if there is none. It is not refreshed afterwards.
     */
    @JvmField val auth = FirebaseAuth.getInstance().currentUser

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Argument parsing happens here so that a missing or bad Bundle fails before any view is
        // built.
        currentBox = viewModel.box
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        val v = inflater.inflate(R.layout.fragment_pin, container, false)
        // Bind the layout's views; if one is missing, its id is reported below
        var missingId = R.id.cancel_button
        // Each failed lookup leaves the labelled block through return@bind with missingId still
        // holding that id, while full success returns root directly. For example, if pin_3 is
        // absent, pin1 and pin2 bind and the exception then names pin_3's resource.
        run bind@{
            val cancelButton = ViewBindings.findChildViewById<Button>(v, missingId) ?: return@bind
            missingId = R.id.description_label
            val descriptionLabel = ViewBindings.findChildViewById<TextView>(v, missingId) ?: return@bind
            missingId = R.id.pin_1
            val pin1 = ViewBindings.findChildViewById<EditText>(v, missingId) ?: return@bind
            missingId = R.id.pin_2
            val pin2 = ViewBindings.findChildViewById<EditText>(v, missingId) ?: return@bind
            missingId = R.id.pin_3
            val pin3 = ViewBindings.findChildViewById<EditText>(v, missingId) ?: return@bind
            missingId = R.id.pin_4
            val pin4 = ViewBindings.findChildViewById<EditText>(v, missingId) ?: return@bind
            missingId = R.id.pin_layout
            val pinLayout = ViewBindings.findChildViewById<LinearLayout>(v, missingId) ?: return@bind
            missingId = R.id.submit_button
            val submitButton = ViewBindings.findChildViewById<Button>(v, missingId) ?: return@bind
            missingId = R.id.title_label
            val titleLabel = ViewBindings.findChildViewById<TextView>(v, missingId) ?: return@bind
            missingId = R.id.toolbar_pin
            val toolbarPin = ViewBindings.findChildViewById<MaterialToolbar>(v, missingId) ?: return@bind

            // Assumes the layout root is a LinearLayout; any other root throws ClassCastException
            // here.
            val root = v as LinearLayout
            binding = AuthBinding(
                root, cancelButton, descriptionLabel, pin1, pin2, pin3, pin4,
                pinLayout, submitButton, titleLabel, toolbarPin
            )
            // The toolbar's navigation icon pops the back stack, the same action as the cancel
            // button.
            binding?.toolbarPin?.setNavigationOnClickListener {
                findNavController().popBackStack()
            }
            // The pin_code_desc string is formatted with the box's host_name as its argument.
            root.findViewById<TextView>(R.id.description_label).text =
                resources.getString(R.string.pin_code_desc, currentBox.host_name)
            ViewCompat.setOnApplyWindowInsetsListener(root, ScreenDispatcher.INSET_WINDOW)
            return root
        }
        // Reached only after a lookup returned null; getResourceName yields the full
        // package:type/entry name for the message.
        val resourceName = v.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment, which can outlive its view, does not hold
        // them.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Focus moves forward from pin1 to pin4 as digits are entered and back one field when a
        // later field is cleared. pin1 has no backward step and pin4 no forward step.
        binding!!.pin1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Typing "7" into pin1 makes its text non-empty, so focus jumps to pin2.
                if (s.isNotEmpty()) {
                    binding!!.pin2.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        binding!!.pin2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding!!.pin3.requestFocus()
                } else {
                    // Clearing pin2 sends focus back to pin1 so the previous digit can be
                    // corrected.
                    binding!!.pin1.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        binding!!.pin3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding!!.pin4.requestFocus()
                } else {
                    // Clearing pin3 returns focus to pin2.
                    binding!!.pin2.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        binding!!.pin4.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // pin4 is the last field, so it reacts only to being cleared.
                if (s.isEmpty()) {
                    binding!!.pin3.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
/* Left out of the build (see README):
        binding!!.pin4.setOnEditorActionListener { v, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    true
                }
                else -> false
            }
        }
        binding!!.submitButton.setOnClickListener {
            if (Utils.adminAuthorization.contains(currentBox.box_id) && currentBox.auth_secrets["adminPinCode"].toString() == "${binding?.pin1?.text}${binding?.pin2?.text}${binding?.pin3?.text}${binding?.pin4?.text}") {
                showSnackBar(
                        view = requireView(),
                        message = "Pin Code entered",
                        color = Color.parseColor("GREEN"),
                )

                AdminFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("currentBox", currentBox)
                    }
                    if (!isAdded) {
                        parentFragmentManager.beginTransaction()
                                .replace(R.id.flContent, this)
                                .addToBackStack(null)
                                .commit()
                    }
                }

            } else {
                showSnackBar(
                        view = requireView(),
                        message = "Unable to verify pin code.",
                        color = Color.parseColor("RED"),
                )
            }
        }
*/
        binding!!.pin4.setOnEditorActionListener(PinEditorActionListener(this))
        // Submit handling is delegated to PinFragmentClickListener, which receives this fragment
        // and 0.
        binding!!.submitButton.setOnClickListener(PinFragmentClickListener(this, 0))
        binding!!.cancelButton.setOnClickListener {
            // Cancel leaves the PIN screen by popping the navigation back stack.
            findNavController().popBackStack()
        }
    }
}
