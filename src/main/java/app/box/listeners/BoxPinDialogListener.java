/*
 * Applies a box pin chosen in a dialog: on any button click it hands the captured pin to the
 * settings fragment's view model through setBoxPin, and the mode fixes the boolean flag passed
 * with it.
 */
package app.box.listeners;

import android.content.DialogInterface;

import com.callefen.android.box.BoxSettingsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class BoxPinDialogListener implements DialogInterface.OnClickListener {

        /**
         * Mode 0 passes false to setBoxPin; mode 1 and every other mode pass true. For example,
         * the kick-users dialog built in BoxSettingsClickListener uses 0 for its yes button and 1
         * for its no button.
         */
        public final int mode;
        public final BoxSettingsFragment fragment;
        /**
         * The pin text captured when the dialog was built; checkNotNullParameter throws on a null
         * pin before setBoxPin runs.
         */
        public final String pin;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (mode) {
                case 0: {
                    BoxSettingsFragment fragment = this.fragment;
                    String pin = this.pin;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    Intrinsics.checkNotNullParameter(pin, "$pin");
                    fragment.getBoxViewModel().setBoxPin(pin, false);
                    return;
                }
                case 1: {
                    BoxSettingsFragment fragment = this.fragment;
                    String pin = this.pin;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    Intrinsics.checkNotNullParameter(pin, "$pin");
                    fragment.getBoxViewModel().setBoxPin(pin, true);
                    return;
                }
                default: {
                    BoxSettingsFragment fragment = this.fragment;
                    String pin = this.pin;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    Intrinsics.checkNotNullParameter(pin, "$pin");
                    fragment.getBoxViewModel().setBoxPin(pin, true);
                    return;
                }
            }
        }

        public BoxPinDialogListener(BoxSettingsFragment fragment, String pin, int mode) {
            this.mode = mode;
            this.fragment = fragment;
            this.pin = pin;
        }
    }
