/*
 * First step: it is ready and satisfied as soon as any analysed face is present, with no checks on
 * its scores.
 */
package com.bribetra.android.dot.facecapture.steps;

import com.bribetra.android.dot.R;

/**
 * State is active and progress visible whenever a face is detected
 *
 * PresenceStep.
 */

public class PresenceStep extends CaptureStep {

	@Override
	public void setRunning(boolean running) {

	}

	@Override
	public boolean isReady() {
		return this.currentFace != null;
	}

	@Override
	public boolean isSatisfied() {
		return this.currentFace != null;
	}

	@Override
	public boolean hasCurrentFace() {
		// Returns false even while a face is stored, as the position steps do.
		return false;
	}

	@Override
	public int getInstructionResId(boolean defaultInstructions) {
		return R.string.dot_face_capture_instruction_step_position_centering;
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
		// No progress value or progress colour is computed; both stay 0 while showsProgress still
		// returns true.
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
