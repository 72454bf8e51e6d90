/*
 * Makes the keyboard's done action on the pin input behave like a press of the submit button, by
 * calling performClick on that button.
 */
package app.box.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.callefen.android.box.PinFragment;
import ui.binding.AuthBinding;

import kotlin.jvm.internal.Intrinsics;

public final class PinEditorActionListener implements TextView.OnEditorActionListener {

        public final PinFragment fragment;

        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            PinFragment fragment = this.fragment;
            int defaultValue = PinFragment.DEFAULT_VALUE;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // All other editor actions are ignored. Returning false even after the click leaves
            // the action unconsumed, so the editor still applies its own default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AuthBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                ((Button) binding.submitButton).performClick();
            }
            return false;
        }

        public PinEditorActionListener(PinFragment fragment) {
            this.fragment = fragment;
        }
    }
