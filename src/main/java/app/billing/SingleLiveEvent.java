package app.billing;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Live data that sends only new updates after subscription.
 * <p>
 * Observers are only called after an explicit new value has been set.
 * <p>
 * Note that only one observer is going to be notified of changes.
 */
public final class SingleLiveEvent extends MutableLiveData {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer observer) {

        // Warn when an observer is already registered
        if (hasObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal live data
        super.observe(owner, new SingleEventObserver(this, observer));
    }

    @Override
    public void setValue(Object t) {
        pending.set(true);
        super.setValue(t);
    }
}
