/*
 * Returns how many UTF-16 chars an EditText's current text holds.
 */
package app.callbacks;

import android.widget.EditText;

public final class EditTextUtils {

    public static int getTextLength(EditText editText) {
        return editText.getText().toString().length();
    }
}
