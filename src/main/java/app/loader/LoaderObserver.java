/*
 * Observer that forwards each value it receives to the callbacks' onLoadFinished for its loader,
 * then marks that a delivery happened. LoaderViewModel.onCleared reads that flag to decide whether
 * onLoaderReset is owed.
 */
package app.loader;

import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

public final class LoaderObserver implements Observer {

    public boolean hasDelivered = false;
    public final Loader loader;
    public final LoaderCallbacks callbacks;

    public LoaderObserver(Loader loader, LoaderCallbacks callbacks) {
        this.loader = loader;
        this.callbacks = callbacks;
    }

    @Override
    public final void onChanged(Object data) {
        callbacks.onLoadFinished(loader, data);
        hasDelivered = true;
    }

    @Override
    public final String toString() {
        return callbacks.toString();
    }
}
