/*
 * Pairs one Loader with observer bookkeeping. The constructor registers this object as the
 * loader's listener under id 0, and the e and f overrides start and stop the loader. The pending
 * owner and observer let redeliverResult detach and reattach that observer.
 */
package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.e0_2;
import androidx.loader.content.Loader;
import androidx.loader.content.d_2;

import debug.DebugUtils;

public final class LoaderInfo extends e0_2 implements d_2 {

    public final Loader loader;
    /**
     * Holds the LifecycleOwner that redeliverResult passes to d; it is cast to that type there.
     */
    public Object pendingData;
    public LoaderObserver pendingObserver;

    public LoaderInfo(Loader loader) {
        this.loader = loader;
        loader.registerListener(0, this);
    }

    @Override
    public final void e() {
        loader.startLoading();
    }

    @Override
    public final void f() {
        loader.stopLoading();
    }

    /**
     * After the superclass g, both pending fields are cleared, so a later redeliverResult does
     * nothing.
     */
    @Override
    public final void g(Observer observer) {
        super.g(observer);
        pendingData = null;
        pendingObserver = null;
    }

    public final void redeliverResult() {
        Object owner = pendingData;
        LoaderObserver observer = pendingObserver;
        if (owner == null || observer == null) {
            return;
        }
        // Calls super.g directly rather than this override, so the pending owner and observer are
        // still set for the d call that follows.
        super.g(observer);
        d((LifecycleOwner) owner, observer);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("LoaderInfo{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" #");
        // Always prints id 0, the id used when the listener was registered.
        sb.append(0);
        sb.append(" : ");
        DebugUtils.appendClassTag(sb, loader);
        sb.append("}}");
        return sb.toString();
    }
}
