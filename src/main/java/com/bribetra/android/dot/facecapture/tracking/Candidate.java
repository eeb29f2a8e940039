package com.bribetra.android.dot.facecapture.tracking;

import com.bribetra.android.dot.facecapture.analysis.FaceState;

/**
 * Holds potential face candidate. {@link #getScore()} is used to compare face images between each
 * other.
 */
public class Candidate {

    // detected face from the stream
    private DetectedFace2 face;

    // face template
    private FaceState template;

    /**
     * Creates candidate wrapping a tracked face with state representation.
     *
     * @param face tracked face
     * @param template state keeping face template
     */
    public Candidate(DetectedFace2 face, FaceState template) {
        // Both references are stored as given; a Candidate holds no state of its own.
        this.face = face;
        this.template = template;
    }

    /**
     * Quality score of the face template. Higher is better. See {@link FaceState}.
     *
     * @return candidate's quality score
     */
    public double getScore() {
        // Ranking depends entirely on the template score, so the template must not be null.
        return template.getScore();
    }

    /**
     * Detected face in a stream. See {@link DetectedFace2}.
     *
     * @return detected face
     */
    public DetectedFace2 getFace() {
        return face;
    }

    /**
     * Template of a face. See {@link FaceState}.
     *
     * @return face template
     */
    public FaceState getTemplate() {
        return template;
    }
}
