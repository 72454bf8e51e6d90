/*
 * Reports a failed playlist change on screen with a short toast using the no playlist found text,
 * plus a debug log of the exception message. Mode 0 logs an add failure; any other mode logs a
 * remove failure after the same toast.
 */
package app.box.listeners;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.callefen.android.R;

import timber.log.Timber;

public final class PlaylistFailureRunnable implements Runnable {
  public final Exception error;
  public final int mode;
  public final FragmentActivity activity;

  @Override
  public final void run() {
    switch(mode) {
      case 0:
        FragmentActivity activity = this.activity;
        Exception error2 = this.error;
        Toast.makeText(activity, (int) R.string.no_playlist_found, 0).show();
        // A null exception message is concatenated as the text null; 0 in the toast is
        // Toast.LENGTH_SHORT.
        Timber.d("Failed to add to playlist: " + error2.getMessage());
        return;

      default:
        FragmentActivity activity2 = this.activity;
        Exception error3 = this.error;
        Toast.makeText(activity2, (int) R.string.no_playlist_found, 0).show();
        Timber.d("Failed to remove from playlist: " + error3.getMessage());
        return;
    }
  }

  public PlaylistFailureRunnable(FragmentActivity activity, Exception exception, int i) {
    this.mode = i;
    this.activity = activity;
    this.error = exception;
  }
}
