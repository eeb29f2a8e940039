package com.bribetra.android.dot.facecapture;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.facecapture.analysis.FaceState;
import com.bribetra.android.dot.facecapture.steps.CapturingStep;
import com.bribetra.android.dot.facecapture.steps.CaptureStep;
import com.bribetra.android.dot.facecapture.steps.DoneStep;
import com.bribetra.android.dot.facecapture.tracking.Candidate;
import com.bribetra.android.dot.utils.Utils;

import java.util.List;

/**
 * Keeps track of capture steps and advances between them.
 */
public class StepController {

    private final static String LOG_TAG = Utils.dotTag(StepController.class);

    /**
     * Listener for capture steps.
     */
    public interface CaptureListener {
        /**
         * Called when a candidate has been selected and is ready to be captured.
         * @param candidate the best candidate of all steps so far
         */
        void onCandidate(Candidate candidate);

        /**
         * Called when the capture ends without a collected best candidate.
         */
        void onNoCandidate();

        /**
         * Called when the step has changed.
         * @param captureStep the new step
         */
        void onStepChanged(CaptureStep captureStep);
    }

    // listener
    private CaptureListener listener;

    // steps that are being controlled
    private List<CaptureStep> steps;

    // final step offset, 1 if the last step is a DoneStep, otherwise 0
    private int finalStepOffset;

    // is it currently running
    private boolean running;

    // index of the current step, -1 before the first step
    private int currentIndex = -1;

    // current best candidate
    private Candidate bestCandidate;

    /**
     * Initializes new step controller with set of capture steps. All steps are listed including
     * optional final done step.
     *
     * @param listener steps listener
     * @param steps ordered list of steps
     */
    public StepController(CaptureListener listener, List<CaptureStep> steps) {
        this.listener = listener;
        this.steps = steps;

        // check if the last step is a DoneStep
        CaptureStep last = steps.get(steps.size() - 1);
        // The list must not be empty, because the last element is read here. Only the last
        // position is checked for a DoneStep, so a DoneStep anywhere else counts as an ordinary
        // step.
        finalStepOffset = last instanceof DoneStep ? 1 : 0;
    }

    /**
     * Sets current capture step by index.
     *
     * @param index index of the step to set
     */
    private void setCurrentStep(int index) {
        // The outgoing step is read before the index changes, so it can be stopped first and only
        // one step is running at a time.
        CaptureStep currentStep = currentStep();
        Logger2.debug(LOG_TAG, "Changing current capture step to: " + currentStep);
        if (currentStep != null) {
            currentStep.setRunning(false);
        }
        currentIndex = index;

        currentStep = currentStep();
        // The index must point into the list here. An index of -1 would make currentStep() return
        // null.
        currentStep.setRunning(true);

        // notify the listener about step change
        if (listener != null) {
            listener.onStepChanged(currentStep);
        }
    }

    /**
     * Checks step progression and either advances to next step or dispatches a candidate. If there
     * are more steps left it advances to the next step. If only the final done step is left and a
     * best candidate was collected it advances to the done step, otherwise the best candidate is
     * dispatched.
     *
     * @param face face template to use for step validation
     */
    private void advanceOrDispatch(FaceState face) {
        // Example with four steps ending in a DoneStep (offset 1): indices 0 and 1 advance
        // normally, and index 2 is the last real step. From index 2 the DoneStep is entered only
        // when a best candidate exists; otherwise the capture ends.
        if (currentIndex < steps.size() - 1 - finalStepOffset) {
            advanceToNextStep(face);
        } else if (finalStepOffset == 1 && currentIndex == steps.size() - 2 && bestCandidate != null) {
            /*
             * If there is only a final done step left (i.e. finalStepOffset == 1) and there was at
             * least one candidate collected then advance to the final done step.
             */
            advanceToNextStep(face);
        } else {
            // bestCandidate may be null here, which ends the capture through onNoCandidate.
            dispatchCandidate(bestCandidate);
        }
    }

    /**
     * Runs the steps before the current one with the given face and returns index of the first
     * step that is not ready.
     *
     * @param face face template to use for step validation
     * @return index of first step that is not ready or -1 if all steps are ready
     */
    private int runStepsUntilBlocked(FaceState face) {
        // Only steps before the current one are rechecked, in order. The first one that is no
        // longer ready wins, so later ones are not given this face.
        for (int i = 0; i < currentIndex; i++) {
            steps.get(i).setCurrentFace(face);
            if (!steps.get(i).isReady()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Helper to dispatch either a candidate or null.
     *
     * @param candidate valid candidate or null if none was collected
     */
    private void dispatchCandidate(Candidate candidate) {
        Logger2.debug(LOG_TAG, "Dispatching candidate.");
        running = false;
        if (listener != null) {
            if (candidate != null) {
                listener.onCandidate(candidate);
            } else {
                listener.onNoCandidate();
            }
        }
    }

    /**
     * Advances to the next step. Intermediate satisfied steps are skipped automatically.
     *
     * @param face all steps in this cycle of capture share the same face template
     */
    private void advanceToNextStep(FaceState face) {
        // No guard is needed for -1, because advancing from -1 moves to index 0.
        if (currentIndex > steps.size() - 1 - finalStepOffset) {
            throw new IllegalStateException("No more capture steps.");
        }
        int index = currentIndex + 1;
        // run through subsequent steps, until a step that is not satisfied is found or until last step
        for (int i = index; i < steps.size() - finalStepOffset; i++) {
            steps.get(i).setCurrentFace(face);
            if (!steps.get(i).isSatisfied()) {
                index = i;
                break;
            }
        }
        setCurrentStep(index);
    }

    /**
     * Called on each face detection within a live stream. This is not thread safe and needs to be
     * called on a single thread only.
     *
     * @param candidate wrapper around detected face from the stream holding full info about the face
     */
    public void onFace(Candidate candidate) {
        // Frames are ignored until start() and after a candidate has been dispatched.
        if (!running) {
            return;
        }

        // there is no current step before the first one has been set
        if (currentStep() != null) {
            CaptureStep step = this.steps.get(currentIndex);
            step.setCurrentFace(candidate.getTemplate());

            // run all prior steps and make sure they are ready
            int badStepIndex = runStepsUntilBlocked(candidate.getTemplate());
            // Only a step that requires a face sends the capture back. Other steps keep going even
            // when an earlier step is no longer ready.
            if (step.requiresFace() && badStepIndex > -1) {
                // step requires face and some prior step was blocked - move back to the blocked step
                setCurrentStep(badStepIndex);
                return;
            }

            // if the step is timed then it is subject to best candidate selection
            if (step.isTimed() && badStepIndex == -1) {
                // if the prior steps were ready and current face is better than best candidate so far
                if (bestCandidate == null || candidate.getScore() > bestCandidate.getScore()) {
                    bestCandidate = candidate;
                }
            }

            // if the current face did not satisfy current step continue to next frame
            if (!step.isSatisfied()) {
                return;
            }
        }

        // This is reached directly on the first frame after start(), when currentIndex is -1. It
        // then moves to step 0, or to the first unsatisfied step after it.
        advanceOrDispatch(candidate.getTemplate());
    }

    /**
     * Checks if controller is running.
     *
     * @return true if the capture is in progress and running
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Starts new capture.
     */
    public void start() {
        Logger2.debug(LOG_TAG, "Start.");
        bestCandidate = null;
        // currentIndex is -1, so no step is running. The first step is entered on the first face,
        // not here.
        currentIndex = -1;
        for (CaptureStep step : this.steps) {
            step.setCurrentFace(null);
            step.setRunning(false);
        }
        running = true;
        if (listener != null) {
            // The listener sees step 0 at once, even though step 0 only becomes current when the
            // first face arrives.
            listener.onStepChanged(this.steps.get(0));
        }
    }

    /**
     * Resets the current step. A satisfied CapturingStep or DoneStep advances or dispatches, any
     * other step sends the controller back to the first step.
     */
    public void reset() {
        CaptureStep step = currentStep();
        if (step == null) {
            // null means we are before first step so nothing to reset
            return;
        }
        // Clearing the face means the step must be satisfied again by a new frame. An exception is
        // a CapturingStep or DoneStep that is already satisfied, which proceeds below.
        step.setCurrentFace(null);

        // Index 0 only loses its face; the controller stays on it.
        if (currentIndex == 0) {
            // first step cannot be reset
            return;
        }

        if (step instanceof CapturingStep || step instanceof DoneStep) {
            if (step.isSatisfied()) {
                // There is no face to pass on, so steps examined while advancing are given null.
                advanceOrDispatch(null);
            }
        } else {
            // any other step resets the capture back to the first step
            setCurrentStep(0);
        }
    }

    /**
     * Currently validated step or null if the capture has not started yet.
     *
     * @return current step or null if step capture has not started yet
     */
    public CaptureStep currentStep() {
        return currentIndex == -1 ? null : steps.get(currentIndex);
    }

    /**
     * Deletes the listener.
     */
    public void clearListener() {
        this.listener = null;
    }
}
