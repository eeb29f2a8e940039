package com.bribetra.android.dot;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.handler.FaceHandlerProvider;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.iface.IFace;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A brief description of how to initialize DOT Android Kit, please check
 * <a href="#initAsync(byte[], Dot.Listener)">{@link #initAsync(byte[], Dot.Listener)}</a> and
 * <a href="#initAsync(byte[], Dot.Listener, float)">{@link #initAsync(byte[], Dot.Listener, float)}</a> method description.
 * <p>
 * It also allows to enable/disable SDK logging by <a href="#setLoggingEnabled(boolean)">{@link #setLoggingEnabled(boolean)}</a> method.
 */
public class Dot {

    private static final String TAG = Utils.dotTag(Dot.class);

    /**
     * A single thread runs init and close in submission order, so a closeAsync queued after
     * initAsync never overlaps it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private final AtomicBoolean initialized = new AtomicBoolean();

    private Dot() {
    }

    /**
     * The holder class delays creating the instance until the first call, and class initialization
     * makes that creation thread safe.
     */
    public static Dot getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the version name of the SDK.
     */
    public static String getVersionName() {
        return "2.10.1";
    }

    /**
     * <p>
     * Entry point for DOT Android Kit.
     * <p>
     * Call this method to initialize SDK.
     * SDK initialization is asynchronous. Pass {@link Listener} to
     * receive callback about initialization result.
     * <p>
     * <p>
     * <strong>Only one instance of SDK can be initialized in one process!</strong>
     *
     * @param license The license the SDK will use to unlock features. The license is
     * linked to an hardware id.
     * @param listener Callback to receive initialization result.
     */
    public void initAsync(final byte[] license, final Listener listener) {
        // init and the listener callbacks run on the executor thread, not on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null threshold makes FaceHandlerProvider fall back to 600.
                init(license, listener, null);
            }
        });
    }


    /**
     * <p>
     * Entry point for DOT Android Kit.
     * <p>
     * Call this method to initialize SDK.
     * SDK initialization is asynchronous. Pass {@link Listener} to
     * receive callback about initialization result.
     * <p>
     * <p>
     * <strong>Only one instance of SDK can be initialized in one process!</strong>
     *
     *
     * @param license The license the SDK will use to unlock features. The license is
     * linked to an hardware id.
     * @param listener Callback to receive initialization result.
     *
     * @param faceDetectionConfidenceThreshold Face detection confidence threshold
     * (default: 600.0).
     */
    public void initAsync(final byte[] license, final Listener listener, final float faceDetectionConfidenceThreshold) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any value passed here, including 0, replaces the default of 600, but only when
                // no FaceHandler exists yet.
                init(license, listener, faceDetectionConfidenceThreshold);
            }
        });
    }



    /**
     * Check if the SDK is already initialized.
     *
     * @return True if the SDK is already initialized, otherwise false.
     */
    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * The flag is set only after both IFace and the FaceHandler are ready. Any exception leaves
     * the flag as it was and reaches onInitFail with the exception message, which may be null.
     */
    private void init(byte[] license, Listener listener,
            final Float faceDetectionConfidenceThreshold) {

        Logger2.debug(TAG, "Initializing DOT Android Kit: " + getVersionName() + "...");

        try {
            Logger2.debug(TAG, "Initializing " + IFace.getInstance().getVersion() + "...");

            IFace.getInstance().initWithLicence(license);

            Logger2.debug(TAG, "IFace initialized successfully.");

            Logger2.debug(TAG, "Creating FaceHandler...");

            // If a handler survives from an earlier init, it is returned as is and this threshold
            // is ignored.
            FaceHandlerProvider.getOrCreateFaceHandler(faceDetectionConfidenceThreshold);

            Logger2.debug(TAG, "FaceHandler created successfully.");

            initialized.set(true);

            // The flag is set before this call, so isInitialized already returns true inside
            // onInitSuccess.
            listener.onInitSuccess();

        } catch (final Exception e) {
            Logger2.error(TAG, "Unable to initialize DOT Android Kit.", e);
            listener.onInitFail(e.getMessage());
        }
    }

    /**
     * Set the internal verbose logging switch.
     *
     * @param enabled <tt>true</tt> to turn on internal logging.
     */
    public static void setLoggingEnabled(boolean enabled) {
        Logger2.setEnabled(enabled);
    }

    /**
     * <p>
     * Close any SDK resources from current process.
     *
     * @param listener Callback method to receive close result.
     */
    public void closeAsync(final Listener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "Closing DOT Android Kit...");

                Logger2.debug(TAG, "Closing FaceHandler...");

                // The handler is released before IFace is terminated, the reverse of the order in
                // init.
                FaceHandlerProvider.releaseFaceHandler();

                Logger2.debug(TAG, "FaceHandler closed.");

                Logger2.debug(TAG, "Terminating IFace...");

                IFace.getInstance().terminate();

                Logger2.debug(TAG, "IFace terminated.");

                initialized.set(false);

                listener.onClosed();
            }
        });
    }

    /**
     * This returns the IFace hardware id; nothing is read from the license.
     */
    public String getLicenseId() {
        return IFace.getInstance().getHardwareId();
    }

    private static class Holder {

        private static final Dot INSTANCE = new Dot();

    }

    /**
     * <p> SDK init listener. </p>
     * <p> Use to listen when initialization is done or fail. </p>
     * <p> There is information about status in callback method parameter. </p>
     * <p> This callback is executed on sdk working thread. </p>
     * <p> Please do not forget to switch to your UI thread when you show
     * information about success or fail.
     */
    public interface Listener {

        /**
         * <p> Called when initialization is done successfully. </p>
         */
        void onInitSuccess();

        /**
         * <p> Called when initialization is done not successfully. </p>
         *
         * @param message Information about init fail.
         */
        void onInitFail(String message);

        /**
         * Called when SDK is finished closing.
         */
        void onClosed();

    }

}
