package app.box.listeners;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.callefen.android.R;

import java.io.IOException;

/**
 * Kind 0 reports a failed add to a playlist, and any other kind a failed removal.
 */
public final class PlaylistErrorRunnable implements Runnable {
    public final int kind;
    public final FragmentActivity fragment;
    public final IOException error;

    public PlaylistErrorRunnable(FragmentActivity myfragment, IOException error, int kind) {
        this.kind = kind;
        this.fragment = myfragment;
        this.error = error;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                FragmentActivity myfragment = this.fragment;
                IOException error = this.error;
                m6.a_2.k(myfragment, "$it");
                m6.a_2.k(error, "$e");
                // Duration 0 is Toast.LENGTH_SHORT. Both kinds show the same text, so only the
                // message below tells them apart.
                Toast.makeText(myfragment, R.string.no_playlist_found, 0).show();
                // getMessage() may be null, and that null is passed on inside the message.
                jh.a_2.a.a(m6.a_2.t("Failed to add to playlist: ", error.getMessage()));
                return;
            }
            default: {
                FragmentActivity myfragment = this.fragment;
                IOException error = this.error;
                m6.a_2.k(myfragment, "$it");
                m6.a_2.k(error, "$e");
                Toast.makeText(myfragment, R.string.no_playlist_found, 0).show();
                jh.a_2.a.a(m6.a_2.t("Failed to remove from playlist: ", error.getMessage()));
            }
        }
    }
}
