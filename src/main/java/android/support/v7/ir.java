package android.support.v7;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Base for one load request whose target is held only weakly, so the target can be collected while
 * the load runs.
 */
abstract class ir<T> {

    final Picasso loader;
    final Request request;
    final WeakReference<T> targetRef;
    final String key;
    final boolean noFade;
    final int errorResId;
    final Drawable errorDrawable;
    final Object tag;
    boolean cancelled;
    boolean completed;
    final int resourceId;
    final int height;

    ir(Picasso loader, T target, Request request, int resourceId, int height,
            int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.loader = loader;
        this.request = request;
        // A null target leaves targetRef null, and getTarget then returns null. Picasso's own
        // reference queue (referenceQueue) is package-private, so no queue is given here.
        this.targetRef = target == null ? null : new ActionReference<T>(this, target, null);
        this.resourceId = resourceId;
        this.height = height;
        this.noFade = noFade;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // With no tag given, the action is its own tag, so getTag never returns null.
        this.tag = (tag != null ? tag : this);
    }

    /**
     * Only sets the flag; nothing else is stopped here.
     */
    void cancel() {
        cancelled = true;
    }

    Request getRequest() {
        return request;
    }

    T getTarget() {
        return targetRef == null ? null : targetRef.get();
    }

    String getKey() {
        return key;
    }

    boolean isCancelled() {
        return cancelled;
    }

    boolean isCompleted() {
        return completed;
    }

    int getResourceId() {
        return resourceId;
    }

    int getHeight() {
        return height;
    }

    Picasso getLoader() {
        return loader;
    }

    Picasso.Priority getPriority() {
        return request.priority;
    }

    Object getTag() {
        return tag;
    }

    abstract void complete(Bitmap result, Picasso.LoadedFrom from);

    abstract void error();

    static class ActionReference<M> extends WeakReference<M> {

        final ir action;

        public ActionReference(ir action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }

    }

}
