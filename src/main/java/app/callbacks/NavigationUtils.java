/*
 * Navigates a NavController to a destination id, passing an empty argument Bundle and the given
 * options.
 */
package app.callbacks;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

public final class NavigationUtils {

    public static void navigateTo(NavController navController, int destinationId, NavOptions navOptions) {
        navController.navigate(destinationId, new Bundle(), navOptions);
    }
}
