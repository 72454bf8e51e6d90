package app.transport.dispatch;

/* Left out of the build (see README):
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.view.Surface;

*/
import app.boxui.BoxCreationViewModel;
import app.box.listeners.BoxUpdateListener;
/* Left out of the build (see README):
import app.core.PushToken;

import audio.AudioEvents;

import auth.SignedInUser;

import bus.BusEvent;
import bus.BusEventHandler;
*/

import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.internal.Intrinsics;

import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.create.BoxConfirmationFragment;
import com.callefen.android.models.Box;
import com.callefen.android.models.SpotifyPlaylist.SpotifyPlaylist;

import com.google.firebase.database.FirebaseDatabase;

/* Left out of the build (see README):
import database.Database;

import extractor.SeekIndex;

import inject.DeferredValue;
import inject.ValueProvider;

import java.util.Arrays;
*/
import java.util.HashMap;
import java.util.Objects;

/* Left out of the build (see README):
import messaging.TokenManager;

import player.CombinedTimeline;
import player.MediaTimeline;
import player.PendingMessage;
import player.PlaybackLoop;
import player.PlayerController;
import player.PlayerException;

import source.StreamPeriod;
import source.StreamSource;

import storage.ListenerRegistry;

import tracking.Tracker;

import updates.Update;

import util.Checks;
import util.Platform;
import util.PlayerLog;

import video.VideoEvents;

*/
/**
 * Runs one of two actions chosen by kind, which each constructor fixes to 15 or 16. first
 * and second hold that action's two arguments and are cast back in run(), so they must match the
 * types of the constructor that set kind.
 */
public final class DispatchTask implements Runnable {

    public final int kind;

    public final Object first;

    public final Object second;

/* Left out of the build (see README):
    public DispatchTask(JobInfoSchedulerService service, JobParameters params) {
        this.kind = 0;
        this.first = service;
        this.second = params;
    }

    public DispatchTask(PlayerController player, PlaybackLoop.StateUpdate update) {
        this.kind = 1;
        this.first = player;
        this.second = update;
    }

    public DispatchTask(PlaybackLoop loop, PendingMessage message) {
        this.kind = 2;
        this.first = loop;
        this.second = message;
    }

    public DispatchTask(AudioEvents.Dispatcher dispatcher, String decoderName) {
        this.kind = 3;
        this.first = dispatcher;
        this.second = decoderName;
    }

    public DispatchTask(AudioEvents.Dispatcher dispatcher, Exception error) {
        this.kind = 4;
        this.first = dispatcher;
        this.second = error;
    }

    public DispatchTask(CodecCallback callback, Runnable task) {
        this.kind = 5;
        this.first = callback;
        this.second = task;
    }

    public DispatchTask(StreamPeriod period, SeekIndex seekIndex) {
        this.kind = 6;
        this.first = period;
        this.second = seekIndex;
    }

    public DispatchTask(Update.Handler handler, Update update) {
        this.kind = 7;
        this.first = handler;
        this.second = update;
    }

    public DispatchTask(VideoEvents.Dispatcher dispatcher, Surface surface) {
        this.kind = 8;
        this.first = dispatcher;
        this.second = surface;
    }

    public DispatchTask(VideoEvents.Dispatcher dispatcher, String decoderName) {
        this.kind = 9;
        this.first = dispatcher;
        this.second = decoderName;
    }

    public DispatchTask(PendingProvider provider, ValueProvider value) {
        this.kind = 10;
        this.first = provider;
        this.second = value;
    }

    public DispatchTask(DeferredSet set, ValueProvider value) {
        this.kind = 11;
        this.first = set;
        this.second = value;
    }

    public DispatchTask(Map.Entry entry, BusEvent event) {
        this.kind = 12;
        this.first = entry;
        this.second = event;
    }

    public DispatchTask(TokenManager.Callback callback, PushToken token) {
        this.kind = 13;
        this.first = callback;
        this.second = token;
    }

    public DispatchTask(ListenerRegistry registry, Object listener) {
        this.kind = 14;
        this.first = registry;
        this.second = listener;
    }

*/
    public DispatchTask(SpotifyPlaylist playlist, BoxSettingsFragment fragment) {
        this.kind = 15;
        this.first = playlist;
        this.second = fragment;
    }

    public DispatchTask(SpotifyPlaylist playlist, BoxConfirmationFragment fragment) {
        this.kind = 16;
        this.first = playlist;
        this.second = fragment;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String uid = null;
        boolean live = false;
        switch (kind) {
/* Left out of the build (see README):
            case 0:
                {
                    JobService service = (JobInfoSchedulerService) this.first;
                    JobParameters params = (JobParameters) second;
                    int ignored = JobInfoSchedulerService.t;
                    // Passing false tells the job system that the finished job should not be
                    // rescheduled.
                    service.jobFinished(params, false);
                    return;
                }
            case 1:
                {
                    PlayerController player = (PlayerController) this.first;
                    PlaybackLoop.StateUpdate update = (PlaybackLoop.StateUpdate) second;
                    // The acknowledged operations are subtracted from the pending count, and the
                    // result decides below whether this update is applied or only accumulated.
                    int remaining = player.pendingOperationAcks -= update.operationAcks;
                    // The discontinuity and play-when-ready reasons are stored even while
                    // operations are still pending, so the update that is finally applied can
                    // report them.
                    if (update.positionDiscontinuity) {
                        player.hasPendingDiscontinuity = true;
                        player.pendingDiscontinuityReason = update.discontinuityReason;
                    }
                    if (update.hasPlayWhenReadyChange) {
                        player.pendingPlayWhenReadyChangeReason = update.playWhenReadyChangeReason;
                    }
                    // The state is only applied once every pending operation has been acknowledged.
                    if (remaining == 0) {
                        MediaTimeline timeline = update.playbackInfo.timeline;
                        // Going from a non-empty to an empty timeline resets the masking window
                        // index to -1 and its position to 0.
                        if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                            player.maskingWindowIndex = -1;
                            player.maskingWindowPositionMs = 0L;
                        }
                        if (!timeline.isEmpty()) {
                            List list = Arrays.asList(((CombinedTimeline) timeline).timelines);
                            // The combined timeline must hold exactly one child per media source
                            // holder, because the loop pairs them by index.
                            Checks.checkState(list.size() == player.mediaSourceHolders.size());
                            for (int index = 0; index < list.size(); index++) {
                                player.mediaSourceHolders.get(index).timeline = (MediaTimeline) list.get(index);
                            }
                        }
                        // The flag is read and cleared before the update is applied, so each
                        // discontinuity is reported once.
                        boolean discontinuity = player.hasPendingDiscontinuity;
                        player.hasPendingDiscontinuity = false;
                        player.updatePlaybackInfo(update.playbackInfo, discontinuity, player.pendingDiscontinuityReason, 1, player.pendingPlayWhenReadyChangeReason, false);
                    }
                    return;
                }
            case 2:
                {
                    PlaybackLoop loop = (PlaybackLoop) this.first;
                    PendingMessage message = (PendingMessage) second;
                    Objects.requireNonNull(loop);
                    // run() cannot throw the checked PlayerException, so it is logged and rethrown
                    // unchecked.
                    try {
                        loop.deliverMessage(message);
                        return;
                    } catch (PlayerException e) {
                        PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                        throw new RuntimeException(e);
                    }
                }
            // Cases 3, 4, 8 and 9 pass their second argument straight on to the dispatcher's
            // listener.
            case 3:
                {
                    AudioEvents.Dispatcher dispatcher = (AudioEvents.Dispatcher) this.first;
                    String decoderName = (String) second;
                    AudioEvents listener = dispatcher.listener;
                    int sdk = Platform.SDK_INT;
                    listener.onDecoderReleased(decoderName);
                    return;
                }
            case 4:
                {
                    AudioEvents.Dispatcher dispatcher = (AudioEvents.Dispatcher) this.first;
                    Exception error = (Exception) second;
                    AudioEvents listener = dispatcher.listener;
                    int sdk = Platform.SDK_INT;
                    listener.onSinkError(error);
                    return;
                }
            case 5:
                {
                    CodecCallback callback = (CodecCallback) this.first;
                    Runnable task = (Runnable) second;
                    // All flush bookkeeping happens under callback.lock. After shutdown the task
                    // is dropped without running.
                    synchronized (callback.lock) {
                        if (!callback.shutDown) {
                            // Each completion decrements the count. Only the one that brings it to
                            // exactly zero flushes and runs the task. A negative count means more
                            // completions than requests and is recorded as an error.
                            long pending = callback.pendingFlushCount -= 1L;
                            if (pending <= 0L) {
                                if (pending < 0L) {
                                    callback.setError(new IllegalStateException());
                                } else {
                                    callback.flush();
                                    // Errors from the task are recorded on the callback rather
                                    // than thrown. Other exceptions are wrapped, so setError
                                    // receives an IllegalStateException in every branch.
                                    try {
                                        task.run();
                                    } catch (IllegalStateException e) {
                                        callback.setError(e);
                                    } catch (Exception e) {
                                        callback.setError(new IllegalStateException(e));
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            case 6:
                {
                    StreamPeriod period = (StreamPeriod) this.first;
                    SeekIndex seekIndex = (SeekIndex) second;
                    // -9223372036854775807L marks an unset time.
                    period.seekIndex = period.headers == null ? seekIndex : new SeekIndex.Unseekable(-9223372036854775807L, 0L);
                    period.durationUs = seekIndex.getDurationUs();
                    // Live needs both an unknown length (-1) and an unset duration; if either is
                    // known, the period is not live.
                    if (period.length == -1L && seekIndex.getDurationUs() == -9223372036854775807L) {
                        live = true;
                    }
                    period.isLive = live;
                    period.dataType = live ? 7 : 1;
                    StreamPeriod.Listener listener = period.listener;
                    long durationUs = period.durationUs;
                    boolean seekable = seekIndex.isSeekable();
                    boolean isLive = period.isLive;
                    ((StreamSource) listener).onSourceInfoRefreshed(durationUs, seekable, isLive);
                    // Preparation is finished only once; an already prepared period just reports
                    // the refresh.
                    if (!period.prepared) {
                        period.maybeFinishPrepare();
                    }
                    return;
                }
            case 7:
                {
                    Update.Handler handler = (Update.Handler) this.first;
                    Update update = (Update) second;
                    Update.Handler defaultHandler = Update.Handler.DEFAULT;
                    handler.handle(update);
                    return;
                }
            case 8:
                {
                    VideoEvents.Dispatcher dispatcher = (VideoEvents.Dispatcher) this.first;
                    Surface surface = (Surface) second;
                    VideoEvents listener = dispatcher.listener;
                    int sdk = Platform.SDK_INT;
                    listener.onFirstFrameRendered(surface);
                    return;
                }
            case 9:
                {
                    VideoEvents.Dispatcher dispatcher = (VideoEvents.Dispatcher) this.first;
                    String decoderName = (String) second;
                    VideoEvents listener = dispatcher.listener;
                    int sdk = Platform.SDK_INT;
                    listener.onDecoderReleased(decoderName);
                    return;
                }
            case 10:
                {
                    PendingProvider provider = (PendingProvider) this.first;
                    ValueProvider value = (ValueProvider) second;
                    int mode = ComponentHost.MODE;
                    // A delegate other than EMPTY means a value was already provided.
                    if (provider.delegate != PendingProvider.EMPTY) {
                        throw new IllegalStateException("provide() can be called only once.");
                    }
                    DeferredValue.Handler handler;
                    // The handler is taken and cleared under the lock and then called outside it,
                    // so it never runs while holding the provider's monitor.
                    synchronized (provider) {
                        handler = provider.handler;
                        provider.handler = null;
                        provider.delegate = value;
                    }
                    handler.handle(value);
                    return;
                }
            case 11:
                {
                    DeferredSet set = (DeferredSet) this.first;
                    ValueProvider value = (ValueProvider) second;
                    int mode = ComponentHost.MODE;
                    synchronized (set) {
                        // While values is null the set is unresolved, so the provider is queued;
                        // once resolved, its value is fetched and added at once.
                        if (set.values == null) {
                            set.pending.add(value);
                        } else {
                            set.values.add(value.get());
                        }
                    }
                    return;
                }
            case 12:
                {
                    Map.Entry entry = (Map.Entry) this.first;
                    BusEvent event = (BusEvent) second;
                    ((BusEventHandler) entry.getKey()).handle(event);
                    return;
                }
            case 13:
                ((TokenManager.Callback) this.first).onToken(((PushToken) second).token);
                return;
            case 14:
                {
                    ListenerRegistry registry = (ListenerRegistry) this.first;
                    Object listener = second;
                    Objects.requireNonNull(registry);
                    // Both arguments are checked before locking, so a null listener fails without
                    // touching either collection.
                    Objects.requireNonNull(listener, "null reference");
                    // Removal from both collections and the tracker release happen under the
                    // owner's lock, so the three change together.
                    synchronized (registry.owner.lock) {
                        registry.activeListeners.remove(listener);
                        registry.listeners.remove(listener);
                        Tracker.INSTANCE.release(listener);
                    }
                    return;
                }
*/
            case 15:
                {
                    SpotifyPlaylist playlist = (SpotifyPlaylist) this.first;
                    BoxSettingsFragment fragment = (BoxSettingsFragment) second;
                    Intrinsics.checkNotNullParameter(playlist, "$playlist");
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    String id = playlist.getId();
                    BoxViewModel viewModel = fragment.getBoxViewModel();
                    Intrinsics.checkNotNullExpressionValue(id, "playlistId");
                    Objects.requireNonNull(viewModel);
                    // Both keys go into one updateChildren call. For box id b1 they are
                    // boxes/b1/playlist_id and boxes/b1/playlist_enabled.
                    HashMap map = new HashMap();
                    StringBuilder idPath = new StringBuilder();
                    idPath.append("boxes/");
                    idPath.append(viewModel.boxId.getValue());
                    idPath.append("/playlist_id");
                    map.put(idPath.toString(), id);
                    StringBuilder enabledPath = new StringBuilder();
                    enabledPath.append("boxes/");
                    enabledPath.append(viewModel.boxId.getValue());
                    enabledPath.append("/playlist_enabled");
                    map.put(enabledPath.toString(), true);
                    FirebaseDatabase.getInstance().getReference().updateChildren(map).addOnCompleteListener(new BoxUpdateListener(viewModel, 1));
                    return;
                }
            default:
                {
                    SpotifyPlaylist playlist = (SpotifyPlaylist) this.first;
                    BoxConfirmationFragment fragment = (BoxConfirmationFragment) second;
                    Intrinsics.checkNotNullParameter(playlist, "$playlist");
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    String id = playlist.getId();
                    Box box = fragment.box;
                    // The id is set only when a box exists; a null box fails the checkNotNull
                    // below.
                    if (box != null) {
                        box.setPlaylist_id(id);
                    }

                    // Hours are converted to milliseconds: 2 hours gives 2 * 60 * 60 * 1000 =
                    // 7,200,000.
                    long durationMillis = fragment.getSelectedTime() * 60 * 60 * 1000;
                    BoxCreationViewModel viewModel = fragment.getConfirmationViewModel();
                    FirebaseUser user = fragment.getCurUser();
                    if (user != null) {
                        uid = user.getUid();
                    }

                    // Without a signed-in user, uid stays null and this check fails before
                    // createBox runs.
                    Intrinsics.checkNotNull(uid);
                    Box confirmedBox = fragment.box;
                    Intrinsics.checkNotNull(confirmedBox);
                    viewModel.createBox(uid, confirmedBox, durationMillis);
                    return;
                }
        }
    }
}
