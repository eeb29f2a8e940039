package com.bribetra.android.dot.camera;

import android.os.Handler;
import android.os.HandlerThread;

public class CameraThreadHolder {

    /**
     * Holder for singleton {@link Handler} of the camera {@link HandlerThread}.
     */
    private static class HandlerHolder {

        private static final Handler handler;

        static {
            HandlerThread handlerThread = new HandlerThread("CAMERA_THREAD");
            // The thread must be started before getLooper, which returns null for an unstarted
            // thread.
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Gets the handler to post runnables onto camera thread.
     *
     * @return The camera thread handler.
     */
    public static Handler getHandler() {
        return HandlerHolder.handler;
    }
}
