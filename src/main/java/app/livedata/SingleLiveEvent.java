package app.livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Delivers each value set once: the pending flag is set on every setValue and cleared by the one
 * observer that takes the value.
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

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, t -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }
}
