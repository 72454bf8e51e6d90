/*
 * Same single-method shape as OnProgressListener, but a separate type.
 */
package storage;

public interface OnProgressObserver<ProgressT> {
    void onProgress(ProgressT progress);
}
