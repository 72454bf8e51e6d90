/*
 * Binds the create-box layout to typed fields. inflate builds the view tree, bind casts its root
 * to ConstraintLayout, and the constructor looks up each required id through find, which throws a
 * NullPointerException naming the first id absent from the layout. Alias fields are copied from
 * fields already found and never looked up again, so an alias and its source are one view object.
 * getRoot hands the root back to the caller.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.callefen.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Views of fragment_create_box. Several views are held a second time under the names their other
 * readers use: the host line of the preview card (avatarImage, nameText, emailText, subtitleText)
 * and the form as the next button's listener reads it (bioInput = name, nameInput = description,
 * notifySwitch = PIN switch, firstName/lastName/email/websiteInput = PIN digits 1-4, footerText =
 * PIN error, darkModeSwitch = Spotify switch, scrollView).
 */
public final class FragmentCreateBoxBinding {

    /**
     * Private, with getRoot as its accessor; it is the same view that was passed to bind.
     */
    private final ConstraintLayout rootView;

    public final ImageView createBoxGifPreview;
    public final TextView gifPreviewBoxName;
    public final ImageView avatarImage;
    public final TextView nameText;
    public final TextView emailText;
    public final TextView subtitleText;
    public final ConstraintLayout pickGifLayout;
    public final EditText createBoxName;
    public final EditText bioInput;
    public final EditText createBoxDescription;
    public final EditText nameInput;
    public final SwitchMaterial createBoxPinToggle;
    public final SwitchMaterial notifySwitch;
    public final LinearLayout createBoxPinLayout;
    public final EditText createBoxPin1;
    public final EditText createBoxPin2;
    public final EditText createBoxPin3;
    public final EditText createBoxPin4;
    public final EditText firstNameInput;
    public final EditText lastNameInput;
    public final EditText emailInput;
    public final EditText websiteInput;
    public final TextView pinErrorMsg;
    public final TextView footerText;
    public final SwitchMaterial createBoxSpotifyToggle;
    public final SwitchMaterial darkModeSwitch;
    public final MaterialButton createBoxNextButton;
    public final NestedScrollView scrollView;

    private FragmentCreateBoxBinding(ConstraintLayout root) {
        rootView = root;
        createBoxGifPreview = find(root, R.id.create_box_gif_preview);
        gifPreviewBoxName = find(root, R.id.gif_preview_box_name);
        // The four host preview views go straight into their alias names and have no second field.
        avatarImage = find(root, R.id.create_box_host_avatar);
        nameText = find(root, R.id.create_box_host_avatar_placeholder);
        emailText = find(root, R.id.create_box_host_username);
        subtitleText = find(root, R.id.create_box_host_time);
        pickGifLayout = find(root, R.id.pick_gif_layout);
        createBoxName = find(root, R.id.create_box_name);
        // Each alias is assigned after its source, since copying before the lookup would copy
        // null; copying also keeps it to one lookup per id.
        bioInput = createBoxName;
        createBoxDescription = find(root, R.id.create_box_description);
        nameInput = createBoxDescription;
        createBoxPinToggle = find(root, R.id.create_box_pin_toggle);
        notifySwitch = createBoxPinToggle;
        createBoxPinLayout = find(root, R.id.create_box_pin_layout);
        createBoxPin1 = find(root, R.id.create_box_pin_1);
        createBoxPin2 = find(root, R.id.create_box_pin_2);
        createBoxPin3 = find(root, R.id.create_box_pin_3);
        createBoxPin4 = find(root, R.id.create_box_pin_4);
        firstNameInput = createBoxPin1;
        lastNameInput = createBoxPin2;
        emailInput = createBoxPin3;
        websiteInput = createBoxPin4;
        pinErrorMsg = find(root, R.id.pin_error_msg);
        footerText = pinErrorMsg;
        createBoxSpotifyToggle = find(root, R.id.create_box_spotify_toggle);
        darkModeSwitch = createBoxSpotifyToggle;
        createBoxNextButton = find(root, R.id.create_box_next_button);
        scrollView = find(root, R.id.nested_scrollview);
    }

    /**
     * The root is inflated detached and then added by hand, so when attachToParent is true the
     * parent must not be null, or addView throws.
     */
    public static FragmentCreateBoxBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent while inflating still gives the root its layout params, even when it
        // is not attached.
        View root = inflater.inflate(R.layout.fragment_create_box, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCreateBoxBinding bind(View root) {
        // A root other than a ConstraintLayout throws ClassCastException before any lookup.
        return new FragmentCreateBoxBinding((ConstraintLayout) root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * T is taken from the type of the field being assigned, and the cast is unchecked, so an id
     * that belongs to a different view type fails with ClassCastException at that assignment.
     */
    private static <T extends View> T find(View root, int id) {
        // Returns null when no child view under the root has the id.
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // The message names the resource, for example one ending in id/create_box_pin_3, so
            // the missing view can be found in the layout.
            throw new NullPointerException(
                    "Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
