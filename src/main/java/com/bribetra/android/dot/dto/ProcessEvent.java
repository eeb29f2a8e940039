/*
 * Immutable event carrying an EventType and an optional payload. Both constructors are private, so
 * events come only from the of factories. Callers read them back with getType and getPayload, and
 * must cast the payload themselves because it is typed as Object.
 */
package com.bribetra.android.dot.dto;

import java.io.Serializable;

public class ProcessEvent implements Serializable {

    private final EventType type;
    /**
     * Null for events made with of(type). Because it is declared Object, serializing an event
     * whose payload isn't Serializable throws NotSerializableException.
     */
    private final Object payload;

    private ProcessEvent(EventType type) {
       this.type = type;
       this.payload = null;
    }

    private ProcessEvent(EventType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public static ProcessEvent of(EventType type) {
        return new ProcessEvent(type);
    }

    public static ProcessEvent of(EventType type, Object payload) {
        return new ProcessEvent(type, payload);
    }

    public enum EventType {
        CAMERA_OPEN_SUCCESS(null),
        CAMERA_OPEN_FAIL(null),
        CAMERA_RELEASE_SUCCESS(null),
        CAMERA_RELEASE_FAIL(null),
        FACE_CAPTURE_SUCCESS(null),
        FACE_CAPTURE_FAIL(null),
        LIVENESS_CHECK_START_TRANSITION(null),
        LIVENESS_CHECK_STATE_CHANGED(null),
        LIVENESS_CHECK_DONE(null);

        private final Integer stringResId;

        EventType(Integer stringResId) {
            this.stringResId = stringResId;
        }
    }

    public EventType getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
