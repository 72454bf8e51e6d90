// Local stand-in for Firebase Dynamic Links' shortening result.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
