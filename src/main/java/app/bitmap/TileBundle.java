/*
 * Collects a tile source, a cached bitmap, a list of bitmap references and render options from a
 * builder into one holder.
 */
package app.bitmap;

import android.graphics.Bitmap;

import app.refs.SharedReference;
import app.render.RenderOptions;

import java.util.List;
import java.util.Objects;

public class TileBundle {
    public final TileSource source;
    public SharedReference<Bitmap> cachedBitmap;
    public List<SharedReference<Bitmap>> bitmaps;
    public RenderOptions options;
    public TileBundle(TileBundleBuilder builder) {
        // A null source makes requireNonNull throw NullPointerException, so no bundle is built.
        this.source = Objects.requireNonNull((TileSource) builder.source);
        this.cachedBitmap = SharedReference.copyOf((SharedReference<Bitmap>) builder.cachedBitmap);
        this.bitmaps = SharedReference.copyAll((List<SharedReference<Bitmap>>) builder.bitmaps);
        this.options = (RenderOptions) builder.options;
    }
}
