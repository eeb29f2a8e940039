/*
 * Turns one tracked face into a FaceState of scores. Centering and eye-distance scores come from
 * the face's position against the photo's transformed resolution, and they combine into a pose
 * score. Shadow and quality scores come from face attributes. A failure reading those attributes
 * only leaves the attribute scores at zero, while a failure in the outer steps yields null.
 */
package com.bribetra.android.dot.facecapture.analysis;

import com.bribetra.android.dot.dto.Resolution;
import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;
import com.bribetra.android.dot.facecapture.tracking.FaceScores;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.android.commons.Logger2;
import com.bribetra.iface.IFaceException;
import com.bribetra.iface.enums.FaceAttributeId;

/**
 * Analyzes tracked face and determines its scores
 */

public class FaceAnalyzer {

	private static final String LOG_TAG = Utils.dotTag(FaceAnalyzer.class);

	public static FaceState analyze(DetectedFace2 frame) {
		try {
			Resolution res = frame.getPhoto().calculateTransformedResolution();

			// The eye distance expected for a well-placed face is 19% of the transformed width,
			// truncated: a 720-pixel-wide frame expects 136 pixels.
			int expectedDistance = (int) (res.width * 0.19f);
			double centeringScore = FaceScores.centeringScore(frame.getCenter(), res);
			double distanceScore = FaceScores.distanceScore(frame.getEyeDistance(), expectedDistance);
			double poseScore = FaceScores.poseScore(centeringScore, distanceScore);

			// The face confidence (0..10000) feeds the first ramp of frontalScore (2000..8000).
			int faceConfidence = (int) frame.getFace().getAttribute(FaceAttributeId.FACE_CONFIDENCE);

			// Both start at 0.0 so a failing attribute read still produces a FaceState. If the
			// shadow read succeeds but a later read fails, shadowScore keeps its value while
			// qualityScore stays 0.0.
			double shadowScore = 0.0;
			double qualityScore = 0.0;
			try {
				shadowScore = FaceScores.frontalScore(faceConfidence, frame.getFace().getAttribute(FaceAttributeId.SHADOW));

				double rollScore = FaceScores.rollScore(frame.getFace().getAttribute(FaceAttributeId.YAW), frame.getFace().getAttribute(FaceAttributeId.PITCH));
				double combinedScore = FaceScores.combinedScore(
						frame.getFace().getAttribute(FaceAttributeId.MOUTH_STATUS),
						frame.getFace().getAttribute(FaceAttributeId.EYE_STATUS_L),
						frame.getFace().getAttribute(FaceAttributeId.EYE_STATUS_R)
				);

				qualityScore = FaceScores.qualityScore(shadowScore, rollScore, combinedScore);

			} catch (IFaceException e) {
				Logger2.debug(LOG_TAG, "Unable to get face attribute.", e);
			}

			// Argument order puts poseScore into FaceState's combined slot, centeringScore into
			// its distance slot and distanceScore into its size slot.
			return new FaceState(frame, qualityScore, shadowScore, poseScore, centeringScore, distanceScore);
		} catch (IFaceException e) {
			Logger2.error(LOG_TAG, "Unable to validate face.", e);
		}

		return null;
	}

}
