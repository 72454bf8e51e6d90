/*
 * Holds the image assets of a Lottie drawable keyed by id, together with a folder path that ends
 * with a slash and the Context of the hosting view. When the callback is not a View, a warning is
 * logged, an empty map is used, and the context and delegate stay null. Bitmap stores lock on one
 * static object shared by all instances.
 */
package o1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;

import com.airbnb.lottie.utils.Logger;

public class ImageAssetManager {

  public static final Object e = new Object();
  public String b;
  public final Map<String, LottieImageAsset> d;
  public final Context a;
  public ImageAssetDelegate c;

  public ImageAssetManager(Drawable.Callback callback, String imagesFolder, ImageAssetDelegate assetDelegate, Map<String, LottieImageAsset> imageAssets) {
    this.b = imagesFolder;
    // Make sure a non-empty folder path ends with a separator.
    if (!TextUtils.isEmpty(imagesFolder)) {
      char lastChar = this.b.charAt(this.b.length() - 1);
      // For example, "images" becomes "images/" and "images/" is kept as is; a null or empty
      // folder is skipped by the check above.
      if (lastChar != '/') {
        this.b += '/';
      }
    }
    if (!(callback instanceof View)) {
      Logger.warning("LottieDrawable must be inside of a view for images to work.");
      d = new HashMap<>();
      a = null;
      return;
    }


    a = ((View) callback).getContext();
    d = imageAssets;
    this.c = assetDelegate;
  }


  public final Bitmap a(String id, Bitmap bitmap) {
    synchronized (e) {
      // Throws NullPointerException when no asset is registered under id, which always happens in
      // the empty map made for a non-View callback.
      d.get(id).setBitmap(bitmap);
      // Returns the same bitmap it was given.
      return bitmap;
    }
  }
}
