package app.box.listeners;

import android.content.DialogInterface;

import com.callefen.android.box.BoxFragment;
import com.callefen.android.box.BoxViewModel;
import com.google.firebase.auth.FirebaseUser;

import java.util.Objects;

/**
 * Continue button of the custom-song dialog: requests the typed title for the signed-in user, with
 * enabled as the anonymous flag and note as the track id, which is null for a custom song.
 */
public final class BoxRenameClickListener implements DialogInterface.OnClickListener {
    public final BoxFragment fragment;
    public final String title;
    public final boolean enabled;
    public final String note;

    public BoxRenameClickListener(BoxFragment boxFragment, String str, boolean z, String str2) {
        this.fragment = boxFragment;
        this.title = str;
        this.enabled = z;
        this.note = str2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BoxViewModel viewModel = fragment.getViewModel();
        FirebaseUser user = fragment.currentUser;
        String uid = user == null ? null : user.getUid();
        // Throws when no user is signed in, so no request is made without a user id.
        Objects.requireNonNull(uid);
        viewModel.createRequest(title, note, enabled, uid, new SongRequestedCallback(fragment));
    }
}
