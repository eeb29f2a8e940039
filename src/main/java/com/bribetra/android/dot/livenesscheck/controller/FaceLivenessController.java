/*
 * Runs a face liveness check as a state machine driven by face tracker events. start() creates and
 * initializes the tracker and routes its events here, and start(SegmentSettings) loads the
 * position segments and enters STARTED; start() must come first, because entering STARTED calls
 * into the tracker. Each photo given to processPhoto goes to the tracker, whose listener calls
 * processFrame or handleFaceNotFound. Frames move the state through face checks (distance, then
 * shadow) to READY_FOR_LIVENESS, which switches on the tracker's liveness mode and announces the
 * first segment. onTransitionFinished places the dot and starts the 350 ms timer. Each segment
 * ends when the tracker's liveness frame count reaches the expected value or the timer runs out,
 * and results, failures and per-segment photos go out through Callback.
 */
package com.bribetra.android.dot.livenesscheck.controller;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.facecapture.analysis.FaceAnalyzer;
import com.bribetra.android.dot.facecapture.analysis.FaceState;
import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;
import com.bribetra.android.dot.facecapture.tracking.FaceTracker2;
import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;
import com.bribetra.android.dot.livenesscheck.model.SegmentConfiguration;
import com.bribetra.android.dot.livenesscheck.model.SegmentSettings;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.iface.Face;
import com.bribetra.iface.VisualObject;
import com.bribetra.iface.enums.LivenessState;
import com.bribetra.iface.enums.TrackedObjectFaceType;

import java.util.ArrayList;
import java.util.List;

public class FaceLivenessController {

    private static final String TAG = Utils.dotTag(FaceLivenessController.class);


    /**
     * Passed with trackerMaxSize and minDotCount to the FaceTracker2 created in start().
     */
    private final double trackerMinSize;

    private final double trackerMaxSize;

    /**
     * checkDistance accepts face sizes within plus or minus this value.
     */
    private final double maxDistance;

    /**
     * A face whose shadow value is below this is reported as LOW_QUALITY_FACE.
     */
    private final float qualityThreshold = 0.30f;

    /**
     * Used as the time limit for each segment and for the wait for the tracker to start liveness
     * progress.
     */
    private final int timerDelayMs = 350;

    private final int minDotCount;

    private final Callback callback;

    /**
     * Written inside a lock on this; processPhoto reads it through the synchronized getter.
     */
    private ControllerState controllerState;

    /**
     * The tracker liveness frame count that marks the current segment as done. It is set to 1 on
     * entering READY_FOR_LIVENESS and goes up by one for each segment that completes with a
     * matching count.
     */
    private int livenessFrameIndex;

    private List<PositionSegment> segments;

    /**
     * null means no segment has been announced in this run; advanceSegment turns null into 0.
     */
    private Integer segmentIndex;

    private FaceTracker2 faceTracker;

    /**
     * The last face state reported through the callback; null means nothing has been reported
     * since start(SegmentSettings).
     */
    private FaceLivenessState faceLivenessState;

    private TimeoutTimer timer;

    /**
     * Photos captured for the segments, in capture order.
     */
    private List<SegmentPhoto> segmentPhotos;

    public FaceLivenessController(Callback callback, SegmentSettings segmentSettings) {
        this.callback = callback;
        this.trackerMinSize = segmentSettings.getMinFaceSizeRatio();
        this.trackerMaxSize = segmentSettings.getMaxFaceSizeRatio();
        this.maxDistance = segmentSettings.getProximityTolerance();
        this.minDotCount = segmentSettings.getMinValidSegmentCount();
        this.controllerState = ControllerState.IDLE;
        this.timer = new TimeoutTimer(timerDelayMs);
    }

    /**
     * Registered on the tracker in start() and detached in release().
     */
    private final FaceTracker2.TrackingListener trackerListener = new FaceTracker2.TrackingListener() {
        @Override
        public void onInitialized() {
            callback.onInitialized();
        }

        @Override
        public void onFrameWithoutFace(Photo photo) {
            handleFaceNotFound(photo);
        }

        @Override
        public void onFaceTracked(VisualObject visualObject, Photo photo) {
            processFrame(visualObject, photo);
        }
    };

    /**
     * The bounds are inclusive. For example, with maxDistance 0.1, a size of 0.15 gives TOO_FAR,
     * -0.15 gives TOO_CLOSE, and 0.1 gives OK.
     */
    private FaceLivenessState checkDistance(FaceState faceState) {
        if (faceState.getSize() > maxDistance) {
            return FaceLivenessState.TOO_FAR;
        }
        if (faceState.getSize() < -maxDistance) {
            return FaceLivenessState.TOO_CLOSE;
        }
        return FaceLivenessState.OK;
    }

    /**
     * With the 0.30 threshold, a shadow of 0.29 fails and 0.30 passes.
     */
    private FaceLivenessState checkQuality(FaceState faceState) {
        if (faceState.getShadow() < qualityThreshold) {
            return FaceLivenessState.LOW_QUALITY_FACE;
        }
        return FaceLivenessState.OK;
    }

    /**
     * finishLiveness sets IDLE before calling back, and DONE is set afterwards, which also
     * switches off the tracker's liveness mode. The callback therefore sees IDLE, and the run ends
     * in DONE.
     */
    private void completeLiveness(VisualObject visualObject) {
        float livenessScore = visualObject.getLivenessScore();
        finishLiveness(livenessScore);
        setControllerState(ControllerState.DONE);
    }

    private void finishLiveness(float livenessScore) {
        setControllerState(ControllerState.IDLE);

        Logger2.debug(TAG, "Liveness done, score: " + livenessScore);
        callback.onLivenessDone(livenessScore, segmentPhotos);
    }

    /**
     * Returns null when the tracked object has no face or the analysis gives nothing, and callers
     * then skip the frame. Distance is checked first, so a face that is both too far and too
     * shadowed reports TOO_FAR.
     */
    private FaceLivenessState evaluateFace(VisualObject visualObject, Photo photo) {
        Face face = visualObject.getFace(TrackedObjectFaceType.LAST);

        if (face == null) {
            Logger2.debug(TAG, "Face not present in tracked object.");
            return null;
        }

        FaceState faceState = FaceAnalyzer.analyze(DetectedFace2.create(face, photo));

        if (faceState == null) {
            Logger2.debug(TAG, "Cannot validate face from tracked object.");
            return null;
        }

        FaceLivenessState health = checkDistance(faceState);

        if (health != FaceLivenessState.OK) {
            return health;
        }

        health = checkQuality(faceState);

        if (health != FaceLivenessState.OK) {
            return health;
        }

        return health;
    }

    private void handleFaceNotFound(Photo photo) {
        Logger2.debug(TAG, "Face not found.");

        // already waiting for a face
        if (controllerState.equals(ControllerState.WAITING_FACE)) {
            return;
        }

        // The first faceless frame of a run moves to WAITING_FACE with NO_FACE, and the check
        // below is then skipped.
        if (faceLivenessState == null) {
            setControllerState(ControllerState.WAITING_FACE);
            setFaceLivenessState(FaceLivenessState.NO_FACE);
        }

        // Any earlier reported state other than NO_FACE means a face had been evaluated. The run
        // drops to IDLE, after which processPhoto refuses photos until the next
        // start(SegmentSettings).
        if (faceLivenessState != FaceLivenessState.NO_FACE) {
            setControllerState(ControllerState.IDLE);
            setFaceLivenessState(FaceLivenessState.LOST);
        }
    }

    private void processFrame(VisualObject visualObject, Photo photo) {
        Logger2.debug(TAG, "LC: " + livenessFrameIndex + " : " + visualObject.getLivenessFramesCount());

        switch (controllerState) {
            // The frame that leaves STARTED is not evaluated; evaluation begins with the next
            // frame.
            case STARTED:
                setControllerState(ControllerState.FACE_QA);
                break;

            case WAITING_FACE:
                setControllerState(ControllerState.FACE_QA);
                // no 'break' intentionally

            case FACE_QA: {
                    // A null result leaves both the controller state and the reported face state
                    // unchanged.
                    FaceLivenessState health = evaluateFace(visualObject, photo);
                    if (health == null) {
                        break;
                    }

                    if (health == FaceLivenessState.OK) {
                        // Entering READY_FOR_LIVENESS enables liveness mode and announces the
                        // first segment through onSegmentStarted before the face state callback
                        // below.
                        setControllerState(ControllerState.READY_FOR_LIVENESS);
                    }

                    // setting face state after liveness state ensures that liveness state is correct when state is accessed from within callback
                    setFaceLivenessState(health);
                }
                break;

            case READY_FOR_LIVENESS:
                if (visualObject.getLivenessState().equals(LivenessState.INPROGRESS_NOT_ENOUGH)) {
                    setControllerState(ControllerState.LIVENESS_CHECK_RUNNING);
                    setFaceLivenessState(FaceLivenessState.OK);

                } else {
                    // The timer only runs after onTransitionFinished has placed the dot, so until
                    // then this state waits with no limit. After that, the run fails if the
                    // tracker has not entered progress within 350 ms.
                    if (timer.isTimedOut()) {
                        failNotInProgress();
                        // failNotInProgress already set IDLE; DONE additionally switches off
                        // liveness mode.
                        setControllerState(ControllerState.DONE);
                    }
                    break;
                }

                // intentional fallthrough - liveness check needs frame of 'READY_FOR_LIVENESS' as well
            case LIVENESS_CHECK_RUNNING: {
                processLivenessState(visualObject, photo);
            }
            break;

            // Frames that arrive after the run ended or before it started are ignored.
            case IDLE:
            case DONE:
                break;
        }
    }

    /**
     * Called from onTransitionFinished. It moves the tracker's dot to the announced segment and
     * restarts the timer; with no segment announced it only logs.
     */
    private void startSegment() {
        PositionSegment segment = getCurrentSegment();

        if (segment != null) {
            faceTracker.setDotPosition(segment.toIntPoint());
            timer.start();
        } else {
            Logger2.warn(TAG, "Position segment not set");
        }
    }

    private void setSegments(List<SegmentConfiguration> segmentConfigurations) {
        segments = new ArrayList<>();

        for (SegmentConfiguration segmentConfiguration : segmentConfigurations) {
            PositionSegment segment = new PositionSegment(
                    segmentConfiguration.getTargetPosition(), segmentConfiguration.getDuration());

            segments.add(segment);
        }

        // With the index cleared, the first advanceSegment selects segment 0.
        resetSegment();
    }

    private void resetSegment() {
        segmentIndex = null;
    }

    private boolean hasNextSegment() {
        // For example, with 3 segments: null, 0 and 1 give true, and 2 gives false.
        return null == segmentIndex || segmentIndex < segments.size() - 1;
    }

    private void advanceSegment() {
        segmentIndex = null == segmentIndex ? 0 : segmentIndex + 1;
    }

    private PositionSegment getCurrentSegment() {
        if (segmentIndex == null) {
            return null;
        } else {
            return segments.get(segmentIndex);
        }
    }

    /**
     * Only announces the segment; placing the dot and timing wait for onTransitionFinished.
     * Running out of segments ends the run in IDLE.
     */
    private void startNextSegment() {
        if (hasNextSegment()) {
            advanceSegment();

            PositionSegment segment = segments.get(segmentIndex);

            Logger2.debug(TAG, "startNextSegmentTransition: " + segment);

            callback.onSegmentStarted(segment);
        } else {
            Logger2.debug(TAG, "No next detection segment.");
            failNoSegments();
        }
    }

    private void processLivenessState(VisualObject visualObject, Photo photo) {
        Logger2.debug(TAG, "Face liveness: " + visualObject.getLivenessState());

        switch (visualObject.getLivenessState()) {
            case INPROGRESS_NOT_ENOUGH:
                // A count equal to the expected value means the tracker accepted a frame for this
                // segment. For example, with an expected value of 1 and a count of 1, the segment
                // passes and 2 is expected next.
                if (visualObject.getLivenessFramesCount() == this.livenessFrameIndex) {
                    this.timer.stop();

                    storeSegmentPhoto(new SegmentPhoto(photo, true));

                    startNextSegment();
                    this.livenessFrameIndex++;
                } else if (timer.isTimedOut()) {
                    storeSegmentPhoto(new SegmentPhoto(photo, false));
                    timer.stop();
                    startNextSegment();
                }
                break;

            case INPROGRESS_ENOUGH:
            case FINISHED_ENOUGH:
                // The tracker reports enough liveness frames, so the final photo is stored and its
                // liveness score ends the run.
                storeSegmentPhoto(new SegmentPhoto(photo, true));
                completeLiveness(visualObject);
                break;

            default:
                break;
        }
    }


    /**
     * The state is stored before the side effects below, so callbacks fired from them already see
     * the new state.
     */
    private void setControllerState(ControllerState controllerState) {
        Logger2.debug(TAG, "setting liveness state: " + controllerState);
        synchronized (this) {
            this.controllerState = controllerState;
        }

        switch (controllerState) {
            // once transition is finished, liveness starts from next segment
            case READY_FOR_LIVENESS:
                faceTracker.setLivenessMode(true);
                // The count restarts at 1 for each liveness attempt, and segmentIndex was cleared
                // on STARTED or WAITING_FACE, so segment 0 is announced.
                livenessFrameIndex = 1;
                startNextSegment();
                break;

            case STARTED:
            case WAITING_FACE:
                // Clearing the index means the next READY_FOR_LIVENESS starts again from the first
                // segment.
                resetSegment();
                // no 'break' intentionally

            case DONE:
                faceTracker.setLivenessMode(false);
                break;

            case FACE_QA:
                // A stopped timer never reports a timeout, so READY_FOR_LIVENESS cannot time out
                // until startSegment starts the timer again.
                timer.stop();
                break;

            case LIVENESS_CHECK_RUNNING:
                break;

            case IDLE:
                break;
        }
    }

    private ControllerState getControllerState() {
        synchronized (this) {
            return controllerState;
        }
    }

    private void failNoSegments() {
        Logger2.debug(TAG, "Liveness failed, no more segments");
        // IDLE makes processPhoto refuse further photos.
        setControllerState(ControllerState.IDLE);
        callback.onSegmentsExhausted();
    }

    private void failNotInProgress() {
        Logger2.debug(TAG, "Liveness failed, cannot enter in progress state.");
        setControllerState(ControllerState.IDLE);
        callback.onProgressFailed();
    }


    private void setFaceLivenessState(FaceLivenessState health) {
        // Repeating the same state gives no second callback.
        if (faceLivenessState != health) {
            Logger2.debug(TAG, "FaceLivenessState: " + health);
            faceLivenessState = health;
            if(callback != null) {
                callback.onFaceStateChanged(health);
            }
        }
    }

    public void start() {
        // Creating the tracker here also routes its onInitialized event to the callback through
        // trackerListener.
        faceTracker = new FaceTracker2(trackerMinSize, trackerMaxSize, minDotCount);
        faceTracker.setListener(trackerListener);
        faceTracker.initialize();
    }

    public void start(SegmentSettings segmentSettings) {
        // A null segment list throws IllegalArgumentException before any state changes.
        if (segmentSettings.getSegments() == null) {
            throw new IllegalArgumentException("must provide segment configuration");
        }

        setSegments(segmentSettings.getSegments());
        // A new run starts with no face evaluated, so a face state from an earlier run does not
        // make its first faceless frame report LOST.
        faceLivenessState = null;
        setControllerState(ControllerState.STARTED);
        segmentPhotos = new ArrayList<>();
    }

    /**
     * Passes the photo to the face tracker while the check is active.
     */
    public boolean processPhoto(Photo photo, FaceTracker2.FrameCallback finalFaceFrameCallback) {
        // Read through the synchronized getter, matching the lock used by setControllerState.
        ControllerState state = getControllerState();

        // Returns false without offering the photo. Otherwise the result is whatever the tracker's
        // offerFrame returns.
        if (state == ControllerState.IDLE || state == ControllerState.DONE) {
            Logger2.warn(TAG,"Cannot process photo: invalid ControllerState: " + state);
            return false;
        }

        if (faceTracker != null) {
            return faceTracker.offerFrame(photo, finalFaceFrameCallback);
        }

        Logger2.warn(TAG, "Cannot process photo: face tracker null");
        return false;
    }

    private void storeSegmentPhoto(SegmentPhoto segmentPhoto) {
        // Each passed or timed-out segment adds one photo, and the final ENOUGH frame adds one
        // more. A photo taken when no segment has been announced is dropped.
        if (segmentIndex != null) {
            Logger2.debug(TAG, "Storing segment photo at: " + segmentIndex);
            segmentPhotos.add(segmentPhoto);
        } else {
            Logger2.warn(TAG, "Current segment index null");
        }
    }

    /**
     * Only READY_FOR_LIVENESS and LIVENESS_CHECK_RUNNING react, by placing the dot and starting
     * the timer; any other state just logs.
     */
    public void onTransitionFinished() {
        switch (controllerState) {
            case READY_FOR_LIVENESS:
            case LIVENESS_CHECK_RUNNING:
                startSegment();
                break;

            default:
                Logger2.warn(TAG, "Ignoring transition finish, liveness not active.");
        }
    }

    public void release() {
        if(faceTracker != null) {
            // The listener is detached before closing. The field is nulled so processPhoto returns
            // false until start() creates a new tracker.
            faceTracker.setListener(null);
            faceTracker.close();
            faceTracker = null;
        }
    }

    /**
     * onLivenessDone receives the tracker's score and the controller's own photo list; the next
     * start(SegmentSettings) replaces that list instead of clearing it.
     */
    public interface Callback {
        void onSegmentStarted(PositionSegment positionSegment);
        void onSegmentsExhausted();
        void onProgressFailed();
        void onFaceStateChanged(FaceLivenessState faceLivenessState);
        void onLivenessDone(float score, List<SegmentPhoto> segmentPhotos);
        void onInitialized();
    }
}
