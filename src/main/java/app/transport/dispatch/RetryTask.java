package app.transport.dispatch;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.box.listeners.RequestAdapter;

import com.callefen.android.models.Request;

/* Left out of the build (see README):
import sync.TaskQueue;

import target.UploadTarget;

*/
/**
 * Handles the "more" popup menu of one request row. The item ids are the ones RequestAdapter
 * gives: 0 profile, 1 add to playlist, 2 remove from playlist, 3 delete, 4 block, 5 unblock.
 */
public final class RetryTask implements PopupMenu.OnMenuItemClickListener {

    public final Object owner;
    public final Object subject;
    public final int index;

/* Left out of the build (see README):
    public RetryTask(EventUploader uploader, UploadTarget target, int attempt) {
        this.owner = uploader;
        this.subject = target;
        this.index = attempt;
    }

*/
    public RetryTask(RequestAdapter adapter, Request request, int position) {
        this.owner = adapter;
        this.subject = request;
        this.index = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        RequestAdapter adapter = (RequestAdapter) this.owner;
        Request request = (Request) this.subject;
        int position = this.index;
        RequestAdapter.RequestActionListener listener = adapter.listener;
        switch (item.getItemId()) {
            case 0:
                listener.openUserProfile(request.getUser_id());
                return true;
            case 1:
                listener.addToPlaylist(request.getRequest_id(), request.getSpotify_trackid(), position);
                return true;
            case 2:
                listener.removeFromPlaylist(request.getRequest_id(), request.getSpotify_trackid(), position);
                return true;
            case 3:
                listener.deleteRequest(request.getRequest_id());
                return true;
            case 4:
                listener.blockUser(request.getUser_id());
                return true;
            case 5:
                listener.unblockUser(request.getUser_id());
                return true;
            default:
                return false;
        }
    }
}
