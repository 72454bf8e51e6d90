/*
 * Handles a dialog choice about another id, picked by kind. Kind 0 blocks the target user with one
 * multi-path database update. Kind 1 deletes the request with that id through the view model. Any
 * other kind unblocks by deleting the blocked-list entry. Blocking and unblocking need a signed-in
 * user and report through SuccessCallback.
 */
package app.box.listeners;

import android.content.DialogInterface;

import com.callefen.android.box.BoxFragment;
import com.callefen.android.box.BoxViewModel;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import app.backend.AppUtils;

import java.util.HashMap;
import java.util.Objects;

public final class UserActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BoxFragment fragment;
    public final String targetId;

    public UserActionClickListener(BoxFragment boxFragment, String str, int i) {
        this.kind = i;
        this.fragment = boxFragment;
        this.targetId = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                BoxViewModel viewModel = fragment.getViewModel();
                FirebaseUser user = fragment.currentUser;
                String currentUid;
                if (user == null) {
                    currentUid = null;
                } else {
                    currentUid = user.getUid();
                }
                // This throws a NullPointerException when nobody is signed in, before any write is
                // attempted.
                Objects.requireNonNull(currentUid);
                BooleanToUnitFunction callback = BooleanToUnitFunction.INSTANCE;
                Objects.requireNonNull(viewModel);
                // Removes the follow and opt-in links in both directions and records the block
                HashMap<String, Object> map = new HashMap<>();
                // All nine paths go in one updateChildren call, so they apply together: either
                // every link is removed and the block is stored, or none is.
                map.put("followinglists/" + currentUid + "/" + targetId, null);
                map.put("followinglists/" + targetId + "/" + currentUid, null);
                map.put("followerlists/" + currentUid + "/" + targetId, null);
                map.put("followerlists/" + targetId + "/" + currentUid, null);
                map.put("boxoptin/" + currentUid + "/" + targetId, null);
                map.put("boxoptin/" + targetId + "/" + currentUid, null);
                map.put("myboxoptin/" + currentUid + "/" + targetId, null);
                map.put("myboxoptin/" + targetId + "/" + currentUid, null);
                // ServerValue.TIMESTAMP is replaced by the server's clock on write, so the block
                // time does not depend on the device clock. Only the current user's side is
                // recorded.
                map.put("blockedlist/" + currentUid + "/" + targetId, ServerValue.TIMESTAMP);
                FirebaseDatabase.getInstance().getReference().updateChildren(map).addOnCompleteListener(new SuccessCallback(callback, 3));
                return;
            }
            case 1:
                // Here targetId is passed as a request id, and no signed-in check is made.
                fragment.getViewModel().deleteRequest(targetId);
                return;
            default: {
                BoxViewModel viewModel = fragment.getViewModel();
                FirebaseUser user = fragment.currentUser;
                String currentUid;
                if (user == null) {
                    currentUid = null;
                } else {
                    currentUid = user.getUid();
                }
                Objects.requireNonNull(currentUid);
                IgnoreBooleanAction callback = IgnoreBooleanAction.INSTANCE;
                Objects.requireNonNull(viewModel);
                // Writing null removes only the current user's entry for the target. The follow
                // and opt-in links deleted when blocking are not restored.
                AppUtils.blockedListRef.child(currentUid).child(targetId).setValue(null).addOnCompleteListener(new SuccessCallback(callback, 2));
                return;
            }
        }
    }
}
