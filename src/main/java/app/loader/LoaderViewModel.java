/*
 * ViewModel that keeps LoaderInfo entries in a SparseArrayCompat and tears all of them down when
 * it is cleared. FACTORY creates instances for a ViewModelProvider.
 */
package app.loader;

import androidx.lifecycle.ViewModel;
import androidx.loader.content.Loader;

import collection.SparseArrayCompat;

public class LoaderViewModel extends ViewModel {

    public static final LoaderViewModelFactory FACTORY = new LoaderViewModelFactory();
    public final SparseArrayCompat loaders = new SparseArrayCompat(0);
    public boolean creatingLoader = false;

    /**
     * For each entry in order: cancel and abandon the load, detach the pending observer, and call
     * onLoaderReset only if that observer delivered a result. Then unregister the listener and
     * reset the loader.
     */
    @Override
    public final void onCleared() {
        SparseArrayCompat loaders = this.loaders;
        int size = loaders.size;
        for (int i = 0; i < size; i++) {
            LoaderInfo loaderInfo = (LoaderInfo) loaders.valueAt(i);
            Loader loader = loaderInfo.loader;
            loader.cancelLoad();
            loader.abandon();
            LoaderObserver observer = loaderInfo.pendingObserver;
            if (observer != null) {
                loaderInfo.g(observer);
                if (observer.hasDelivered) {
                    observer.callbacks.onLoaderReset(observer.loader);
                }
            }
            loader.unregisterListener(loaderInfo);
            if (observer != null) {
                boolean hasDelivered = observer.hasDelivered;
            }
            loader.reset();
        }
        // Nulling the stored values and setting size to 0 empties the array and drops its
        // references to the LoaderInfo entries.
        int count = loaders.size;
        Object[] values = loaders.values;
        for (int i = 0; i < count; i++) {
            values[i] = null;
        }
        loaders.size = 0;
    }
}
