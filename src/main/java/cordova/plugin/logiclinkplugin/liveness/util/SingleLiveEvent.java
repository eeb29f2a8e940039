/*
 * A LiveData that hands each set or posted value to its observer once, so observing again after a
 * lifecycle restart does not replay the last value. A shared pending flag is raised by setValue
 * and postValue. It is cleared by the first wrapped observer that handles the change.
 */
package cordova.plugin.logiclinkplugin.liveness.util;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    public static final String TAG = "SingleLiveEvent";

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        if (hasActiveObservers()) {
            // With several observers, whichever wrapper runs first clears the flag, and the rest
            // skip the value.
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Deliver each value only once, after it has been set or posted.
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void setValue(final T value) {
        pending.set(true);
        super.setValue(value);
    }

    @Override
    public void postValue(T t) {
        pending.set(true);
        // LiveData merges several posts made before delivery, so only the last posted value
        // arrives, and it arrives once.
        super.postValue(t);
    }

    /**
     * Posts a null value to notify the observer.
     */
    public void clear() {
        // The null itself is delivered, so observers of a Void event treat it as the signal. Like
        // setValue, it must run on the main thread.
        setValue(null);
    }
}
