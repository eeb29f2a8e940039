package com.bribetra.android.dot.utils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bribetra.android.commons.Logger2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A subclass of {@code o} that notifies its observer only once for each value set.
 *
 * @param <T> The type of data held by this instance
 */
public class SingleEventLiveData<T> extends MutableLiveData<T> {

    private static final String TAG = Utils.dotTag(SingleEventLiveData.class);
    /**
     * One flag shared by all observers, so each value reaches at most one of them.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        // Warns because the single shared flag lets only one wrapped observer consume each value.
        if (hasActiveObservers()) {
            Logger2.warn(TAG, "Multiple observers registered but only one will be notified of changes.");
        }
        // Forward a value only if it has not been delivered yet
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // Clears the flag atomically, so a value already consumed is not forwarded again.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void postValue(@Nullable T t) {
        // The flag must be set before the super call so the wrapper finds it set.
        pending.set(true);
        super.postValue(t);
    }

    @Override
    @MainThread
    public void setValue(@Nullable T t) {
        pending.set(true);
        super.setValue(t);
    }

}
