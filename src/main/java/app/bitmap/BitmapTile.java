/*
 * A tile with an index, capacity and position that can draw into a Bitmap and be recycled.
 */
package app.bitmap;

import android.graphics.Bitmap;

public interface BitmapTile {
    int getIndex();
    int getCapacity();

    int getX();
    int getY();

    void draw(int i, int i2, Bitmap bitmap);

    void recycle();
}
