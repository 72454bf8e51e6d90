/*
 * Holds the PIN screen's views as public final fields. The constructor stores each argument
 * unchanged, and it also stores the four digit fields a second time under the digitNInput names.
 */
package ui.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views of fragment_pin (the PIN screen). The four digit fields are also held as digitNInput,
 * the names the submit listener reads.
 */
public final class AuthBinding {

    public final LinearLayout root;

    public final Button cancelButton;

    public final TextView descriptionLabel;

    public final EditText pin1;

    public final EditText pin2;

    public final EditText pin3;

    public final EditText pin4;

    /**
     * Not a separate field view: it holds the same EditText object as pin1, so text read or set
     * through either name is one input.
     */
    public final EditText digit1Input;

    public final EditText digit2Input;

    public final EditText digit3Input;

    public final EditText digit4Input;

    public final LinearLayout pinLayout;

    public final Button submitButton;

    public final TextView titleLabel;

    public final MaterialToolbar toolbarPin;

    public AuthBinding(LinearLayout root, Button cancelButton, TextView descriptionLabel,
            EditText pin1, EditText pin2, EditText pin3, EditText pin4, LinearLayout pinLayout,
            Button submitButton, TextView titleLabel, MaterialToolbar toolbarPin) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.descriptionLabel = descriptionLabel;
        this.pin1 = pin1;
        this.pin2 = pin2;
        this.pin3 = pin3;
        this.pin4 = pin4;
        // These come from the pin parameters, so each digitNInput always matches its pinN. A null
        // pin argument leaves both names null.
        this.digit1Input = pin1;
        this.digit2Input = pin2;
        this.digit3Input = pin3;
        this.digit4Input = pin4;
        this.pinLayout = pinLayout;
        this.submitButton = submitButton;
        this.titleLabel = titleLabel;
        this.toolbarPin = toolbarPin;
    }
}
