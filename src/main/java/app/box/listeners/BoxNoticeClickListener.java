package app.box.listeners;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.box.BoxFragment;
import com.callefen.android.box.BoxViewModel;

import remote.DatabaseRefs;

import java.util.HashMap;
import java.util.Objects;

/**
 * Dialog button handler for the box screen. Kind 0 clears the box notice, and any other kind goes
 * back to the home screen.
 */
public final class BoxNoticeClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BoxFragment fragment;

    public BoxNoticeClickListener(BoxFragment boxFragment, int i) {
        this.kind = i;
        this.fragment = boxFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                // Clears the notice shown on the box
                BoxViewModel viewModel = fragment.getViewModel();
                Objects.requireNonNull(viewModel);
                HashMap<String, Object> map = new HashMap<>();
                // All three notice fields go into one map and are sent in a single update call.
                map.put("notice_message", null);
                map.put("notice_time", null);
                map.put("show_notice", Boolean.FALSE);
                Object boxId = viewModel.boxId.d();
                // Throws if the view model has no box id yet, before anything is sent.
                Objects.requireNonNull(boxId);
                DatabaseRefs.boxesRef.u((String) boxId).z(map).c(NoticeUpdateListener.INSTANCE);
                return;
            }
            default: {
                // Goes back to the home screen
                NavController controller = NavHostFragment.findNavController(fragment);
                // With false, homeFragment itself stays on the back stack, and only the screens
                // above it are popped.
                controller.popBackStack(R.id.homeFragment, false);
                return;
            }
        }
    }
}
