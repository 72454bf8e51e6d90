/*
 * Callback that takes one progress value of the caller-chosen type.
 */
package storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT progress);
}
