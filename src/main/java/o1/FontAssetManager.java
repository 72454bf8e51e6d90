/*
 * Sets up font lookup state for a Lottie drawable. When the callback is a View, the AssetManager
 * comes from that view's context. Otherwise a warning is logged and d stays null.
 */
package o1;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.airbnb.lottie.model.MutablePair;

import com.airbnb.lottie.utils.Logger;

public class FontAssetManager {

  public final MutablePair<String> a = new MutablePair<>();
  public final Map<MutablePair<String>, Typeface> b = new HashMap<>();
  public final Map<String, Typeface> c = new HashMap<>();
  /**
   * Starts as ".ttf" and, being non-final, can be replaced after construction.
   */
  public String e = ".ttf";
  public final AssetManager d;

  public FontAssetManager(Drawable.Callback callback) {
    AssetManager am;
    if (!(callback instanceof View)) {
      Logger.warning("LottieDrawable must be inside of a view for images to work.");
      // Without a View there is no Context to read assets from, so d is left null.
      d = null;
      return;
    }

    am = ((View) callback).getContext().getAssets();
    d = am;
  }

}
