/*
 * Holds six public final ints describing a region's size, offset and column and row counts.
 */
package app.bitmap;

public class BitmapRegion {
    public final int width;
    public final int height;
    public final int offsetX;
    public final int offsetY;
    public final int columns;
    public final int rows;

    /**
     * Each value is stored as given, with no range checks.
     */
    public BitmapRegion(int id, int width, int height, int offsetX, int offsetY, int columns, int rows) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.columns = columns;
        this.rows = rows;
    }
}
