/*
 * Position check with caller-supplied limits: the face passes when its distance value is at most
 * maxDistance and its size value lies within plus or minus maxOffset. It has a single band, so
 * ready and satisfied always agree.
 */
package com.bribetra.android.dot.facecapture.steps;

import com.bribetra.android.dot.R;

/**
 * Subsequent intermediate active step notifying about position of the face, different thresholds from PositionStep
 *
 * LivenessCheckPositionStep.
 */

public class LivenessCheckPositionStep extends CaptureStep {

	/**
	 * Upper bound on getDistance, which FaceAnalyzer fills with the centering score.
	 */
	private final double maxDistance;
    /**
     * Half-width of the accepted band for getSize, which holds the eye-distance score; both bounds
     * are inclusive.
     */
    private final double maxOffset;

	public LivenessCheckPositionStep(double maxDistance, double maxOffset) {
	    this.maxDistance = maxDistance;
	    this.maxOffset = maxOffset;
	}

    @Override
    public void setRunning(boolean running) { }

	@Override
	public boolean isReady() {
		if (this.currentFace == null) {
			return false;
		}

		if (this.currentFace.getDistance() > this.maxDistance) {
			return false;
		}

		if (this.currentFace.getSize() < -this.maxOffset) {
			return false;
		}

		if (this.currentFace.getSize() > this.maxOffset) {
			return false;
		}

		return true;
	}

	@Override
	public boolean isSatisfied() {
		return isReady();
	}

	@Override
	public boolean hasCurrentFace() {
		// Reports no current face even while one is stored.
		return false;
	}

	@Override
	public int getInstructionResId(boolean defaultInstructions) {
		// Only size steers the message: with maxOffset 0.2, a size of -0.3 gives the too-close
		// string and 0.3 the too-far string. Anything in between, even an off-centre face, gets
		// the centering text. defaultInstructions is ignored.
		if (this.currentFace == null) {
			return R.string.dot_face_capture_instruction_step_position_centering;
		} else if (this.currentFace.getSize() < -this.maxOffset) {
			return R.string.dot_face_capture_instruction_step_position_too_close;
		} else if (this.currentFace.getSize() > this.maxOffset) {
			return R.string.dot_face_capture_instruction_step_position_too_far;
		} else {
			return R.string.dot_face_capture_instruction_step_position_centering;
		}
	}

	@Override
	public boolean requiresFace() {
		return true;
	}

	@Override
	public boolean showsProgress() {
		return true;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public int getProgressColor() {
		return 0;
	}

	@Override
	public int getTextColor() {
		return R.color.dot_face_capture_instruction_text1;
	}

	@Override
	public int getBackground() {
		return R.drawable.face_capture_instruction_background1;
	}

}
