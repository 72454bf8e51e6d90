package app.binding

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** View binding of layout fragment_notice (the box notice dialog), built by NoticeDialogFragment. */
class NotificationsBinding(
    @JvmField val root: LinearLayout,
    @JvmField val addBtn: Button,
    @JvmField val charLimit: TextView,
    @JvmField val dismissBtn: Button,
    @JvmField val noticeEditText: EditText,
) {
    /** The notice field under the name AddNoticeClickListener reads. */
    @JvmField val noticeInput: EditText = noticeEditText
}
