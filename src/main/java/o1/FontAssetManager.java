package o1;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import p1.j_2;

import w1.c_2;

public class FontAssetManager {

  public final j_2<String> a = new j_2<>(0);
  public final Map<j_2<String>, Typeface> b = new HashMap<>();
  public final Map<String, Typeface> c = new HashMap<>();
  /**
   * Default extension, for example "Roboto" becomes "Roboto.ttf".
   */
  public String e = ".ttf";
  public final AssetManager d;

  public FontAssetManager(Drawable.Callback callback) {
    AssetManager am;
    // Assets can only be reached through a View's context. Any other callback leaves d null, so
    // later asset use must handle that.
    if (!(callback instanceof View)) {
      c_2.a("LottieDrawable must be inside of a view for images to work.");
      d = null;
      return;
    }

    am = ((View) callback).getContext().getAssets();
    d = am;
  }

}
