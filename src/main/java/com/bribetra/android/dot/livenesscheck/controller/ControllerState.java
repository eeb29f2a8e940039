package com.bribetra.android.dot.livenesscheck.controller;

/**
 * IDLE and DONE both make processPhoto refuse frames. DONE also turns tracker liveness mode off;
 * IDLE does not.
 */
enum ControllerState {
    /**
     * Waits for 'start' event.
     */
    IDLE,

    /**
     * Started, waits for 'frame' event.
     */
    STARTED,

    /**
     * No face. Waits for 'frame' event.
     */
    WAITING_FACE,

    /**
     * Face found, doing face quality analysis. Waits for 'frame' event.
     */
    FACE_QA,

    /**
     * Everything is ready for liveness. Liveness check will be started after 'transition finished' event.
     */
    READY_FOR_LIVENESS,

    /**
     * Liveness segment running. Waits for 'frame' event or liveness timer.
     */
    LIVENESS_CHECK_RUNNING,

    /**
     * Result was given.
     */
    DONE
}
