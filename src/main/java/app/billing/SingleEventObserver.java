/*
 * Wraps an observer given to SingleLiveEvent and forwards a change only if the event's shared
 * pending flag is still set. It clears the flag atomically, so each new value reaches one wrapper
 * once.
 */
package app.billing;

import androidx.lifecycle.Observer;

public final class SingleEventObserver implements Observer {

    public final SingleLiveEvent liveEvent;
    public final Observer observer;

    public SingleEventObserver(final SingleLiveEvent liveEvent, final Observer observer) {
        this.liveEvent = liveEvent;
        this.observer = observer;
    }

    @Override
    public void onChanged(Object value) {
        // Forward each newly set value only once
        if (liveEvent.pending.compareAndSet(true, false)) {
            observer.onChanged(value);
        }
    }
}
