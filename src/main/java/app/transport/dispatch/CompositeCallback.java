package app.transport.dispatch;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.box.BoxFragment;
import com.callefen.android.models.Box;

/* Left out of the build (see README):
import components.PendingProvider;

import config.StoreConfig;

import defaults.ConfigDefaults;

import executors.ExecutorCallback;

import inject.DeferredValue;
import inject.ValueProvider;

import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import messaging.TokenManager;

import payload.Payload;
*/
import kotlin.jvm.internal.Intrinsics;

/* Left out of the build (see README):
import player.PlaybackHost;

import schedule.ScheduleCallback;

import sync.TaskQueue;

import target.UploadTarget;

import tasks.CompletionSource;

import util.Checks;
import util.Flags;
import util.ListenerList;

// One class for several unrelated callback interfaces; which method is used depends on the constructor.
public final class CompositeCallback implements TaskQueue.Task, ListenerList.FlagsEvent, DeferredValue.Handler, ScheduleCallback, ExecutorCallback, Toolbar.OnMenuItemClickListener {
*/
// The guest toolbar menu of the box screen.
public final class CompositeCallback implements Toolbar.OnMenuItemClickListener {

    public final Object first;
    public final Object second;

    /**
     * Used by onMenuItemClick().
     */
    public CompositeCallback(Box box, BoxFragment fragment) {
        this.first = box;
        this.second = fragment;
    }

/* Left out of the build (see README):
    @Override
    public void handle(ValueProvider provider) {
        DeferredValue.Handler firstHandler = (DeferredValue.Handler) this.first;
        DeferredValue.Handler secondHandler = (DeferredValue.Handler) this.second;
        DeferredValue.Handler<Object> noOpHandler = PendingProvider.NO_OP_HANDLER;
        firstHandler.handle(provider);
        secondHandler.handle(provider);
    }

    @Override
    public void invoke(Object listener, Flags flags) {
        AnalyticsHub hub = (AnalyticsHub) this.first;
        PlaybackHost host = (PlaybackHost) this.second;
        AnalyticsCallback callback = (AnalyticsCallback) listener;
        AnalyticsCallback.Events events = (AnalyticsCallback.Events) flags;
        SparseArray<AnalyticsCallback.EventTime> eventTimes = hub.eventTimes;
        // Cleared first so that times from an earlier dispatch never remain.
        events.eventTimes.clear();

        // Copies the event time of every flagged event into the events object.
        for (int i = 0; i < events.flags.size(); ++i) {
            Checks.checkArgument(i >= 0 && i < events.flags.size());
            int keyAt = events.flags.keyAt(i);
            SparseArray<AnalyticsCallback.EventTime> selected = events.eventTimes;
            AnalyticsCallback.EventTime eventTime = eventTimes.get(keyAt);
            // Every flagged event must have a recorded time in the hub; a missing one throws.
            Objects.requireNonNull(eventTime);
            selected.append(keyAt, eventTime);
        }

        callback.onEvents();
    }

    @Override
    public Object execute() {
        EventUploader uploader = (EventUploader) this.first;
        UploadTarget target = (UploadTarget) this.second;
        return uploader.eventStore.loadBatch(target);
    }

    @Override
    public void onScheduled(Exception error) {
        CompletionSource source = (CompletionSource) this.first;
        Payload payload = (Payload) this.second;
        StoreConfig config = ConfigDefaults.CONFIG;
        // Fails the source with the error if there is one; otherwise completes it with the
        // payload.
        if (error != null) {
            source.setException(error);
        } else {
            source.task.setResult(payload);
        }

    }

*/
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Box box = (Box) this.first;
        BoxFragment fragment = (BoxFragment) this.second;
        int ignored = BoxFragment.DEFAULT_VALUE;
        Intrinsics.checkNotNullParameter(box, "$box");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Every item returns true, including ones that match none of the three ids.
        if (item.getItemId() == R.id.action_host_profile) {
            String host = box.getHost();
            Intrinsics.checkNotNull(host);
            Intrinsics.checkNotNullParameter(host, "uid");
            Intrinsics.checkNotNullParameter(host, "uid");
            Intrinsics.checkNotNullParameter(host, "uid");
            Intrinsics.checkNotNullParameter(host, "uid");
            Intrinsics.checkNotNullParameter(fragment, "$this$findNavController");
            NavController controller = NavHostFragment.findNavController(fragment);
            Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
            Bundle bundle = new Bundle();
            // The host's id is passed under the key uid to the profile destination.
            bundle.putString("uid", host);
            controller.navigate(R.id.action_global_userProfileFragment, bundle, null);
        } else if (item.getItemId() == R.id.action_view_playlist) {
            fragment.openSpotifyPlaylist();
        } else if (item.getItemId() == R.id.action_share_box) {
            fragment.shareBoxUrl();
        }

        return true;
    }
}
