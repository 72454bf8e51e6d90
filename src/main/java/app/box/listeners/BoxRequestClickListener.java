/*
 * Handles a dialog button click by calling setPlayedNotification for the fragment's current box
 * and passing on the request id and flag. Kind 0 passes true with a BoxConfirmCallback. Any other
 * kind passes false with a BoxRefreshCallback.
 */
package app.box.listeners;

import android.content.DialogInterface;

import com.callefen.android.box.BoxFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.models.Box;

import java.util.Objects;

public final class BoxRequestClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BoxFragment fragment;
    public final String requestId;
    public final boolean enabled;

    public BoxRequestClickListener(BoxFragment boxFragment, String str, boolean z, int i) {
        this.kind = i;
        this.fragment = boxFragment;
        this.requestId = str;
        this.enabled = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // This starts as null, so when no box is loaded it stays null and fails the check below.
        String boxId = null;
        switch (this.kind) {
            case 0: {
                BoxViewModel viewModel = fragment.getViewModel();
                Box box = fragment.box;
                if (box != null) {
                    boxId = box.getId();
                }
                // This throws a NullPointerException when the fragment has no box, so
                // setPlayedNotification is never called with a null id.
                Objects.requireNonNull(boxId);
                viewModel.setPlayedNotification(boxId, true, new BoxConfirmCallback(fragment, requestId, enabled));
                return;
            }
            default: {
                BoxViewModel viewModel = fragment.getViewModel();
                Box box = fragment.box;
                if (box != null) {
                    boxId = box.getId();
                }
                Objects.requireNonNull(boxId);
                viewModel.setPlayedNotification(boxId, false, new BoxRefreshCallback(fragment, requestId, enabled));
                return;
            }
        }
    }
}
