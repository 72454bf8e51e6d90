/*
 * Handles clicks on the request dialog's buttons. Kind 0 submits: a song picked from the
 * suggestions goes to the dialog's listener with its track id. Typed text goes with a null track
 * id only when it is 6 to 80 characters long; otherwise an error is shown on the input and the
 * dialog stays open. Any other kind just dismisses the dialog.
 */
package app.box.listeners;

import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.callefen.android.R;
import com.callefen.android.box.DelayAutoCompleteTV;
import com.callefen.android.models.SpotifySong;

import databinding.FragmentRequestBinding;

import java.util.Objects;

public final class SongRequestClickListener implements View.OnClickListener {
    public final int kind;
    public final RequestDialogFragment dialog;

    public SongRequestClickListener(RequestDialogFragment requestDialogFragment, int i) {
        this.kind = i;
        this.dialog = requestDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FragmentRequestBinding binding = dialog.binding;
                Objects.requireNonNull(binding);
                // The length is stored on the dialog and drives the free-text checks below. For
                // example, 5 characters fails as too short and 81 fails as too long.
                dialog.textLength = ((DelayAutoCompleteTV) binding.songInput).getText().length();
                FragmentRequestBinding binding1 = dialog.binding;
                Objects.requireNonNull(binding1);
                String text = ((DelayAutoCompleteTV) binding1.songInput).getText().toString();
                // A selected suggestion takes priority, so its text is submitted at any length,
                // because the length checks exist only in the else branch.
                SpotifySong song = dialog.selectedSong;
                String trackId = null;
                if (song != null) {
                    RequestDialogFragment.RequestListener listener = dialog.listener;
                    FragmentRequestBinding binding2 = dialog.binding;
                    Objects.requireNonNull(binding2);
                    boolean checked = ((SwitchMaterial) binding2.optionSwitch).isChecked();
                    SpotifySong selected = dialog.selectedSong;
                    if (selected != null) {
                        trackId = selected.getTrackId();
                    }
                    Objects.requireNonNull(trackId);
                    listener.onRequest(text, checked, trackId);
                    // The dialog is dismissed only after the listener has been called. The error
                    // branches never dismiss, so the user can correct the input.
                    dialog.dismiss();
                } else {
                    int length = dialog.textLength;
                    if (length > 80) {
                        FragmentRequestBinding binding2 = dialog.binding;
                        Objects.requireNonNull(binding2);
                        ((DelayAutoCompleteTV) binding2.songInput)
                                .setError(dialog.getResources().getString(R.string.requestsong_toolong));
                    } else if (length != 0 && length >= 6) {
                        RequestDialogFragment.RequestListener listener = dialog.listener;
                        FragmentRequestBinding binding2 = dialog.binding;
                        Objects.requireNonNull(binding2);
                        listener.onRequest(text, ((SwitchMaterial) binding2.optionSwitch).isChecked(), null);
                        dialog.dismiss();
                    } else {
                        FragmentRequestBinding binding2 = dialog.binding;
                        Objects.requireNonNull(binding2);
                        ((DelayAutoCompleteTV) binding2.songInput)
                                .setError(dialog.getResources().getString(R.string.requestsong_tooshort));
                    }
                }
                return;
            }
            default:
                dialog.dismiss();
                return;
        }
    }
}
