/*
 * Supplies two shared, stateless LiveData observers: the interval observer logs a line each time a
 * Long value arrives, and the integer observer casts its value and does nothing more.
 */
package app.box.listeners;

import androidx.lifecycle.Observer;

import com.callefen.android.box.BoxFragment;
import com.callefen.android.profile.FollowRequestsFragment;

import logging.AppLogger;

public final class ValueObserver implements Observer<Object> {

    public final int kind;

    public static final ValueObserver intervalObserver = new ValueObserver(0);
    public static final ValueObserver integerObserver = new ValueObserver(1);

    @Override
    public final void onChanged(Object value) {
        // A value of any other type throws ClassCastException at the cast, while a null value
        // passes.
        switch (kind) {
            case 0: {
                Long timeValue = (Long) value;
                int defaultValue = BoxFragment.DEFAULT_VALUE;
                AppLogger.INSTANCE.log("monitoring interval now");
                return;
            }
            default: {
                Integer integerValue = (Integer) value;
                int unused = FollowRequestsFragment.DEFAULT_VALUE;
                return;
            }
        }
    }

    public ValueObserver(int kind) {
        this.kind = kind;
    }
}
