/*
 * Declares, through JNA, the native functions called by IFace, the entity classes and their
 * subclasses. JNA passes Java arrays as native memory that it copies back after the call,
 * IntByReference, FloatByReference and PointerByReference as pointers the function writes through,
 * and Pointer as an engine handle. IFace.getIFaceLib provides the single cached instance.
 */
package com.bribetra.iface;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * The face engine's native functions, as JNA maps them. Each returns the engine's error code (0
 * is OK). Calls that fill a buffer are made twice: with a null buffer for its size, then with it.
 */
public interface IFaceLibrary extends Library {

    /**
     * IFace.initWithLicence passes the licence bytes and their count.
     */
    int IFACE_InitWithLicence(byte[] licence, int licenceSize);

    int IFACE_Terminate();

    int IFACE_GetVersionInfo(IntByReference major, IntByReference minor);

    /**
     * IFace.errorMessage queries the size with a null message, then fills the message. The text
     * ends at the first zero byte.
     */
    int IFACE_GetErrorMessage(int errorCode, IntByReference messageSize, byte[] message);

    int IFACE_GetHardwareId(IntByReference hardwareIdSize, byte[] hardwareId);

    /**
     * A null entity sets a global parameter; a handle sets a parameter on that entity.
     */
    int IFACE_SetParam(Pointer entity, String parameterName, String parameterValue);

    /**
     * Called twice by IFace.getParam: once with a null value to fill valueSize, then with a byte
     * array of that size.
     */
    int IFACE_GetParam(Pointer entity, String parameterName, IntByReference valueSize, byte[] value);

    /**
     * Returns the decoded dimensions and raw byte count through the references. The raw array is
     * null on the sizing call.
     */
    int IFACE_LoadImage(String fileName, IntByReference width, IntByReference height, IntByReference size, byte[] rawImage);

    int IFACE_LoadImageFromMemory(byte[] image, int imageSize, IntByReference width, IntByReference height, IntByReference size, byte[] rawImage);

    /**
     * The image argument is null on the sizing call. The second call writes the encoded bytes into
     * image.
     */
    int IFACE_SaveImageToMemory(byte[] rawImage, int width, int height, int channels, int saveType, IntByReference size, byte[] image);

    /**
     * The out references receive the output width and height. mirror is passed as an int, not a
     * boolean.
     */
    int IFACE_ConvertYUV2BGR_NV21(byte[] yuv, int width, int height, int cameraOrientation, int mirror, byte[] bgr, IntByReference outWidth, IntByReference outHeight);

    /**
     * Each Create function writes the new handle into the PointerByReference, which the Java side
     * reads with getValue.
     */
    int IFACE_CreateFaceHandler(PointerByReference faceHandler);

    int IFACE_CreateFace(PointerByReference face);

    /**
     * VisualObjectHandler passes its FaceHandler's handle as faceHandler.
     */
    int IFACE_CreateObjectHandler(PointerByReference objectHandler, Pointer faceHandler);

    int IFACE_CreateObject(PointerByReference object);

    /**
     * IFaceEntity.close calls this for every entity it wraps.
     */
    int IFACE_ReleaseEntity(Pointer entity);

    int IFACE_CloneEntity(Pointer source, Pointer target);

    /**
     * Pointer[] is passed as a native array of handles, as built by IFaceEntity.getPointers.
     */
    int IFACE_DetectFaces(byte[] rgb, int width, int height, float minFaceSize, float maxFaceSize, Pointer faceHandler, IntByReference count, Pointer[] faces);

    int IFACE_DetectFacesOfArea(byte[] rgb, int width, int height, float minAreaPercent, Pointer faceHandler, IntByReference count, Pointer[] faces);

    int IFACE_DetectFaceForced(byte[] rgb, int width, int height, float minFaceSize, float maxFaceSize, Pointer faceHandler, IntByReference count, Pointer face);

    int IFACE_DetectFacesAtPositions(byte[] rgb, int width, int height, int count, float[] rightEyeX, float[] rightEyeY, float[] leftEyeX, float[] leftEyeY, Pointer faceHandler, Pointer[] faces);

    int IFACE_SerializeFace(Pointer face, Pointer faceHandler, byte[] serialized, IntByReference size);

    int IFACE_DeserializeFace(Pointer face, Pointer faceHandler, byte[] serialized, int size);

    int IFACE_GetFaceBasicInfo(Pointer face, Pointer faceHandler, FloatByReference rightEyeX, FloatByReference rightEyeY, FloatByReference leftEyeX, FloatByReference leftEyeY, FloatByReference score);

    int IFACE_GetFaceFeatures(Pointer face, Pointer faceHandler, int[] featureIds, int count, float[] x, float[] y, float[] score);

    int IFACE_SetFaceFeatures(Pointer face, Pointer faceHandler, byte[] rgb, int width, int height, int[] featureIds, int count, float[] x, float[] y, float threshold);

    int IFACE_GetFaceAttribute(Pointer face, Pointer faceHandler, int attributeId, FloatByReference value);

    int IFACE_GetFaceAttributeRaw(Pointer face, Pointer faceHandler, int attributeId, FloatByReference value);

    int IFACE_GetFaceAttributeDependenciesStatus(Pointer face, Pointer faceHandler, int attributeId, IntByReference status);

    int IFACE_GetFaceAttributeRangeStatus(Pointer face, Pointer faceHandler, int attributeId, IntByReference status);

    int IFACE_GetFaceSegmentation(Pointer face, Pointer faceHandler, int cropMethod, int imageType, IntByReference width, IntByReference height, IntByReference channels, IntByReference size, byte[] image);

    int IFACE_GetFaceCropRectangle(Pointer face, Pointer faceHandler, int cropMethod, float[] corners);

    int IFACE_GetFaceCropImage(Pointer face, Pointer faceHandler, int cropMethod, IntByReference width, IntByReference height, IntByReference size, byte[] image);

    /**
     * The template array is null on the sizing call.
     */
    int IFACE_CreateTemplate(Pointer face, Pointer faceHandler, int reserved, IntByReference size, byte[] template);

    int IFACE_CreateTemplateBatch(Pointer faceHandler, int count, Pointer[] faces, IntByReference size, Pointer[] templates);

    int IFACE_MatchTemplate(Pointer faceHandler, byte[] template1, byte[] template2, FloatByReference score);

    int IFACE_GetTemplateInfo(Pointer faceHandler, byte[] template, IntByReference major, IntByReference minor, IntByReference minVersion);

    /**
     * VisualObjectHandler passes the frame, its timestamp, the slot count and the slot handles in
     * order. JNA maps the Java long to a 64-bit integer.
     */
    int IFACE_TrackObjects(Pointer objectHandler, byte[] rgb, int width, int height, long timestamp, int count, Pointer[] objects);

    int IFACE_SetLivenessDotPosition(Pointer objectHandler, int x, int y, long timestamp);

    /**
     * Writes state and type together. VisualObject reads one and discards the other.
     */
    int IFACE_GetObjectInfo(Pointer object, Pointer objectHandler, IntByReference state, IntByReference type);

    /**
     * Writes state, frame count and score together. VisualObject reads one per call.
     */
    int IFACE_GetObjectLiveness(Pointer object, Pointer objectHandler, IntByReference state, IntByReference framesCount, FloatByReference score);

    /**
     * Fills a Face entity created by the caller. The TRACKING_FACE_NOT_AVAILABLE code means the
     * slot has no face of that type.
     */
    int IFACE_GetFaceFromObject(Pointer object, Pointer objectHandler, int faceType, Pointer face);

    int IFACE_CleanObject(Pointer object, Pointer objectHandler);
}
