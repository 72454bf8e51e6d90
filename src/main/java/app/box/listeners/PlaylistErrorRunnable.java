/*
 * Shows a no-playlist toast on the given activity and logs a failed playlist change with the
 * exception message when run. The kind set at construction picks only the log wording: 0 reports
 * an add failure, and any other value reports a remove failure. The toast text is the same in both
 * branches.
 */
package app.box.listeners;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.callefen.android.R;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class PlaylistErrorRunnable implements Runnable {
    public final int kind;
    public final FragmentActivity fragment;
    public final Exception error;

    public PlaylistErrorRunnable(FragmentActivity myfragment, Exception error, int kind) {
        this.kind = kind;
        this.fragment = myfragment;
        this.error = error;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                FragmentActivity myfragment = this.fragment;
                Exception error = this.error;
                // A null activity or exception throws here, before any toast is shown or anything
                // is logged.
                Intrinsics.checkNotNullParameter(myfragment, "$it");
                Intrinsics.checkNotNullParameter(error, "$e");
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(myfragment, R.string.no_playlist_found, 0).show();
                Timber.d(Intrinsics.stringPlus("Failed to add to playlist: ", error.getMessage()));
                return;
            }
            // Every kind other than 0, including negative values, takes this remove branch.
            default: {
                FragmentActivity myfragment = this.fragment;
                Exception error = this.error;
                Intrinsics.checkNotNullParameter(myfragment, "$it");
                Intrinsics.checkNotNullParameter(error, "$e");
                Toast.makeText(myfragment, R.string.no_playlist_found, 0).show();
                Timber.d(Intrinsics.stringPlus("Failed to remove from playlist: ", error.getMessage()));
            }
        }
    }
}
