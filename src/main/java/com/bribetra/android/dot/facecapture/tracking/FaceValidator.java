package com.bribetra.android.dot.facecapture.tracking;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.facecapture.analysis.FaceAnalyzer;
import com.bribetra.android.dot.facecapture.analysis.FaceState;
import com.bribetra.android.dot.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper class to process faces and validate them.
 */
public class FaceValidator {

    private final static String LOG_TAG = Utils.dotTag(FaceValidator.class);

    /**
     * Validation listener.
     */
    public interface ValidationListener {
        /**
         * Called when a valid face is found.
         * @param template analyzed face template
         */
        void onValidFace(FaceState template);

        /**
         * Called if the analysis yields no face state.
         */
        void onNoFace();
    }

    // Executor service for face validation.
    private ExecutorService executor;

    private ValidationListener listener;

    /**
     * Initializes new validator with a thread pool for validation tasks and registers
     * validation listener.
     *
     * @param listener listener notified about completed face validations
     */
    public FaceValidator(ValidationListener listener) {
        // Up to three faces are analysed at once. Callbacks run on pool threads and can arrive in
        // a different order from submission.
        this.executor = Executors.newFixedThreadPool(3);
        this.listener = listener;
    }

    /**
     * Stops the validator. It is then unable to process any other schedule tasks and all new submissions
     * are rejected. Also clears the listener.
     */
    public void stop() {
        // shutdown() does not cancel queued tasks; they still run with the listener they were
        // given.
        this.executor.shutdown();
        this.listener = null;
    }

    /**
     * Schedules a new task to process given face.
     *
     * @param face face to be validated and analyzed
     */
    public void submit(DetectedFace2 face) {
        // The listener is copied into the task when it is submitted. Clearing the field in stop()
        // does not affect tasks already queued.
        ValidationTask validationTask = new ValidationTask(face, listener);
        // After stop() the executor rejects new work, so calling this throws
        // RejectedExecutionException.
        executor.submit(validationTask);
    }

    /**
     * Internal runnable class that performs the analysis.
     */
    private static class ValidationTask implements Runnable {

        private final DetectedFace2 face;

        private final ValidationListener listener;

        ValidationTask(DetectedFace2 face, ValidationListener listener) {
            this.face = face;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // analyze the face
                FaceState state = FaceAnalyzer.analyze(face);

                if (listener != null) {
                    if (state != null) {
                        listener.onValidFace(state);
                    } else {
                        listener.onNoFace();
                    }
                }
            } catch (Exception e) {
                // A failing analysis is only logged. Neither onValidFace nor onNoFace is called
                // for that face.
                Logger2.error(LOG_TAG, "Face validation failed.", e);
            }
        }
    }

}
