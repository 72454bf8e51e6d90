/*
 * Packs a single string argument into a new Bundle and sends the given NavController to the
 * destination with that Bundle and the navigation options.
 */
package app.box.listeners;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

public final class NavigationHelper {
    public static void navigateWithStringArg(String key, String value, NavController controller, int destinationId, NavOptions navOptions) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);

        controller.navigate(destinationId, bundle, navOptions);
    }
}
