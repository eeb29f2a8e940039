package com.bribetra.android.dot.livenesscheck.controller;

/**
 * Reported through onFaceStateChanged only on a change. TOO_FAR and TOO_CLOSE are checked before
 * LOW_QUALITY_FACE.
 */
public enum FaceLivenessState {
    /**
     * Valid state, liveness check can start.
     */
    OK,

    /**
     * Face not found.
     */
    NO_FACE,

    /**
     * Face was present before but is no longer found.
     */
    LOST,

    /**
     * Face quality is below the threshold.
     */
    LOW_QUALITY_FACE,

    /**
     * The detected face is too close.
     */
    TOO_CLOSE,

    /**
     * The detected face is too far.
     */
    TOO_FAR,
}
