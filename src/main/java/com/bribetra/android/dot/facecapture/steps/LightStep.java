/*
 * Passes once the shadow score of the current face rises above a minimum, and shows that score as
 * progress.
 */
package com.bribetra.android.dot.facecapture.steps;

import com.bribetra.android.dot.R;

/**
 * Passive scene inspection that queries if there is enough light available on a single frame
 *
 * LightStep.
 */

public class LightStep extends CaptureStep {

	private final double minLightness;

	public LightStep(double minLightness) {
		this.minLightness = minLightness;
	}

	@Override
	public void setRunning(boolean running) {

	}

	@Override
	public boolean isReady() {
		// Strictly greater: a shadow score equal to minLightness is not enough.
		return this.currentFace != null && this.currentFace.getShadow() > minLightness;
	}

	@Override
	public boolean isSatisfied() {
		// There is no separate band for satisfaction, so it follows readiness frame by frame.
		return isReady();
	}

	@Override
	public int getInstructionResId(boolean defaultInstructions) {
		if (defaultInstructions) {
			return R.string.dot_face_capture_instruction_step_lighting;
		} else {
			return R.string.dot_face_capture_instruction_step_lighting2;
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
		// Scales the score by 100 and truncates, so 0.734 shows as 73; no face shows 0.
		return this.currentFace == null ? 0 : (int)(this.currentFace.getShadow() * 100.0d);
	}

	@Override
	public int getProgressColor() {
		// The invalid colour at or below the threshold mirrors isReady; above it the intermediate
		// colour is used.
		return this.currentFace == null || this.currentFace.getShadow() <= minLightness ? R.color.dot_face_capture_progress_invalid : R.color.dot_face_capture_progress_intermediate;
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
