/*
 * A tracking slot in the engine that VisualObjectHandler.trackObjects fills on each frame. Every
 * query passes this object's handle together with its handler's handle. Values come back through
 * JNA references and are mapped to enums with EnumLookup. getFace builds a Face on the handler's
 * FaceHandler and fills it from the slot.
 */
package com.bribetra.iface;

import com.bribetra.commons.EnumLookup;
import com.bribetra.iface.enums.IFaceExceptionCode;
import com.bribetra.iface.enums.LivenessState;
import com.bribetra.iface.enums.TrackedObjectFaceType;
import com.bribetra.iface.enums.TrackedObjectState;
import com.bribetra.iface.enums.TrackedObjectType;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * One tracking slot: the object tracked in it, its state and its liveness.
 */
public class VisualObject extends IFaceEntity {

    /**
     * Kept so that every native query can pass the handler's handle next to the object's handle.
     */
    private final VisualObjectHandler handler;

    /**
     * The native object is created before the handler is stored. If creation fails, check throws
     * and no VisualObject exists.
     */
    public VisualObject(VisualObjectHandler handler) throws IFaceException {
        super(create());
        this.handler = handler;
    }

    /**
     * Static because it runs inside the super call, before any field is set.
     */
    private static Pointer create() {
        PointerByReference pointer = new PointerByReference();
        check(getIFaceLib().IFACE_CreateObject(pointer));
        return pointer.getValue();
    }

    /**
     * GetObjectInfo writes state and type together. Here the type goes into a throwaway reference.
     */
    public TrackedObjectState getState() throws IFaceException {
        IntByReference state = new IntByReference();
        check(getIFaceLib().IFACE_GetObjectInfo(entityNative, handler.entityNative, state, new IntByReference()));
        return EnumLookup.fromId(TrackedObjectState.class, state.getValue());
    }

    public TrackedObjectType getType() throws IFaceException {
        IntByReference type = new IntByReference();
        check(getIFaceLib().IFACE_GetObjectInfo(entityNative, handler.entityNative, new IntByReference(), type));
        return EnumLookup.fromId(TrackedObjectType.class, type.getValue());
    }

    /** The face of the given kind, or null when the slot holds none. */
    public Face getFace(TrackedObjectFaceType faceType) throws IFaceException {
        // A Face is created first, because the native call fills an existing face entity. When the
        // slot has no face, that entity is closed at once so its handle is not leaked, and null is
        // returned. Any other non-OK code throws through check.
        Face face = new Face(handler.getFaceHandler());
        int ret = getIFaceLib().IFACE_GetFaceFromObject(entityNative, handler.entityNative, faceType.getNativeValue(), face.entityNative);
        if (ret == IFaceExceptionCode.TRACKING_FACE_NOT_AVAILABLE.getNativeValue()) {
            face.close();
            return null;
        }
        check(ret);
        return face;
    }

    /**
     * Calls IFACE_CleanObject for this slot, checking the result.
     */
    public void clean() throws IFaceException {
        check(getIFaceLib().IFACE_CleanObject(entityNative, handler.entityNative));
    }

    /**
     * Each of the three liveness getters makes its own GetObjectLiveness call and keeps one field.
     * Reading all three values makes three native calls.
     */
    public LivenessState getLivenessState() throws IFaceException {
        IntByReference state = new IntByReference();
        check(getIFaceLib().IFACE_GetObjectLiveness(entityNative, handler.entityNative, state, new IntByReference(), new FloatByReference()));
        return EnumLookup.fromId(LivenessState.class, state.getValue());
    }

    public int getLivenessFramesCount() throws IFaceException {
        IntByReference count = new IntByReference();
        check(getIFaceLib().IFACE_GetObjectLiveness(entityNative, handler.entityNative, new IntByReference(), count, new FloatByReference()));
        return count.getValue();
    }

    public float getLivenessScore() throws IFaceException {
        FloatByReference score = new FloatByReference();
        check(getIFaceLib().IFACE_GetObjectLiveness(entityNative, handler.entityNative, new IntByReference(), new IntByReference(), score));
        return score.getValue();
    }
}
