package o1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import k1.k_2;

import w1.c_2;

public class ImageAssetManager {

  public static final Object e = new Object();
  public String b;
  public final Map<String, k_2> d;
  public final Context a;
  public k1.b_2 c;

  /**
   * A non-empty imagesFolder gets a trailing separator, so "images" becomes "images/". Null or ""
   * stays as given.
   */
  public ImageAssetManager(Drawable.Callback callback, String imagesFolder, k1.b_2 assetDelegate, Map<String, k_2> imageAssets) {
    this.b = imagesFolder;
    // Make sure a non-empty folder path ends with a separator.
    if (!TextUtils.isEmpty(imagesFolder)) {
      char lastChar = this.b.charAt(this.b.length() - 1);
      if (lastChar != '/') {
        this.b += '/';
      }
    }
    // Without a View, a and c stay null and d is a new empty map, so imageAssets is ignored.
    if (!(callback instanceof View)) {
      c_2.a("LottieDrawable must be inside of a view for images to work.");
      d = new HashMap<>();
      a = null;
      return;
    }


    a = ((View) callback).getContext();
    d = imageAssets;
    this.c = assetDelegate;
  }


  /**
   * The lock is static and shared by every instance. id must already be a key in d, otherwise get
   * returns null and this throws. Returns the same bitmap it stores.
   */
  public final Bitmap a(String id, Bitmap bitmap) {
    synchronized (e) {
      d.get(id).e = bitmap;
      return bitmap;
    }
  }
}
