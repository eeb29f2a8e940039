package com.bribetra.iface;

import com.bribetra.commons.EnumLookup;
import com.bribetra.commons.geom.FloatPoint;
import com.bribetra.commons.image.GrayImage;
import com.bribetra.commons.image.RawImage;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.commons.image.RgbaImage;
import com.bribetra.iface.enums.FaceAttributeDependenciesStatus;
import com.bribetra.iface.enums.FaceAttributeId;
import com.bribetra.iface.enums.FaceAttributeRangeStatus;
import com.bribetra.iface.enums.FaceCropMethod;
import com.bribetra.iface.enums.FaceFeatureId;
import com.bribetra.iface.enums.IFaceExceptionCode;
import com.bribetra.iface.enums.ImageSaveType;
import com.bribetra.iface.enums.SegmentationImageType;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The face object held in memory of the device
 */
public class Face extends IFaceEntity {
    /**
     * Query methods take the read lock and serialize takes the write lock. A serialize waits for
     * running readers, and readers wait for a running serialize.
     */
    private final ReadWriteLock serializeLock = new ReentrantReadWriteLock();
    private final Lock readLock = serializeLock.readLock();
    private final Lock writeLock = serializeLock.writeLock();

    /**
     * Used by every overload that takes no handler. It may be null, and those overloads then fail
     * when they read the handler's entityNative.
     */
    private FaceHandler defaultFaceHandler;

    /**
     * Initializes a new face with default face handler
     * @param faceHandler default face handler
     * @throws IFaceException if unable to create a face
     */
    public Face(FaceHandler faceHandler) {
        // The native face has to exist before the superclass stores it, which is why create is
        // static. If creation fails, the exception is thrown here and no Face is built.
        super(create());
        this.defaultFaceHandler = faceHandler;
    }

    /**
     * Defined <code>FaceHandler</code> is used in all methods which require <code>FaceHandler</code>
     * and no <code>FaceHandler</code> is provided
     * @param faceHandler face handler
     */
    public void setDefaultFaceHandler(FaceHandler faceHandler) {
        // Only later calls see the new handler. Calls already running keep the handler they read.
        this.defaultFaceHandler = faceHandler;
    }

    /**
     * Retrieves defined <code>FaceHandler</code> which is used in all methods which require <code>FaceHandler</code>
     * and no <code>FaceHandler</code> is provided
     * @return instance of set <code>FaceHandler</code>, can be <code>null</code>
     */
    public FaceHandler getDefaultFaceHandler() {
        return defaultFaceHandler;
    }

    /**
     * Creates the face in memory
     *
     * @return pointer of the face
     * @throws IFaceException if unable to create the face
     */
    private static Pointer create() {
        // Receives the native handle written by IFACE_CreateFace.
        PointerByReference pointer = new PointerByReference();
        int ret = getIFaceLib().IFACE_CreateFace(pointer);
        // Checked before the pointer is read, so a failed create never reaches the superclass.
        check(ret);
        return pointer.getValue();
    }

    /**
     * The face and face handler are serialized into the blob of binary data. This blob can be used to restore a working
     * copy of the corresponding face later. Those blobs can be used to transfer faces between various devices.
     * Internal structures of blob are undefined, and are not documented. The content of this blob is not considered
     * to be biometric template. For more info on biometric templates, refer to {@link #createTemplate()}
     * Method is not multi thread-safe - only one thread can read this face at a time
     *
     * @return array of bytes which represents the face
     * @throws IFaceException if unable to serialize the face
     */
    public byte[] serialize() throws IFaceException {
        return serialize(getDefaultFaceHandler());
    }

    /**
     * The face and face handler are serialized into the blob of binary data. This blob can be used to restore a working
     * copy of the corresponding face later. Those blobs can be used to transfer faces between various devices.
     * Internal structures of blob are undefined, and are not documented. The content of this blob is not considered
     * to be biometric template. For more info on biometric templates, refer to {@link #createTemplate()}
     * Reserves write lock - only one thread can read this face at a time, method prevents concurrent multi thread calls of
     * {@link #serialize(FaceHandler)} method, but {@link #deserialize(byte[], FaceHandler)} is possible at the same time
     *
     * @param faceHandler the face handler associated with this entityNative
     * @return array of bytes which represents the face
     * @throws IFaceException if unable to serialize the face
     */
    public byte[] serialize(FaceHandler faceHandler) throws IFaceException {
        // Two passes. The first, with a null buffer, only reports the needed length, and the
        // second fills a buffer of exactly that length.
        IntByReference length = new IntByReference();
        // The lock spans both passes, so the length from the first pass still applies when the
        // second pass writes.
        writeLock.lock();
        try {
            check(getIFaceLib().IFACE_SerializeFace(entityNative, faceHandler.entityNative, null, length));
            // Sized from the first pass: a reported length of 2048 allocates 2048 bytes.
            byte[] buffer = new byte[length.getValue()];
            check(getIFaceLib().IFACE_SerializeFace(entityNative, faceHandler.entityNative, buffer, length));
            return buffer;
        } finally {
            // Released in finally, so a failing check does not leave the lock held.
            writeLock.unlock();
        }
    }

    /**
     * Deserializes the byte array into a new <code>Face</code>, has to be previously serialized via {@link #serialize(FaceHandler)} method
     *
     * @param serialized   previously serialized <code>Face</code>
     * @param faceHandler  the face handler which will be used by deserialized <code>Face</code>
     * @return instance of created queriable <code>Face</code>
     * @throws IFaceException if unable to deserialize the face
     */
    public static Face deserialize(byte[] serialized, FaceHandler faceHandler) throws IFaceException {
        // The new face already carries the handler as its default. No lock is taken because no
        // other thread can reach this fresh object yet.
        Face face = new Face(faceHandler);
        // The full Java array length is passed as the blob size, so the array must hold exactly
        // one serialized blob.
        check(getIFaceLib().IFACE_DeserializeFace(face.entityNative, faceHandler.entityNative, serialized, serialized.length));
        // The caller owns the returned face and is responsible for closing it.
        return face;
    }

    /**
     * Get the face basic info. All coordinates, where not specified otherwise in other methods, are given in the original
     * coordinate system of the image which has been used to detect the face. IMPORTANT NOTE: the right and left designation
     * for each eye is from the perspective of the subject of photograph.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @return Face basic info
     * @throws IFaceException if unable to retrieve face basic info
     */
    public FaceBasicInfo getBasicInfo() throws IFaceException {
        return getBasicInfo(getDefaultFaceHandler());
    }

    /**
     * Get the face basic info. All coordinates, where not specified otherwise in other methods, are given in the original
     * coordinate system of the image which has been used to detect the face. IMPORTANT NOTE: the right and left designation
     * for each eye is from the perspective of the subject of photograph.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param faceHandler the face handler associated with this entityNative
     * @return Face basic info
     * @throws IFaceException if unable to retrieve face basic info
     */
    public FaceBasicInfo getBasicInfo(FaceHandler faceHandler) throws IFaceException {
        int ret;
        FloatByReference rightEyeX = new FloatByReference();
        FloatByReference rightEyeY = new FloatByReference();
        FloatByReference leftEyeX = new FloatByReference();
        FloatByReference leftEyeY = new FloatByReference();
        FloatByReference score = new FloatByReference();
        // The lock is held only around the native read, and the result code is checked after it is
        // released.
        readLock.lock();
        try {
            ret = getIFaceLib().IFACE_GetFaceBasicInfo(entityNative, faceHandler.entityNative, rightEyeX, rightEyeY, leftEyeX, leftEyeY, score);
        } finally {
            readLock.unlock();
        }
        check(ret);
        // Values are copied out of the references into an immutable object, so later native
        // changes do not affect it.
        return new FaceBasicInfo(rightEyeX.getValue(), rightEyeY.getValue(), leftEyeX.getValue(), leftEyeY.getValue(), score.getValue());
    }

    /**
     * Get facial features. {@link FaceFeatureId} can be serialized to templates and vice versa.
     * If feature cannot be created, it is not present inside of {@link FaceFeature}, so the length of output array can differs
     * from input array. Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param featureIDs array of {@link FaceFeatureId} to retrieve
     * @return array of {@link FaceFeature}
     * @throws IFaceException if unable to retrieve face features
     */
    public FaceFeature[] getFeatures(FaceFeatureId... featureIDs) throws IFaceException {
        // The varargs array is passed through unchanged as the requested ID list.
        return getFeatures(featureIDs, getDefaultFaceHandler());
    }

    /**
     * Get facial features. {@link FaceFeatureId} can be serialized to templates and vice versa.
     * If feature cannot be created, it is not present inside of {@link FaceFeature}, so the length of output array can differs
     * from input array. Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param featureIDs  array of {@link FaceFeatureId} to retrieve
     * @param faceHandler the face handler associated with this entityNative
     * @return array of {@link FaceFeature}
     * @throws IFaceException if unable to retrieve face features
     */
    public FaceFeature[] getFeatures(FaceFeatureId[] featureIDs, FaceHandler faceHandler) throws IFaceException {
        int ret;
        // One output slot per requested ID, filled by the native call in the same order as the
        // IDs.
        float[] posX = new float[featureIDs.length];
        float[] posY = new float[featureIDs.length];
        // Scores also carry sentinel values, which the loop below reads before treating them as
        // confidences.
        float[] score = new float[featureIDs.length];
        int[] nativeFeatureIds = new int[featureIDs.length];
        for (int i = 0; i < featureIDs.length; i++) {
            // The native side receives numeric IDs, not enum objects.
            nativeFeatureIds[i] = featureIDs[i].getNativeValue();
        }
        readLock.lock();
        try {
            ret = getIFaceLib().IFACE_GetFaceFeatures(entityNative, faceHandler.entityNative, nativeFeatureIds, featureIDs.length, posX, posY, score);
        } finally {
            readLock.unlock();
        }
        check(ret);
        List<FaceFeature> features = new ArrayList<FaceFeature>();
        for (int i = 0; i < featureIDs.length; i++) {
            Float featureScore = null;
            // A score of exactly -2 removes the feature from the result entirely.
            if (score[i] != -2.0f) {
                // Any other score at or below -1 keeps the position but reports the score as null.
                // For example, scores {0.8, -1, -2} for three IDs give two features, the second
                // with a null score.
                if (score[i] > -1.0f) {
                    featureScore = score[i];
                }
                features.add(new FaceFeature(posX[i], posY[i], featureScore, featureIDs[i]));
            }
        }
        // Results keep the input order with dropped features removed, so index i here need not
        // match featureIDs[i].
        return features.toArray(new FaceFeature[features.size()]);
    }

    /**
     * <p>Using facial features, it is possible to specify a custom facial land marks. The custom locations of those features
     * can be set. By default, the facial features are automatically calculated from the supplied image.</p>
     *
     * <p>From provided image, first the face is detected and then the set of optimized facial features is calculated.</p>
     *
     * <p>The exception to this is if the positions are specified for the <code>FeatureIDMouthRight</code> and <code>FeatureIDMouthLeft</code> features.
     * In this case, the facial feature optimization is not automatically used as the optimization algorithm can fail
     * if some of the input features are not in an ordinary face position. If this is the case, then the input positions
     * must be supplied for all of the features, except for <code>FeatureIDMouthTop</code>.</p>
     *
     * Discussed changes in the positions of the facial features are typically in a range of 1 pixel.
     *
     * @param image image to be used to calculate facial features
     * @param featureIDs array of {@link FaceFeatureId}
     * @param locations where <code>locations[i]</code> is the <code>posx</code> and <code>posy</code> of the position of <code>featureIDs[i]</code>, if
     *        that feature is <code>REQUIRED</code> or <code>OPTIONAL</code>, otherwise it can be just initialized <code>FloatPoint()</code>.
     * @param threshold threshold of how much the user-specified locations can differ from automatically detected facial features.
     *                  The threshold determines how much the calculated facial features are different - measured as
     *                  distance from the respective user-supplied locations. The purpose of this parameter is to avoid
     *                  manually-supplied incorrect feature locations. The threshold is used as follows: Threshold is in range of
     *                  <code>[0.0, Inf]</code>. There is special value of 0.0 which indicates that the specified inputs should
     *                  be used directly, without any checks. If threshold is positive value, then it determines by how much
     *                  pixels calculated features can differ relative to default <code>pixelSize</code>, and the check is
     *                  enabled.
     * @throws IFaceException if unable to set face features
     */
    public void setFeatures(byte[] image, FaceFeatureId[] featureIDs, FloatPoint[] locations, float threshold) throws IFaceException {
        setFeatures(image, featureIDs, locations, threshold, getDefaultFaceHandler());
    }

    /**
     * <p>Using facial features, it is possible to specify a custom facial land marks. The custom locations of those features
     * can be set. By default, the facial features are automatically calculated from the supplied image.</p>
     *
     * <p>From provided image, first the face is detected and then the set of optimized facial features is calculated.</p>
     *
     * <p>The exception to this is if the positions are specified for the <code>FeatureIDMouthRight</code> and <code>FeatureIDMouthLeft</code> features.
     * In this case, the facial feature optimization is not automatically used as the optimization algorithm can fail
     * if some of the input features are not in an ordinary face position. If this is the case, then the input positions
     * must be supplied for all of the features, except for <code>FeatureIDMouthTop</code>.</p>
     *
     * Discussed changes in the positions of the facial features are typically in a range of 1 pixel.
     *
     * @param image image to be used to calculate facial features
     * @param featureIDs array of {@link FaceFeatureId}
     * @param locations where <code>locations[i]</code> is the <code>posx</code> and <code>posy</code> of the position of <code>featureIDs[i]</code>, if
     *        that feature is <code>REQUIRED</code> or <code>OPTIONAL</code>, otherwise it can be just initialized <code>FloatPoint()</code>.
     * @param threshold threshold of how much the user-specified locations can differ from automatically detected facial features.
     *                  The threshold determines how much the calculated facial features are different - measured as
     *                  distance from the respective user-supplied locations. The purpose of this parameter is to avoid
     *                  manually-supplied incorrect feature locations. The threshold is used as follows: Threshold is in range of
     *                  <code>[0.0, Inf]</code>. There is special value of 0.0 which indicates that the specified inputs should
     *                  be used directly, without any checks. If threshold is positive value, then it determines by how much
     *                  pixels calculated features can differ relative to default <code>pixelSize</code>, and the check is
     *                  enabled.
     * @param faceHandler the face handler associated with this entityNative
     * @throws IFaceException if unable to set face features
     */
    public void setFeatures(byte[] image, FaceFeatureId[] featureIDs, FloatPoint[] locations, float threshold, FaceHandler faceHandler) throws IFaceException {
        // The bytes are decoded into an RgbImage first, so any format loadImageFromMemory accepts
        // can be used here.
        setFeatures(IFace.getInstance().loadImageFromMemory(image), featureIDs, locations, threshold, faceHandler);
    }

    /**
     * <p>Using facial features, it is possible to specify a custom facial land marks. The custom locations of those features
     * can be set. By default, the facial features are automatically calculated from the supplied image.</p>
     *
     * <p>From provided image, first the face is detected and then the set of optimized facial features is calculated.</p>
     *
     * <p>The exception to this is if the positions are specified for the <code>FeatureIDMouthRight</code> and <code>FeatureIDMouthLeft</code> features.
     * In this case, the facial feature optimization is not automatically used as the optimization algorithm can fail
     * if some of the input features are not in an ordinary face position. If this is the case, then the input positions
     * must be supplied for all of the features, except for <code>FeatureIDMouthTop</code>.</p>
     *
     * Discussed changes in the positions of the facial features are typically in a range of 1 pixel.
     *
     * @param image image to be used to calculate facial features
     * @param featureIDs array of {@link FaceFeatureId}
     * @param locations where <code>locations[i]</code> is the <code>posx</code> and <code>posy</code> of the position of <code>featureIDs[i]</code>, if
     *        that feature is <code>REQUIRED</code> or <code>OPTIONAL</code>, otherwise it can be just initialized <code>FloatPoint()</code>.
     * @param threshold threshold of how much the user-specified locations can differ from automatically detected facial features.
     *                  The threshold determines how much the calculated facial features are different - measured as
     *                  distance from the respective user-supplied locations. The purpose of this parameter is to avoid
     *                  manually-supplied incorrect feature locations. The threshold is used as follows: Threshold is in range of
     *                  <code>[0.0, Inf]</code>. There is special value of 0.0 which indicates that the specified inputs should
     *                  be used directly, without any checks. If threshold is positive value, then it determines by how much
     *                  pixels calculated features can differ relative to default <code>pixelSize</code>, and the check is
     *                  enabled.
     * @throws IFaceException if unable to set face features
     */
    public void setFeatures(RgbImage image, FaceFeatureId[] featureIDs, FloatPoint[] locations, float threshold) throws IFaceException {
        setFeatures(image, featureIDs, locations, threshold, getDefaultFaceHandler());
    }

    /**
     * <p>Using facial features, it is possible to specify a custom facial land marks. The custom locations of those features
     * can be set. By default, the facial features are automatically calculated from the supplied image.</p>
     *
     * <p>From provided image, first the face is detected and then the set of optimized facial features is calculated.</p>
     *
     * <p>The exception to this is if the positions are specified for the <code>FeatureIDMouthRight</code> and <code>FeatureIDMouthLeft</code> features.
     * In this case, the facial feature optimization is not automatically used as the optimization algorithm can fail
     * if some of the input features are not in an ordinary face position. If this is the case, then the input positions
     * must be supplied for all of the features, except for <code>FeatureIDMouthTop</code>.</p>
     *
     * Discussed changes in the positions of the facial features are typically in a range of 1 pixel.
     *
     * @param image image to be used to calculate facial features
     * @param featureIDs array of {@link FaceFeatureId}
     * @param locations where <code>locations[i]</code> is the <code>posx</code> and <code>posy</code> of the position of <code>featureIDs[i]</code>, if
     *        that feature is <code>REQUIRED</code> or <code>OPTIONAL</code>, otherwise it can be just initialized <code>FloatPoint()</code>.
     * @param threshold threshold of how much the user-specified locations can differ from automatically detected facial features.
     *                  The threshold determines how much the calculated facial features are different - measured as
     *                  distance from the respective user-supplied locations. The purpose of this parameter is to avoid
     *                  manually-supplied incorrect feature locations. The threshold is used as follows: Threshold is in range of
     *                  <code>[0.0, Inf]</code>. There is special value of 0.0 which indicates that the specified inputs should
     *                  be used directly, without any checks. If threshold is positive value, then it determines by how much
     *                  pixels calculated features can differ relative to default <code>pixelSize</code>, and the check is
     *                  enabled.
     * @param faceHandler the face handler associated with this entityNative
     * @throws IFaceException if unable to set face features
     */
    public void setFeatures(RgbImage image, FaceFeatureId[] featureIDs, FloatPoint[] locations, float threshold, FaceHandler faceHandler) throws IFaceException {
        // Mismatched lengths are rejected before any native call, because the native side receives
        // a single count for all arrays.
        if (featureIDs.length != locations.length) {
            throw new IFaceException(IFaceExceptionCode.PARAM_GENERIC);
        }
        float[] posX = new float[locations.length];
        float[] posY = new float[locations.length];
        int[] nativeFeatureIds = new int[locations.length];
        // Splits the points into parallel x and y arrays indexed like featureIDs.
        for (int i = 0; i < locations.length; i++) {
            posX[i] = locations[i].getX();
            posY[i] = locations[i].getY();
            nativeFeatureIds[i] = featureIDs[i].getNativeValue();
        }
        // The image goes in as raw pixel data plus its width and height. The threshold is
        // forwarded unchanged.
        check(getIFaceLib().IFACE_SetFaceFeatures(entityNative, faceHandler.entityNative, image.pixelData, image.width, image.height, nativeFeatureIds, nativeFeatureIds.length, posX, posY, threshold));
    }

    /**
     * Get face attribute. This method provides processed face attributes - the values belong to the range. Method is multi thread-safe
     * - multiple threads can read this a face at the same time.
     *
     * @param attributeId ID of attribute
     * @return floating point value of attribute
     * @throws IFaceException if unable to retrieve the attribute
     */
    public float getAttribute(FaceAttributeId attributeId) throws IFaceException {
        // A call with only an ID resolves to this overload, not the varargs one, because Java
        // prefers a fixed-arity match. The result is primitive and never null.
        return getAttribute(attributeId, getDefaultFaceHandler());
    }

    /**
     * Get face attribute. This method provides processed face attributes - the values belong to the range. Method is multi thread-safe
     * - multiple threads can read this a face at the same time.
     *
     * @param attributeId ID of attribute
     * @param faceHandler the face handler associated with this entityNative
     * @return floating point value of attribute
     * @throws IFaceException if unable to retrieve the attribute
     */
    public float getAttribute(FaceAttributeId attributeId, FaceHandler faceHandler) throws IFaceException {
        int ret;
        FloatByReference value = new FloatByReference();
        readLock.lock();
        try {
            ret = getIFaceLib().IFACE_GetFaceAttribute(entityNative, faceHandler.entityNative, attributeId.getNativeValue(), value);
        } finally {
            readLock.unlock();
        }
        check(ret);
        return value.getValue();
    }

    /**
     * Get face attribute. This method provides processed face attributes - the values belong to the range. Note that
     * there are explicit list of exceptions which are allowed for this method. Any not-listed exception is reflected in a thrown exception by the method.
     * This method is useful when it is allowed that certain attribute cannot be calculated. In that certain case, <code>NULL</code> is returned.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param attributeId ID of attribute
     * @param allowedCodes allowed exceptions
     * @return floating point value of attribute
     * @throws IFaceException if unable to retrieve the attribute for a reason not listed in allowed exceptions
     */
    public Float getAttribute(FaceAttributeId attributeId, IFaceExceptionCode... allowedCodes) throws IFaceException {
        // Callers can list allowed codes inline. With no codes listed, Java picks the float
        // overload instead of this one.
        return getAttribute(attributeId, allowedCodes, getDefaultFaceHandler());
    }

    /**
     * Get face attribute. This method provides processed face attributes - the values belong to the range. Note that
     * there are explicit list of exceptions which are allowed for this method. Any not-listed exception is reflected in a thrown exception by the method.
     * This method is useful when it is allowed that certain attribute cannot be calculated. In that certain case, <code>NULL</code> is returned.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param attributeId ID of attribute
     * @param allowedCodes allowed exceptions
     * @param faceHandler the face handler associated with this entityNative
     * @return floating point value of attribute
     * @throws IFaceException if unable to retrieve the attribute for a reason not listed in allowed exceptions
     */
    public Float getAttribute(FaceAttributeId attributeId, IFaceExceptionCode[] allowedCodes, FaceHandler faceHandler) throws IFaceException {
        int ret;
        FloatByReference value = new FloatByReference();
        readLock.lock();
        try {
            ret = getIFaceLib().IFACE_GetFaceAttribute(entityNative, faceHandler.entityNative, attributeId.getNativeValue(), value);
        } finally {
            readLock.unlock();
        }
        // Listed codes are compared before check, so an allowed failure returns null instead of
        // throwing. The value reference is not read in that case.
        for (IFaceExceptionCode code : allowedCodes) {
            if (code.getNativeValue() == ret) {
                return null;
            }
        }
        check(ret);
        // Reached only on success or on a code that is not listed; in the second case check
        // throws.
        return value.getValue();
    }

    /**
     * Get face attribute. The raw values are the values of face attributes as they are computed inside of the face handler, without any further processing.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param attributeId ID of attribute
     * @return floating point value of attribute
     * @throws IFaceException if unable to retrieve the attribute
     */
    public float getAttributeRaw(FaceAttributeId attributeId) throws IFaceException {
        // Same dispatch rules as getAttribute: a call with only an ID returns a primitive.
        return getAttributeRaw(attributeId, getDefaultFaceHandler());
    }

    /**
     * Get face attribute. The raw values are the values of face attributes as they are computed inside of the face handler, without any further processing.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param attributeId ID of attribute
     * @param faceHandler the face handler associated with this entityNative
     * @return floating point value of attribute
     * @throws IFaceException if unable to retrieve the attribute
     */
    public float getAttributeRaw(FaceAttributeId attributeId, FaceHandler faceHandler) throws IFaceException {
        int ret;
        FloatByReference value = new FloatByReference();
        readLock.lock();
        try {
            // Same call pattern as getAttribute, but through the raw native entry point, so the
            // value skips range processing.
            ret = getIFaceLib().IFACE_GetFaceAttributeRaw(entityNative, faceHandler.entityNative, attributeId.getNativeValue(), value);
        } finally {
            readLock.unlock();
        }
        check(ret);
        return value.getValue();
    }

    /**
     * Get face attribute. The raw values are the values of face attributes as they are computed inside of the face handler, without any further processing.
     * Note that there are explicit list of exceptions which are allowed for this method. Any not-listed exception is reflected in a thrown exception by the method.
     * This method is useful when it is allowed that certain attribute cannot be calculated. In that certain case, <code>NULL</code> is returned.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param attributeId ID of attribute
     * @param allowedCodes allowed exceptions
     * @return floating point value of attribute
     * @throws IFaceException if unable to retrieve the attribute for a reason not listed in allowed exceptions
     */
    public Float getAttributeRaw(FaceAttributeId attributeId, IFaceExceptionCode... allowedCodes) throws IFaceException {
        // With no allowed codes listed, Java picks the float overload instead of this one.
        return getAttributeRaw(attributeId, allowedCodes, getDefaultFaceHandler());
    }

    /**
     * Get face attribute. The raw values are the values of face attributes as they are computed inside of the face handler, without any further processing.
     * Note that there are explicit list of exceptions which are allowed for this method. Any not-listed exception is reflected in a thrown exception by the method.
     * This method is useful when it is allowed that certain attribute cannot be calculated. In that certain case, <code>NULL</code> is returned.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param attributeId ID of attribute
     * @param allowedCodes allowed exceptions
     * @param faceHandler the face handler associated with this entityNative
     * @return floating point value of attribute
     * @throws IFaceException if unable to retrieve the attribute for a reason not listed in allowed exceptions
     */
    public Float getAttributeRaw(FaceAttributeId attributeId, IFaceExceptionCode[] allowedCodes, FaceHandler faceHandler) throws IFaceException {
        int ret;
        FloatByReference value = new FloatByReference();
        readLock.lock();
        try {
            ret = getIFaceLib().IFACE_GetFaceAttributeRaw(entityNative, faceHandler.entityNative, attributeId.getNativeValue(), value);
        } finally {
            readLock.unlock();
        }
        // Same rule as getAttribute: an allowed code yields null, and any other code goes to
        // check.
        for (IFaceExceptionCode code : allowedCodes) {
            if (code.getNativeValue() == ret) {
                return null;
            }
        }
        check(ret);
        return value.getValue();
    }

    /**
     * Get the status for face attribute dependencies
     *
     * @param faceAttributeId to check - all dependencies are checked
     * @return status of the ability to calculate all dependencies
     * @throws IFaceException if unable to retrieve dependencies status
     */
    public FaceAttributeDependenciesStatus getAttributeDependenciesStatus(FaceAttributeId faceAttributeId) throws IFaceException {
        return getAttributeDependenciesStatus(faceAttributeId, getDefaultFaceHandler());
    }

    /**
     * Get the status for face attribute dependencies
     *
     * @param faceAttributeId to check - all dependencies are checked
     * @param faceHandler the face handler associated with this entityNative
     * @return status of the ability to calculate all dependencies
     * @throws IFaceException if unable to retrieve dependencies status
     */
    public FaceAttributeDependenciesStatus getAttributeDependenciesStatus(FaceAttributeId faceAttributeId, FaceHandler faceHandler) throws IFaceException {
        IntByReference status = new IntByReference();
        check(getIFaceLib().IFACE_GetFaceAttributeDependenciesStatus(entityNative, faceHandler.entityNative, faceAttributeId.getNativeValue(), status));
        // Maps the native integer status back to the enum through EnumLookup.
        return EnumLookup.fromId(FaceAttributeDependenciesStatus.class, status.getValue());
    }

    /**
     * Get face attribute range status. Function to be used with the <code>FaceAttributeId.AttributeTotalScore</code>.
     * Function returns, whether the actual <code>FaceAttributeId.AttributeTotalScore</code> is lower that the predefined threshold
     * <code>FaceAttributeId.AttributeTotalScoreThreshold</code>.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param faceAttributeId ID of attribute
     * @return status tells, whether the <code>FaceAttributeId.AttributeTotalScore</code> is lower than the threshold
     * @throws IFaceException if unable get "range status"
     */
    public FaceAttributeRangeStatus getAttributeRangeStatus(FaceAttributeId faceAttributeId) throws IFaceException {
        return getAttributeRangeStatus(faceAttributeId, getDefaultFaceHandler());
    }

    /**
     * Get face attribute range status. Function to be used with the <code>FaceAttributeId.AttributeTotalScore</code>.
     * Function returns, whether the actual <code>FaceAttributeId.AttributeTotalScore</code> is lower that the predefined threshold
     * <code>FaceAttributeId.AttributeTotalScoreThreshold</code>.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param faceAttributeId ID of attribute
     * @param faceHandler the face handler associated with this entityNative
     * @return status tells, whether the <code>FaceAttributeId.AttributeTotalScore</code> is lower than the threshold
     * @throws IFaceException if unable get "range status"
     */
    public FaceAttributeRangeStatus getAttributeRangeStatus(FaceAttributeId faceAttributeId, FaceHandler faceHandler) throws IFaceException {
        IntByReference status = new IntByReference();
        check(getIFaceLib().IFACE_GetFaceAttributeRangeStatus(entityNative, faceHandler.entityNative, faceAttributeId.getNativeValue(), status));
        // Maps the native integer status back to the enum through EnumLookup.
        return EnumLookup.fromId(FaceAttributeRangeStatus.class, status.getValue());
    }

    /**
     * Get face segmentation. {@link ImageSaveType} can be used as output image type. If the segmentation has not been already
     * computed, it is calculated at this point.
     *
     * @param imageSaveType type to which should be the result image saved
     * @param segmentationImageType type of segmentation, no fusions of segmentations are allowed
     * @param faceCropMethod method how the segmentation is aligned
     * @return image in requested {@link ImageSaveType} format
     * @throws IFaceException if unable to get face segmentation
     */
    public byte[] getSegmentation(FaceCropMethod faceCropMethod, SegmentationImageType segmentationImageType, ImageSaveType imageSaveType) throws IFaceException {
        return getSegmentation(faceCropMethod, segmentationImageType, imageSaveType, getDefaultFaceHandler());
    }

    /**
     * Get face segmentation. {@link ImageSaveType} can be used as output image type. If the segmentation has not been already
     * computed, it is calculated at this point.
     *
     * @param imageSaveType type to which should be the result image saved
     * @param segmentationImageType type of segmentation, no fusions of segmentations are allowed
     * @param faceCropMethod method how the segmentation is aligned
     * @param faceHandler the face handler associated with this entityNative
     * @return image in requested {@link ImageSaveType} format
     * @throws IFaceException if unable to get face segmentation
     */
    public byte[] getSegmentation(FaceCropMethod faceCropMethod, SegmentationImageType segmentationImageType, ImageSaveType imageSaveType, FaceHandler faceHandler) throws IFaceException {
        // The raw segmentation is computed first and then encoded in memory to the requested
        // format.
        return IFace.getInstance().saveImageToMemory(getSegmentation(faceCropMethod, segmentationImageType, faceHandler), imageSaveType);
    }

    /**
     * Get face segmentation. If the segmentation has not been already calculated, it is calculated at this point.
     *
     * @param faceCropMethod method how the segmentation is aligned
     * @param segmentationImageType type of segmentation
     * @return image as {@link RawImage}, can be either gray, RGB or RGBA
     * @throws IFaceException if unable to get face segmentation
     */
    public RawImage getSegmentation(FaceCropMethod faceCropMethod, SegmentationImageType segmentationImageType) throws IFaceException {
        return getSegmentation(faceCropMethod, segmentationImageType, getDefaultFaceHandler());
    }

    /**
     * Get face segmentation. If the segmentation has not been already calculated, it is calculated at this point.
     *
     * @param faceCropMethod method how the segmentation is aligned
     * @param segmentationImageType type of segmentation
     * @param faceHandler the face handler associated with this entityNative
     * @return image as {@link RawImage}, can be either gray, RGB or RGBA
     * @throws IFaceException if unable to get face segmentation
     */
    public RawImage getSegmentation(FaceCropMethod faceCropMethod, SegmentationImageType segmentationImageType, FaceHandler faceHandler) throws IFaceException {
        IntByReference width = new IntByReference();
        IntByReference height = new IntByReference();
        IntByReference channels = new IntByReference();
        IntByReference size = new IntByReference();
        // The first pass uses a null buffer to learn width, height, channel count and byte size.
        // The second pass fills a buffer of that size.
        check(getIFaceLib().IFACE_GetFaceSegmentation(entityNative, faceHandler.entityNative, faceCropMethod.getNativeValue(), segmentationImageType.getNativeValue(), width, height, channels, size, null));
        byte[] output = new byte[size.getValue()];
        check(getIFaceLib().IFACE_GetFaceSegmentation(entityNative, faceHandler.entityNative, faceCropMethod.getNativeValue(), segmentationImageType.getNativeValue(), width, height, channels, size, output));
        // The channel count decides the image type: 1 gives gray, 3 gives RGB, and any other count
        // is wrapped as RGBA.
        if (channels.getValue() == 1) {
            return new GrayImage(width.getValue(), height.getValue(), output);
        } else if (channels.getValue() == 3) {
            return new RgbImage(width.getValue(), height.getValue(), output);
        }
        return new RgbaImage(width.getValue(), height.getValue(), output);
    }

    /**
     * Get the crop rectangle coordinates for the face crop image, which can be obtained by {@link #getCropImage(FaceCropMethod)}.
     * The four corners are returned as points.
     *
     * @param cropMethod crop method used for creating the crop rectangle.
     * @return {@link FloatPoint}[] with coordinates
     * @throws IFaceException if unable to get the crop rectangle
     */
    public FloatPoint[] getCropRectangle(FaceCropMethod cropMethod) throws IFaceException {
        return getCropRectangle(cropMethod, getDefaultFaceHandler());
    }

    /**
     * Get the crop rectangle coordinates for the face crop image, which can be obtained by {@link #getCropImage(FaceCropMethod)}.
     * The four corners are returned as points.
     *
     * @param cropMethod  crop method used for creating the crop rectangle.
     * @param faceHandler the face handler associated with this entityNative
     * @return {@link FloatPoint}[] with coordinates
     * @throws IFaceException if unable to get the crop rectangle
     */
    public FloatPoint[] getCropRectangle(FaceCropMethod cropMethod, FaceHandler faceHandler) throws IFaceException {
        // Four corners stored as x,y pairs, eight floats in all.
        float[] pos = new float[8];
        check(getIFaceLib().IFACE_GetFaceCropRectangle(entityNative, faceHandler.entityNative, cropMethod.getNativeValue(), pos));
        // Corner i is built from pos[2i] and pos[2i+1], in the order the native call wrote them.
        return new FloatPoint[]{new FloatPoint(pos[0], pos[1]), new FloatPoint(pos[2], pos[3]), new FloatPoint(pos[4], pos[5]), new FloatPoint(pos[6], pos[7])};
    }

    /**
     * Get face crop image. {@link ImageSaveType} can be used as output image type. The crop image has standardized size, defined by <code>FaceHandler</code>
     * property <code>CropSize</code>. You can get the positions of facial features in the crop image by <code>getCropRectangle()</code>. If the crop
     * image has not been already computed, it is calculated at this point. Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param cropMethod method how the crop image is aligned
     * @return crop image as {@link RgbImage}
     * @throws IFaceException if unable to get face crop image
     */
    public RgbImage getCropImage(FaceCropMethod cropMethod) throws IFaceException {
        return getCropImage(cropMethod, getDefaultFaceHandler());
    }

    /**
     * Get face crop image. {@link ImageSaveType} can be used as output image type. The crop image has standardized size, defined by <code>FaceHandler</code>
     * property <code>CropSize</code>. You can get the positions of facial features in the crop image by <code>getCropRectangle()</code>. If the crop
     * image has not been already computed, it is calculated at this point. Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param cropMethod method how the crop image is aligned
     * @param faceHandler the face handler associated with this entityNative
     * @return crop image as {@link RgbImage}
     * @throws IFaceException if unable to get face crop image
     */
    public RgbImage getCropImage(FaceCropMethod cropMethod, FaceHandler faceHandler) throws IFaceException {
        IntByReference width = new IntByReference();
        IntByReference height = new IntByReference();
        IntByReference size = new IntByReference();
        // Same two-pass sizing as getSegmentation. The result is always wrapped as RGB, without
        // checking a channel count.
        check(getIFaceLib().IFACE_GetFaceCropImage(entityNative, faceHandler.entityNative, cropMethod.getNativeValue(), width, height, size, null));
        byte[] output = new byte[size.getValue()];
        check(getIFaceLib().IFACE_GetFaceCropImage(entityNative, faceHandler.entityNative, cropMethod.getNativeValue(), width, height, size, output));
        return new RgbImage(width.getValue(), height.getValue(), output);
    }

    /**
     * Get face crop image. {@link ImageSaveType} can be used as output image type. The crop image has standardized size, defined by <code>FaceHandler</code>
     * property <code>CropSize</code>. You can get the positions of facial features in the crop image by <code>getCropRectangle()</code>. If the crop
     * image has not been already computed, it is calculated at this point. Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param cropMethod    method how the crop image is aligned
     * @param saveImageType type of requested output image
     * @return crop image in requested {@link ImageSaveType} format
     * @throws IFaceException if unable to get face crop image
     */
    public byte[] getCropImage(FaceCropMethod cropMethod, ImageSaveType saveImageType) throws IFaceException {
        return getCropImage(cropMethod, saveImageType, getDefaultFaceHandler());
    }

    /**
     * Get face crop image. {@link ImageSaveType} can be used as output image type. The crop image has standardized size, defined by <code>FaceHandler</code>
     * property <code>CropSize</code>. You can get the positions of facial features in the crop image by <code>getCropRectangle()</code>. If the crop
     * image has not been already computed, it is calculated at this point. Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param cropMethod method how the crop image is aligned
     * @param faceHandler the face handler associated with this entityNative
     * @param saveImageType type of requested output image
     * @return crop image in requested {@link ImageSaveType} format
     * @throws IFaceException if unable to get face crop image
     */
    public byte[] getCropImage(FaceCropMethod cropMethod, ImageSaveType saveImageType, FaceHandler faceHandler) throws IFaceException {
        // Builds the RGB crop and then encodes it to the requested format.
        return IFace.getInstance().saveImageToMemory(getCropImage(cropMethod, faceHandler), saveImageType);
    }

    /**
     * Create a biometric template, which can be used later for face matching. The returned template bytes are owned by the caller.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @return created template
     * @throws IFaceException if unable to create template
     */
    public byte[] createTemplate() throws IFaceException {
        return createTemplate(getDefaultFaceHandler());
    }

    /**
     * Create a biometric template, which can be used later for face matching. The returned template bytes are owned by the caller.
     * Method is multi thread-safe - multiple threads can read this a face at the same time.
     *
     * @param faceHandler the face handler associated with this entityNative
     * @return created template
     * @throws IFaceException if unable to create template
     */
    public byte[] createTemplate(FaceHandler faceHandler) throws IFaceException {
        IntByReference bufferSize = new IntByReference();
        // Held across both passes so the size from the first pass matches the second. Released in
        // finally even when check throws.
        readLock.lock();
        try {
            check(getIFaceLib().IFACE_CreateTemplate(entityNative, faceHandler.entityNative, 0, bufferSize, null));
            // Sized exactly from the first pass.
            byte[] template = new byte[bufferSize.getValue()];
            check(getIFaceLib().IFACE_CreateTemplate(entityNative, faceHandler.entityNative, 0, bufferSize, template));
            return template;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Creates a clone of the face, using the given face handler. Method has to be called only with an existing face, otherwise
     * an NULL pointer exception will occur.
     *
     * @param faceHandler the face handler associated with new clone entityNative
     * @return the new face object
     * @throws IFaceException if unable to clone the face
     */
    public Face clone(FaceHandler faceHandler) throws IFaceException {
        // The copy gets its own native face bound to the given handler, which also becomes its
        // default handler. The native clone then copies this face into it.
        Face face = new Face(faceHandler);
        check(getIFaceLib().IFACE_CloneEntity(entityNative, face.entityNative));
        return face;
    }

    /**
     * Creates a clone of the face, using the default face handler. Method has to be called only with an existing face, otherwise
     * an NULL pointer exception will occur.
     *
     * @return the new face object
     * @throws IFaceException if unable to clone the face
     */
    @Override
    public Face clone() throws IFaceException {
        // The handler is only stored on the copy and is not passed to the native clone call, so
        // this also runs when the default handler is null.
        return clone(getDefaultFaceHandler());
    }

}
