/*
 * Handles a dialog button click in one of two ways, chosen by kind. Kind 0 removes the notice from
 * the current box in the database. Any other kind pops the fragment's navigation back stack to the
 * home destination and keeps home on the stack.
 */
package app.box.listeners;

import android.content.DialogInterface;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.box.BoxFragment;
import com.callefen.android.box.BoxViewModel;

import app.backend.AppUtils;

import java.util.HashMap;
import java.util.Objects;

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
                // The null values make updateChildren delete those children, so the notice fields
                // are removed rather than set to empty, and show_notice is set to false. Keys not
                // in this map are left as they are.
                HashMap<String, Object> map = new HashMap<>();
                map.put("notice_message", null);
                map.put("notice_time", null);
                map.put("show_notice", Boolean.FALSE);
                Object boxId = viewModel.boxId.getValue();
                // This throws a NullPointerException when the view model has no box id yet, so the
                // database write is skipped.
                Objects.requireNonNull(boxId);
                AppUtils.boxesRef.child((String) boxId).updateChildren(map).addOnCompleteListener(NoticeSubmitListener.INSTANCE);
                return;
            }
            default: {
                // Goes back to the home screen
                NavController controller = NavHostFragment.findNavController(fragment);
                controller.popBackStack(R.id.homeFragment, false);
                return;
            }
        }
    }
}
