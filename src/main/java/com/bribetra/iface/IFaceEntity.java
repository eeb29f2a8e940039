/*
 * The base of every engine object. It wraps the native handle and releases it through
 * IFACE_ReleaseEntity when closed. Subclasses reach the library and the error check through the
 * static helpers here.
 */
package com.bribetra.iface;

import com.sun.jna.Pointer;

/**
 * An object that lives in the face engine, known by its native handle.
 */
public abstract class IFaceEntity implements AutoCloseable {

    /**
     * Owned by this object. After close has released it, the handle must not be passed to the
     * engine again.
     */
    protected final Pointer entityNative;

    protected IFaceEntity(Pointer entityNative) {
        this.entityNative = entityNative;
    }

    protected static IFaceLibrary getIFaceLib() {
        return IFace.getIFaceLib();
    }

    protected static void check(int code) throws IFaceException {
        IFaceException.check(code);
    }

    /**
     * Keeps the order of the entities, so the native side sees the handles in the same order as
     * the Java array. The array must not contain null entries.
     */
    static Pointer[] getPointers(IFaceEntity[] entities) {
        Pointer[] pointers = new Pointer[entities.length];
        for (int i = 0; i < entities.length; i++) {
            pointers[i] = entities[i].entityNative;
        }
        return pointers;
    }

    /**
     * A failed release throws IFaceException. Using try-with-resources ensures the release happens
     * once the object goes out of scope.
     */
    @Override
    public void close() throws IFaceException {
        check(getIFaceLib().IFACE_ReleaseEntity(entityNative));
    }
}
