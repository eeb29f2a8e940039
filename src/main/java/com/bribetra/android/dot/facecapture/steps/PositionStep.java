/*
 * Positioning step with two fixed bands. A looser one (distance value up to 0.25, size within
 * ±0.35) marks it ready, and a tighter one (up to 0.1, within ±0.15) marks it satisfied.
 * Instructions depend only on the size value.
 */
package com.bribetra.android.dot.facecapture.steps;

import com.bribetra.android.dot.R;

/**
 * State is active when face is detected and gives instructions based on the position of the face
 *
 * PositionStep.
 */

public class PositionStep extends CaptureStep {

	@Override
	public void setRunning(boolean running) {

	}

	@Override
	public boolean isReady() {
		// Loose band: a face with distance 0.2 and size 0.3 is ready here but fails isSatisfied.
		if (this.currentFace == null) {
			return false;
		}

		if (this.currentFace.getDistance() > 0.25d) {
			return false;
		}

		if (this.currentFace.getSize() < -0.35d) {
			return false;
		}

		if (this.currentFace.getSize() > 0.35d) {
			return false;
		}

		return true;
	}

	@Override
	public boolean isSatisfied() {
		// Tight band; every bound is inclusive, so a size of exactly 0.15 still passes.
		if (this.currentFace == null) {
			return false;
		}

		if (this.currentFace.getDistance() > 0.1d) {
			return false;
		}

		if (this.currentFace.getSize() < -0.15d) {
			return false;
		}

		if (this.currentFace.getSize() > 0.15d) {
			return false;
		}

		return true;
	}

	@Override
	public boolean hasCurrentFace() {
		// Reports no current face even while one is stored.
		return false;
	}

	@Override
	public int getInstructionResId(boolean defaultInstructions) {
		// defaultInstructions chooses between the two wordings of the same instruction. Both use the ±0.15
		// satisfaction bounds.
		if (defaultInstructions) {
			// Distance is not consulted: a face with size 0.1 but distance 0.2 gets the centering
			// text, though isSatisfied rejects it.
			if (this.currentFace == null) {
				return R.string.dot_face_capture_instruction_step_position_centering;
			} else if (this.currentFace.getSize() < -0.15d) {
				return R.string.dot_face_capture_instruction_step_position_too_close;
			} else if (this.currentFace.getSize() > 0.15d) {
				return R.string.dot_face_capture_instruction_step_position_too_far;
			} else {
				return R.string.dot_face_capture_instruction_step_position_centering;
			}
		} else {
			if (this.currentFace == null) {
				return R.string.dot_face_capture_instruction_step_position_centering2;
			} else if (this.currentFace.getSize() < -0.15d) {
				return R.string.dot_face_capture_instruction_step_position_too_close2;
			} else if (this.currentFace.getSize() > 0.15d) {
				return R.string.dot_face_capture_instruction_step_position_too_far2;
			} else {
				return R.string.dot_face_capture_instruction_step_position_centering2;
			}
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
