package app.transport.dispatch;

import androidx.appcompat.widget.r0_2;

import app.box.listeners.RequestAdapter;

import com.callefen.android.models.Request;

import sync.TaskQueue;

import target.UploadTarget;

/**
 * execute() casts owner to EventUploader, so it applies only to objects built with the first
 * constructor.
 */
public final class RetryTask implements TaskQueue.Task, r0_2.a_2 {

    public final Object owner;
    public final Object subject;
    public final int index;

    public RetryTask(EventUploader uploader, UploadTarget target, int attempt) {
        this.owner = uploader;
        this.subject = target;
        this.index = attempt;
    }

    public RetryTask(RequestAdapter adapter, Request request, int position) {
        this.owner = adapter;
        this.subject = request;
        this.index = position;
    }

    @Override
    public Object execute() {
        EventUploader uploader = (EventUploader) this.owner;
        UploadTarget target = (UploadTarget) this.subject;
        int attempt = this.index;
        TaskListener scheduler = uploader.scheduler;
        // Reports the target to the scheduler with the next attempt number, attempt + 1.
        scheduler.onStatusChanged(target, attempt + 1);
        return null;
    }
}
