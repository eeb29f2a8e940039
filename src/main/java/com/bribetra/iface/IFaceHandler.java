/*
 * Adds named parameter get and set calls for an entity's native handle. Values travel as strings.
 */
package com.bribetra.iface;

import com.bribetra.iface.enums.Parameter;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * An engine entity that keeps parameters.
 */
public abstract class IFaceHandler extends IFaceEntity {

    protected IFaceHandler(Pointer entityNative) {
        super(entityNative);
    }

    public void setParam(Parameter parameter, String value) throws IFaceException {
        setParam(parameter.toString(), value);
    }

    /**
     * The engine's code is checked, so an unknown name or a rejected value throws IFaceException.
     */
    public void setParam(String parameter, String value) throws IFaceException {
        check(getIFaceLib().IFACE_SetParam(entityNative, parameter, value));
    }

    /**
     * Delegates to IFace.getParam with this entity's handle, which uses the same two-call
     * size-then-fill pattern.
     */
    public String getParam(Parameter parameter) throws IFaceException {
        return IFace.getParam(entityNative, parameter.toString());
    }
}
