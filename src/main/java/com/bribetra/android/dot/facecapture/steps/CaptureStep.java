/*
 * Base for the capture steps: a driver stores the latest analysed face with setCurrentFace, then
 * asks the step for readiness, satisfaction and display resources. hasCurrentFace and isTimed are
 * defaults that subclasses override.
 */
package com.bribetra.android.dot.facecapture.steps;

import com.bribetra.android.dot.facecapture.analysis.FaceState;

/**
 * Abstract capture step
 *
 * CaptureStep.
 */

public abstract class CaptureStep {

	/**
	 * Null when no face was analysed for the current frame; the face-based steps treat null as not
	 * ready.
	 */
	protected FaceState currentFace;

	public void setCurrentFace(FaceState currentFace) {
		this.currentFace = currentFace;
	}

	public abstract void setRunning(boolean running);
	public abstract boolean isReady();
	public abstract int getInstructionResId(boolean defaultInstructions);
	public abstract boolean isSatisfied();
	public abstract boolean requiresFace();
	public abstract boolean showsProgress();
	public abstract int getProgress();
	public abstract int getProgressColor();
	public abstract int getTextColor();
	public abstract int getBackground();

	public boolean hasCurrentFace () {
		return this.currentFace != null;
	}

	public FaceState getCurrentFace() {
		return currentFace;
	}

	public boolean isTimed() {
		return false;
	}

}
