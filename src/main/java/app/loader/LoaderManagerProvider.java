/*
 * Builds a new ScaleLookup on each call from a lifecycle owner and its ViewModelStore. The owner
 * must also be a ViewModelStoreOwner, or the cast throws ClassCastException.
 */
package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

public abstract class LoaderManagerProvider {

    public static ScaleLookup getLoaderManager(LifecycleOwner lifecycleOwner) {
        return new ScaleLookup(lifecycleOwner, ((ViewModelStoreOwner)lifecycleOwner).getViewModelStore());
    }
}
