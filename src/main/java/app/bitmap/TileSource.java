/*
 * Reports a tiled image's size, grid counts, offsets, regions and bitmap config, and returns tiles
 * by index.
 */
package app.bitmap;

import android.graphics.Bitmap;

public interface TileSource {
    boolean isLoaded();
    int getWidth();
    int getHeight();
    int getRowCount();
    int getColumnCount();
    int getTileCount();

    int[] getPixelOffsets();

    BitmapRegion getRegion(int i);

    Bitmap.Config getBitmapConfig();
    BitmapTile getTile(int index);
}
