package cordova.plugin.logiclinkplugin.liveness.util;

import android.util.Log;

import androidx.lifecycle.i;
import androidx.lifecycle.o;
import androidx.lifecycle.p;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes each value that is set or posted to an observer once. A repeat delivery with no new set
 * or post is swallowed.
 */
public class SingleLiveEvent<T> extends o<T> {

    public static final String TAG = "b";

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void a(i owner, final p<? super T> observer) {
        // Registration still goes ahead, but every wrapper shares one pending flag, so only the
        // first wrapper to run gets the value.
        if (e()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Deliver each value only once, after it has been set or posted.
        super.a(owner, new p<T>() {
            @Override
            public void a(T t) {
                // compareAndSet checks and resets in one atomic step, so a value is forwarded at
                // most once.
                if (pending.compareAndSet(true, false)) {
                    observer.a(t);
                }
            }
        });
    }

    @Override
    public void b(final T value) {
        pending.set(true);
        super.b(value);
    }

    @Override
    public void a(T t) {
        pending.set(true);
        super.a(t);
    }

    /**
     * Posts a null value to notify the observer.
     */
    public void clear() {
        b(null);
    }
}
