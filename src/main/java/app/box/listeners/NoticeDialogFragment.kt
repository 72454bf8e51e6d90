/*
 * Shows a titleless, full-width dialog with a text field, a live character count and add and
 * dismiss buttons. onCreateView binds the layout by hand into _binding. The binding getter reads
 * it until onDestroyView clears it, so views may only be touched between those two calls.
 * onViewCreated then wires up the counter and both button listeners, and onResume resizes the
 * window each time the dialog comes back.
 */
package app.box.listeners

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.binding.NotificationsBinding
import app.callbacks.EditTextUtils
import com.callefen.android.R

class NoticeDialogFragment(@JvmField val listener: OnNoticeListener?) : DialogFragment() {
  // Recreated after a turn or a restore, the dialog has no listener to send to, so it closes.
  constructor() : this(null)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (listener == null) dismiss()
  }

  var _binding: NotificationsBinding? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_notice, container, false)

    // The id of the view being looked up names it if it is missing
    var missingId = R.id.add_btn
    val addBtn = view.findViewById<Button>(R.id.add_btn)
    if (addBtn != null) {
      missingId = R.id.char_limit
      val charLimit = view.findViewById<TextView>(R.id.char_limit)
      if (charLimit != null) {
        missingId = R.id.dismiss_btn
        val dismissBtn = view.findViewById<Button>(R.id.dismiss_btn)
        if (dismissBtn != null) {
          missingId = R.id.notice_edit_text
          val noticeEditText = view.findViewById<EditText>(R.id.notice_edit_text)
          if (noticeEditText != null) {
            // The cast throws ClassCastException unless the root of the inflated layout is a
            // LinearLayout.
            _binding = NotificationsBinding(
              root = view as LinearLayout,
              addBtn = addBtn,
              charLimit = charLimit,
              dismissBtn = dismissBtn,
              noticeEditText = noticeEditText,
            )

            return binding.root
          }
        }
      }
    }
    // Reached only when a lookup failed, and missingId then holds that lookup's id. For example,
    // it holds R.id.char_limit when only add_btn was found.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: $resourceName")
  }

  /**
   * Throws NullPointerException before onCreateView has bound the views or after onDestroyView has
   * cleared them.
   */
  val binding: NotificationsBinding
    get() = _binding!!

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  /**
   * The size is written back to the window on every resume, before super.onResume runs. With no
   * dialog or window, each step does nothing.
   */
  override fun onResume() {
    // Get existing layout params for the window
    val params: WindowManager.LayoutParams? = dialog?.window?.attributes
    // Match the parent's width and wrap the content's height
    params?.width = ViewGroup.LayoutParams.MATCH_PARENT
    params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    dialog?.window?.attributes = params
    // The window is resized when the keyboard opens, so the layout shrinks to fit above it.
    dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    super.onResume()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.noticeEditText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Every change recounts the whole field through EditTextUtils. Lengths above 100 turn the
        // counter red, so 100 stays aluminum and 101 is red.
        val textLength = EditTextUtils.getTextLength(binding.noticeEditText)
        if (textLength > 100) {
          binding.charLimit.setTextColor(requireContext().getColor(R.color.red))
        } else {
          binding.charLimit.setTextColor(requireContext().getColor(R.color.aluminum))
        }
        binding.charLimit.text = textLength.toString()
      }

      override fun afterTextChanged(s: Editable?) {}
    })

    // The add and dismiss buttons get separate AddNoticeClickListener instances, each made with
    // this fragment and with 0 or 1 respectively.
    binding.addBtn.setOnClickListener(AddNoticeClickListener(this, 0))
    binding.dismissBtn.setOnClickListener(AddNoticeClickListener(this, 1))
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // The no-title feature is requested on the fresh dialog, before the fragment gives it a
    // content view.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  interface OnNoticeListener {
    fun onNoticeSet(text: String)
  }
}
