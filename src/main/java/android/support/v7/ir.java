package android.support.v7;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Base for one load request whose target is held only weakly, so the target can be collected while
 * the load runs.
 */
abstract class ir<T> {

    final jl loader;
    final jo request;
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

    ir(jl loader, T target, jo request, int resourceId, int height,
            int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.loader = loader;
        this.request = request;
        // A null target leaves targetRef null, and getTarget then returns null. The back-pointer
        // lets an entry taken from loader.i's queue lead back to this action.
        this.targetRef = target == null ? null : new ActionReference<T>(this, target, loader.i);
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

    jo getRequest() {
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

    jl getLoader() {
        return loader;
    }

    jl.e getPriority() {
        return request.r;
    }

    Object getTag() {
        return tag;
    }

    abstract void complete(Bitmap result, jl.d from);

    abstract void error();

    static class ActionReference<M> extends WeakReference<M> {

        final ir action;

        public ActionReference(ir action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }

    }

}
