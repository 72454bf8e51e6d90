/*
 * Updates the settings screen's interval label as the slider moves. Values below 60 use a seconds
 * string, exactly 60 uses a singular minute string, and values above 60 use a minutes string.
 */
package app.box.listeners;

import com.callefen.android.R;
import com.google.android.material.slider.Slider;
import com.callefen.android.box.BoxSettingsFragment;

import ui.binding.SettingsBinding;

import java.util.Objects;

public final class IntervalSliderListener implements Slider.OnChangeListener {
    public final BoxSettingsFragment fragment;

    public IntervalSliderListener(BoxSettingsFragment boxSettingsFragment) {
        this.fragment = boxSettingsFragment;
    }

    @Override
    public final void onValueChange(Slider obj, float f, boolean z) {
        // The cast truncates the slider value, so 59.9 becomes 59 and is shown in seconds.
        int seconds = (int) f;
        if (seconds == 60) {
            SettingsBinding binding = fragment.viewBinding;
            Objects.requireNonNull(binding);
            binding.intervalText.setText(fragment.getResources().getString(R.string.box_settings_interval_minute, Integer.valueOf(1)));
        } else if (seconds > 60) {
            // This rounds the untruncated value to whole minutes, half up. For example, 90 seconds
            // gives 1.5, shown as 2 minutes, and 150 gives 2.5, shown as 3.
            int minutes = Math.round(f / 60) / 1;
            SettingsBinding binding = fragment.viewBinding;
            Objects.requireNonNull(binding);
            binding.intervalText.setText(fragment.getResources().getString(R.string.box_settings_interval_minutes, Integer.valueOf(minutes)));
        } else {
            SettingsBinding binding = fragment.viewBinding;
            Objects.requireNonNull(binding);
            binding.intervalText.setText(fragment.getResources().getString(R.string.box_settings_interval_seconds, Integer.valueOf(seconds)));
        }
    }
}
