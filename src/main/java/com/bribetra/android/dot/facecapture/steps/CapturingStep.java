/*
 * Timed step that waits for a countdown of the configured length to end, then reports itself both
 * ready and satisfied regardless of any face.
 */
package com.bribetra.android.dot.facecapture.steps;

import android.os.CountDownTimer;

import com.bribetra.android.dot.R;

/**
 * Intermediate timed step, satisfied once its timer finishes
 *
 * CapturingStep.
 */

public class CapturingStep extends CaptureStep {

	private final CountDownTimer timer;

	private boolean captured;

	public CapturingStep(int capturingDuration) {
		// The interval equals the whole duration, so the timer serves only to fire onFinish once
		// the time is up.
		this.timer = new CountDownTimer(capturingDuration, capturingDuration) {
			@Override
			public void onTick(long millisUntilFinished) { }

			@Override
			public void onFinish() {
				captured = true;
			}
		};
	}

	@Override
	public void setRunning(boolean running) {
		if (running) {
			this.timer.start();
			// Each start clears captured so a restarted step waits the full duration again;
			// stopping cancels the timer but keeps any captured result.
			this.captured = false;
		} else {
			this.timer.cancel();
		}
	}

	@Override
	public boolean isTimed() {
		return true;
	}

	@Override
	public boolean isReady() {
		return this.captured;
	}

	@Override
	public int getInstructionResId(boolean defaultInstructions) {
		return R.string.dot_face_capture_instruction_step_capture;
	}

	@Override
	public boolean isSatisfied() {
		return this.captured;
	}

	@Override
	public boolean requiresFace() {
		return false;
	}

	@Override
	public boolean showsProgress() {
		return true;
	}

	@Override
	public int getProgress() {
		// Progress shows as full for the whole step.
		return 100;
	}

	@Override
	public int getProgressColor() {
		return R.color.dot_face_capture_progress_valid;
	}

	@Override
	public int getTextColor() {
		return R.color.dot_face_capture_instruction_text2;
	}

	@Override
	public int getBackground() {
		return R.drawable.face_capture_instruction_background2;
	}

}
