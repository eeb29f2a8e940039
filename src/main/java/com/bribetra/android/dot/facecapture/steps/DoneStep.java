/*
 * Closing step that stays on screen for a fixed time (two seconds by default) and is satisfied
 * only when that timer runs out; it needs no face and shows no instruction.
 */
package com.bribetra.android.dot.facecapture.steps;

import android.os.CountDownTimer;

import com.bribetra.android.dot.R;

/**
 * Final capture step, satisfied once its timer finishes
 *
 * DoneStep.
 */

public class DoneStep extends CaptureStep {

	private final CountDownTimer timer;

	private boolean done;

	public DoneStep() {
		this(2 * 1000);
	}

	public DoneStep(long millis) {
		this.timer = new CountDownTimer(millis, millis) {
			@Override
			public void onTick(long millisUntilFinished) { }

			@Override
			public void onFinish() {
				done = true;
			}
		};
	}

	@Override
	public void setRunning(boolean running) {
		if (running) {
			// done is cleared before start so a restarted step cannot report satisfied from its
			// previous run.
			done = false;
			timer.start();
		} else {
			timer.cancel();
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean isSatisfied() {
		return done;
	}

	@Override
	public boolean hasCurrentFace() {
		// Always reports a current face even though none is stored, unlike the face-based steps,
		// which report false.
		return true;
	}

	@Override
	public int getInstructionResId(boolean defaultInstructions) {
		// Returns 0, which is not a valid resource ID, here and for the text colour and background
		// below.
		return 0;
	}

	@Override
	public boolean requiresFace() {
		return false;
	}

	@Override
	public boolean showsProgress() {
		return false;
	}

	@Override
	public int getProgress() {
		return 100;
	}

	@Override
	public int getProgressColor() {
		return R.color.dot_face_capture_progress_valid;
	}

	@Override
	public int getTextColor() {
		return 0;
	}

	@Override
	public int getBackground() {
		return 0;
	}

}
