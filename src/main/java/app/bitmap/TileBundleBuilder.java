package app.bitmap;

import android.graphics.Bitmap;

import app.refs.SharedReference;
import app.render.RenderOptions;

import java.util.List;

/**
 * The parts a {@link TileBundle} is made from; the bundle takes its own copies of the references.
 */
public class TileBundleBuilder {
    public TileSource source;
    public SharedReference<Bitmap> cachedBitmap;
    public List<SharedReference<Bitmap>> bitmaps;
    public RenderOptions options;
}
