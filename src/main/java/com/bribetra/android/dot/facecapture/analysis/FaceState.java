/*
 * Immutable snapshot of one analysed frame and its scores, built by FaceAnalyzer and read by the
 * capture steps.
 */
package com.bribetra.android.dot.facecapture.analysis;

import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;

public final class FaceState {

	private final DetectedFace2 frame;
	private final double score;
	private final double shadow;
	private final double combined;
	private final double distance;
	private final double size;

	/**
	 * Slots are positional: FaceAnalyzer passes the centering score as distance and the
	 * eye-distance score as size, so getDistance and getSize return those.
	 */
	public FaceState(DetectedFace2 frame, double score, double shadow, double combined, double distance, double size) {
		this.frame = frame;
		this.score = score;
		this.shadow = shadow;
		this.combined = combined;
		this.distance = distance;
		this.size = size;
	}

	public DetectedFace2 getFrame() {
		return frame;
	}

	public double getScore() {
		return score;
	}

	public double getShadow() {
		return shadow;
	}

	public double getDistance() {
		return distance;
	}

	public double getSize() {
		return size;
	}

}
