package com.bribetra.android.dot.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A subclass of {@link SingleEventLiveData} that queues values set while they cannot be
 * delivered right away and delivers them all when {@link #onActive()} is called.
 *
 * @param <T> The type of data held by this instance
 */
public class DeferredLiveData<T> extends SingleEventLiveData<T> {
    private Handler handler;
    private ArrayList<T> queue = new ArrayList<>();

    @Override
    public void postValue(@NonNull final T value) {
        // The handler is created on first use and bound to the main looper, so setValue always runs on
        // the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                DeferredLiveData.this.setValue(value);
            }
        });
    }

    @Override
    @MainThread
    public void setValue(@NonNull T value) {
        // Once anything is queued, later values also queue, so delivery order matches the order
        // values were set.
        if (hasActiveObservers() && queue.isEmpty()) {
            // nothing is waiting, so the value is delivered right away
            super.setValue(value);
        } else {
            // enqueue value that will be delivered when onActive() is called
            queue.add(value);
        }
    }

    @Override
    @MainThread
    protected void onActive() {
        // deliver all queued updates
        for (int i = 0; i < queue.size(); i++) {
            super.setValue(queue.get(i));
        }
        queue.clear();
    }

}
