/*
 * Names each capture step type by its class name, so a step instance can be mapped back to its
 * enum constant.
 */
package com.bribetra.android.dot.facecapture.steps;

import android.text.TextUtils;

/**
 * Represents current state of the step chain, has a counterpart for each CaptureStep
 *
 * CaptureState.
 */

public enum CaptureState {

	PRESENCE_STEP(PresenceStep.class.getName()),
	POSITION_STEP(PositionStep.class.getName()),
	LIVENESS_CHECK_POSITION_STEP(LivenessCheckPositionStep.class.getName()),
	LIGHT_STEP(LightStep.class.getName()),
	CAPTURING_STEP(CapturingStep.class.getName()),

	DONE_STEP(DoneStep.class.getName());

	private String className;

	CaptureState(String className) {
		this.className = className;
	}

	/**
	 * Matches the exact runtime class name, so a subclass of a listed step finds no constant and
	 * throws IllegalArgumentException; a null step fails on getClass.
	 */
	public static CaptureState fromCaptureStep(CaptureStep captureStep) {
		for (CaptureState state : values()) {
			if (TextUtils.equals(state.getClassName(), captureStep.getClass().getName())) {
				return state;
			}
		}

		throw new IllegalArgumentException("Invalid CaptureStep: " + captureStep);
	}

	public String getClassName() {
		return className;
	}

}
