package app.livedata;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The pending flag is set on every setValue but never read or cleared in this class.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {

    // Marks that a new value has been set
    private final AtomicBoolean pending = new AtomicBoolean(false);


    @Override
    public void setValue(T t) {
        // The flag is set before the superclass call, so it is already true when setValue
        // dispatches.
        pending.set(true);
        super.setValue(t);
    }
}
