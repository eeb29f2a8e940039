/*
 * Pairs a Photo with a flag saying whether it was accepted; both fields are set once, and the
 * fixed serialVersionUID keeps serialized forms readable while the fields stay the same.
 */
package com.bribetra.android.dot.livenesscheck.liveness;

import com.bribetra.android.dot.dto.Photo;

import java.io.Serializable;

public class SegmentPhoto implements Serializable{
    private static final long serialVersionUID = 1L;

    private final Photo photo;
    private final boolean accepted;

    public SegmentPhoto(final Photo photo, final boolean accepted) {
        this.photo = photo;
        this.accepted = accepted;
    }

    public Photo getPhoto() {
        return photo;
    }

    public boolean isAccepted() {
        return accepted;
    }

}
