/*
 * Factory that returns a new, empty LoaderViewModel for any requested class, ignoring the class
 * argument.
 */
package app.loader;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class LoaderViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public final ViewModel create(Class cls) {
        return new LoaderViewModel();
    }
}
