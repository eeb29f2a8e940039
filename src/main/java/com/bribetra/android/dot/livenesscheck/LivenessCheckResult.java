/*
 * Immutable outcome of a liveness check: an int state, plus an optional score and an optional list
 * of segment photos.
 */
package com.bribetra.android.dot.livenesscheck;

import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;

import java.util.List;

public class LivenessCheckResult {
    private final int state;
    private final Float score;
    private final List<SegmentPhoto> segmentPhotoList;

    public LivenessCheckResult(int state) {
        // A result built from a state alone has a null score and a null photo list, so callers
        // must check before using them.
        this(state, null, null);
    }

    public LivenessCheckResult(int state, Float score, List<SegmentPhoto> segmentPhotoList) {
        this.state = state;
        this.score = score;
        this.segmentPhotoList = segmentPhotoList;
    }

    public Float getScore() {
        return score;
    }

    public List<SegmentPhoto> getSegmentPhotoList() {
        return segmentPhotoList;
    }

    public int getState() {
        return state;
    }

    /**
     * Codes for the state field; the constructors do not check that a state is one of these.
     */
    public static class State {
        public static final int DONE = 1;
        public static final int FAILED_NO_MORE_SEGMENTS = 2;
        public static final int FAILED_EYES_NOT_DETECTED = 3;
        public static final int NO_FRONT_CAMERA = 4;
        public static final int NO_CAMERA_PERMISSION = 5;
    }
}
