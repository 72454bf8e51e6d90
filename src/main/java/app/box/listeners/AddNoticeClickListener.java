/*
 * Handles clicks for a NoticeDialogFragment. Action 0 reads the typed notice and checks its
 * length. A valid notice goes to the fragment's listener and the dialog closes; otherwise the
 * input gets an error. Any other action only closes the dialog.
 */
package app.box.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.callefen.android.R;

import app.binding.NotificationsBinding;

public final class AddNoticeClickListener implements View.OnClickListener {
    public final int action;
    public final NoticeDialogFragment fragment;

    public AddNoticeClickListener(NoticeDialogFragment noticeDialogFragment, int i) {
        this.action = i;
        fragment = noticeDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                NoticeDialogFragment noticeFragment = this.fragment;

                NotificationsBinding binding = noticeFragment.getBinding();
                String noticeContent = ((EditText) binding.noticeInput).getText().toString();
                // Length decides the outcome: 101 characters gets the too-long error, 5 gets the
                // too-short error, and anything from 6 through 100 is accepted.
                int counter = noticeContent.length();
                // A notice must be between 6 and 100 characters long
                if (counter > 100) {
                    ((EditText) binding.noticeInput).setError(noticeFragment.getResources().getString(R.string.add_notice_too_long));
                } else if (counter < 0 || counter >= 6) {
                    // The listener receives the text before dismiss() runs, so it gets the content
                    // while the dialog is still showing.
                    noticeFragment.listener.onNoticeSet(noticeContent);
                    noticeFragment.dismiss();
                } else {
                    ((EditText) binding.noticeInput).setError(noticeFragment.getResources().getString(R.string.add_notice_too_short));
                }
                break;

            default:
                DialogFragment dialogFragment = this.fragment;
                dialogFragment.dismiss();
                break;
        }
    }
}
