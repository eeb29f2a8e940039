/*
 * The Java entry point to the native face engine, holding one lazily made IFace and one lazily
 * loaded IFaceLibrary. Each method calls a native function and passes the returned code to
 * IFaceException.check. Functions that return a buffer are called twice: first with null to learn
 * the size, then with an array of that size. The text helper turns the filled bytes into a String.
 * Package-level errorMessage and getParam are shared with IFaceException and with the entity
 * classes.
 */
package com.bribetra.iface;

import com.bribetra.commons.image.RawImage;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.enums.GlobalParameter;
import com.bribetra.iface.enums.ImageSaveType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.nio.charset.StandardCharsets;

import faceengine.FaceEngineStandIn;

/**
 * The face engine: its licence, version, global parameters and image loading and saving.
 */
public class IFace {

    /**
     * Both fields are created lazily inside synchronized static methods, so concurrent first calls
     * build only one of each.
     */
    private static IFace instance;
    private static IFaceLibrary library;

    private IFace() {
    }

    public static synchronized IFace getInstance() {
        if (instance == null) {
            instance = new IFace();
        }
        return instance;
    }

    /**
     * The engine's native library "iface" through JNA; where it cannot load, the stand-in.
     */
    public static synchronized IFaceLibrary getIFaceLib() {
        // The library is loaded only once per process. If JNA's Native.load fails to link "iface"
        // with UnsatisfiedLinkError, a FaceEngineStandIn is cached instead, and every later call
        // goes through it.
        if (library == null) {
            try {
                library = Native.load("iface", IFaceLibrary.class);
            } catch (UnsatisfiedLinkError e) {
                library = new FaceEngineStandIn();
            }
        }
        return library;
    }

    /**
     * This does not use IFaceException.check, because IFaceException's constructor calls this
     * method and a failure here would recurse. If the size query fails, the method returns a plain
     * "Face engine error <code>" text instead.
     */
    static String errorMessage(int code) {
        IntByReference size = new IntByReference();
        if (getIFaceLib().IFACE_GetErrorMessage(code, size, null) != 0) {
            return "Face engine error " + code;
        }
        byte[] message = new byte[size.getValue()];
        getIFaceLib().IFACE_GetErrorMessage(code, size, message);
        return text(message);
    }

    /**
     * Stops at the first zero byte, or at the array end if there is none, and decodes as UTF-8.
     * For example, bytes a, b, c, 0, 0 give "abc".
     */
    private static String text(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /**
     * A null entity queries a global parameter; a handle queries that entity's own parameter. Both
     * native calls are checked, so a failure throws IFaceException.
     */
    static String getParam(Pointer entity, String parameter) throws IFaceException {
        IntByReference size = new IntByReference();
        IFaceException.check(getIFaceLib().IFACE_GetParam(entity, parameter, size, null));
        byte[] value = new byte[size.getValue()];
        IFaceException.check(getIFaceLib().IFACE_GetParam(entity, parameter, size, value));
        return text(value);
    }

    /**
     * The licence array must not be null, because its length is read for the size argument.
     */
    public void initWithLicence(byte[] licence) throws IFaceException {
        IFaceException.check(getIFaceLib().IFACE_InitWithLicence(licence, licence.length));
    }

    public void terminate() throws IFaceException {
        IFaceException.check(getIFaceLib().IFACE_Terminate());
    }

    /**
     * There is no throws clause, but check can still throw, because IFaceException is a
     * RuntimeException.
     */
    public Version getVersion() {
        IntByReference major = new IntByReference();
        IntByReference minor = new IntByReference();
        IFaceException.check(getIFaceLib().IFACE_GetVersionInfo(major, minor));
        return new Version(major.getValue(), minor.getValue());
    }

    public String getHardwareId() throws IFaceException {
        IntByReference size = new IntByReference();
        IFaceException.check(getIFaceLib().IFACE_GetHardwareId(size, null));
        byte[] hardwareId = new byte[size.getValue()];
        IFaceException.check(getIFaceLib().IFACE_GetHardwareId(size, hardwareId));
        return text(hardwareId);
    }

    public String getParam(GlobalParameter parameter) throws IFaceException {
        return getParam(null, parameter.toString());
    }

    /**
     * The first call fills width, height and byte size. The second call fills the raw pixel array,
     * which is then wrapped with those dimensions.
     */
    public RgbImage loadImage(String fileName) throws IFaceException {
        IntByReference width = new IntByReference();
        IntByReference height = new IntByReference();
        IntByReference size = new IntByReference();
        IFaceException.check(getIFaceLib().IFACE_LoadImage(fileName, width, height, size, null));
        byte[] raw = new byte[size.getValue()];
        IFaceException.check(getIFaceLib().IFACE_LoadImage(fileName, width, height, size, raw));
        return new RgbImage(width.getValue(), height.getValue(), raw);
    }

    public RgbImage loadImageFromMemory(byte[] image) throws IFaceException {
        IntByReference width = new IntByReference();
        IntByReference height = new IntByReference();
        IntByReference size = new IntByReference();
        IFaceException.check(getIFaceLib().IFACE_LoadImageFromMemory(image, image.length, width, height, size, null));
        byte[] raw = new byte[size.getValue()];
        IFaceException.check(getIFaceLib().IFACE_LoadImageFromMemory(image, image.length, width, height, size, raw));
        return new RgbImage(width.getValue(), height.getValue(), raw);
    }

    /**
     * Passes the image's pixels, size and channel count with the native save-type value. The
     * returned array is the encoded image, sized by the first call.
     */
    public byte[] saveImageToMemory(RawImage image, ImageSaveType saveType) throws IFaceException {
        IntByReference size = new IntByReference();
        IFaceException.check(getIFaceLib().IFACE_SaveImageToMemory(image.pixelData, image.width, image.height, image.getChannels(), saveType.getNativeValue(), size, null));
        byte[] saved = new byte[size.getValue()];
        IFaceException.check(getIFaceLib().IFACE_SaveImageToMemory(image.pixelData, image.width, image.height, image.getChannels(), saveType.getNativeValue(), size, saved));
        return saved;
    }
}
