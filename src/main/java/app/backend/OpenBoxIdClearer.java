/*
 * Forgets which box was last opened as soon as navigation leaves the box screen, by clearing one
 * key in the activity's shared preferences; arriving on the box screen leaves the key untouched.
 */
package app.backend;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.callefen.android.MainActivity;
import com.callefen.android.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Clears the stored open box id whenever the new destination is not the box screen.
 */
public final class OpenBoxIdClearer implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination destination, Bundle bundle) {
        MainActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(destination, "destination");
        if (destination.getId() != R.id.boxFragment) {
            SharedPreferences sharedPreferences = this$0.sharedPreferences;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Putting null is equivalent to removing the key; commit writes synchronously, so
                // the key is gone before this method returns.
                edit.putString("open_box_id", null);
                edit.commit();
                return;
            }
            // Reached only if the activity's preferences were never set; it throws rather than
            // skip the clear.
            Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
            throw null;
        }
    }

    public OpenBoxIdClearer(MainActivity activity) {
        this.activity = activity;
    }
}
