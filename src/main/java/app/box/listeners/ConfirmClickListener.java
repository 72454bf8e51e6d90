/*
 * Handles a confirm button click, with two uses picked by the constructor, which stores the kind
 * and two untyped fields that onClick casts back. Built from a checkbox and preferences (kind 0),
 * it turns off box_prompt when the box is ticked. Built from a profile fragment and a user id
 * (kind 1), it makes the follow button unclickable and collects deletions of the follow and box
 * opt-in links between the signed-in user and that id. It then unsubscribes from that id's
 * box-open topic and hands the map, fragment and dialog to AuthTaskCallback when that task
 * completes.
 */
package app.box.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.callefen.android.profile.UserProfileFragment;

import ui.binding.UserProfileBinding;

import storage.AuthTaskCallback;

import java.util.HashMap;
import java.util.Objects;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ConfirmClickListener(MaterialCheckBox checkBox, SharedPreferences prefs) {
        this.kind = 0;
        this.owner = checkBox;
        this.payload = prefs;
    }

    public ConfirmClickListener(UserProfileFragment fragment, String uid) {
        this.kind = 1;
        this.owner = fragment;
        this.payload = uid;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                CheckBox checkBox = (MaterialCheckBox) owner;
                SharedPreferences prefs = (SharedPreferences) payload;
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("box_prompt", false);
                    // commit writes synchronously. If the box is left unticked, nothing is written
                    // and any earlier value of box_prompt stays.
                    editor.commit();
                }
                return;
            }
            default: {
                UserProfileFragment fragment = (UserProfileFragment) owner;
                String uid = (String) payload;
                UserProfileBinding binding = fragment.binding;
                Objects.requireNonNull(binding);
                // The button is made unclickable before the asynchronous work starts, so further
                // taps cannot start a second unfollow while this one runs.
                binding.followButton.setClickable(false);
                HashMap<String, Object> map = new HashMap<>();
                FirebaseUser user = fragment.currentUser;
                map.put("followinglists/" + (user == null ? null : user.getUid()) + '/' + uid, null);
                FirebaseUser user1 = fragment.currentUser;
                map.put("followerlists/" + uid + '/' + (user1 == null ? null : user1.getUid()), null);
                FirebaseUser user2 = fragment.currentUser;
                map.put("boxoptin/" + uid + '/' + (user2 == null ? null : user2.getUid()), null);
                FirebaseUser user3 = fragment.currentUser;
                map.put("myboxoptin/" + (user3 == null ? null : user3.getUid()) + '/' + uid, null);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(uid + "_box_open").addOnCompleteListener(new AuthTaskCallback(map, fragment, dialogInterface));
                return;
            }
        }
    }
}
