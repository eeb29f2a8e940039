package com.bribetra.iface;

import com.bribetra.commons.geom.FloatPoint;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.enums.IFaceExceptionCode;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * The face handler used to operate with and detect the faces. All face handler methods are fully multi thread-safe
 */
public class FaceHandler extends IFaceHandler {

    /**
     * Creates the IFace face handler. The face handler serves as a manager for basic functionality of the IFace library
     *
     * @throws IFaceException if unable to create the face handler
     */
    public FaceHandler() {
        // The native handler is created by the static create before the superclass stores it.
        super(create());
    }

    /**
     * Creates the face handler.
     *
     * @return pointer of the face handler
     * @throws IFaceException if unable to create the face handler
     */
    private static Pointer create() throws IFaceException {
        // Receives the native handle, which is checked before it is read.
        PointerByReference faceHandler = new PointerByReference();
        check(getIFaceLib().IFACE_CreateFaceHandler(faceHandler));
        return faceHandler.getValue();
    }

    /**
     * Checks the engine's answer to a detection; on failure the faces prepared for it are closed
     * before the error is thrown.
     */
    private static void checkOrClose(int ret, Face... preparedFaces) throws IFaceException {
        try {
            check(ret);
        } catch (IFaceException e) {
            for (Face face : preparedFaces) {
                face.close();
            }
            throw e;
        }
    }

    /**
     * Detect up to maxCount faces in a image. The faces are returned with basic info using function getBasicInfo.
     * The processing range is configured using minFaceSize and maxFaceSize measured in pixels of the image.
     *
     * @param image       image given as byte array in format supported by {@link IFace#loadImageFromMemory(byte[])}
     * @param minFaceSize the width or height of minimal width of face detectable in original image
     * @param maxFaceSize the width or height of maximal face detectable in original image
     * @param maxCount    maximal faces to detect
     * @return the array of detected faces
     * @throws IFaceException if unable to detect the faces or supplied image fails to be recognized
     */
    public Face[] detectFaces(byte[] image, float minFaceSize, float maxFaceSize, int maxCount) throws IFaceException {
        // Decodes the bytes to an RgbImage and then uses the same detection path.
        return detectFaces(IFace.getInstance().loadImageFromMemory(image), minFaceSize, maxFaceSize, maxCount);
    }

    /**
     * Detect up to maxCount faces in a image. The faces are returned with basic info using function getBasicInfo.
     * The processing range is configured using minFaceSize and maxFaceSize measured in pixels of the image.
     *
     * @param imagePath   image given as fullpath to file in supported format
     * @param minFaceSize the width or height of minimal width of face detectable in original image
     * @param maxFaceSize the width or height of maximal face detectable in original image
     * @param maxCount    maximal faces to detect
     * @return the array of detected faces
     * @throws IFaceException if unable to detect the faces or supplied image fails to be recognized
     */
    public Face[] detectFaces(String imagePath, float minFaceSize, float maxFaceSize, int maxCount) throws IFaceException {
        return detectFaces(IFace.getInstance().loadImage(imagePath), minFaceSize, maxFaceSize, maxCount);
    }

    /**
     * Detect up to maxCount faces in a image. The faces are returned with basic info using function getBasicInfo.
     * The processing range is configured using minFaceSize and maxFaceSize measured in pixels of the image.
     *
     * @param image       image given as {@link RgbImage}
     * @param minFaceSize the width or height of minimal width of face detectable in original image
     * @param maxFaceSize the width or height of maximal face detectable in original image
     * @param maxCount    maximal faces to detect
     * @return the array of detected faces
     * @throws IFaceException if unable to detect the faces or supplied image fails to be recognized
     */
    public Face[] detectFaces(RgbImage image, float minFaceSize, float maxFaceSize, int maxCount) throws IFaceException {
        // An in-out count: it carries maxCount into the native call and holds the number of
        // detected faces afterwards.
        IntByReference count = new IntByReference(maxCount);
        // The native call fills faces that already exist, so maxCount Face objects are created up
        // front, each with this handler as default.
        Face[] faces = new Face[maxCount];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new Face(this);
        }
        // getPointers passes the native handles of all prepared faces in array order.
        // On failure every prepared face is closed before the error is thrown.
        checkOrClose(getIFaceLib().IFACE_DetectFaces(image.pixelData, image.width, image.height, minFaceSize, maxFaceSize, entityNative, count, IFaceEntity.getPointers(faces)), faces);
        // Detected faces occupy the first count slots. For example, with maxCount 5 and two faces
        // found, faces 0 and 1 are returned.
        Face[] detectedFaces = new Face[count.getValue()];
        for (int i = 0; i < detectedFaces.length; i++) {
            detectedFaces[i] = faces[i];
        }
        // The unused slots, 2 to 4 in that example, are closed to release their native faces.
        for (int i = detectedFaces.length; i < faces.length; i++) {
            faces[i].close();
        }
        return detectedFaces;
    }

    /**
     * Detect up to maxCount faces in a image. The faces are returned with basic info using function getBasicInfo.
     *
     * @param image          image given as byte array in format supported by {@link IFace#loadImageFromMemory(byte[])}
     * @param minAreaPercent minimum percentage of the image, which has to be occupied by a face to be detectable
     * @param maxCount       maximal faces to detect
     * @return the array of detected faces
     * @throws IFaceException if unable to detect the faces or supplied image fails to be recognized
     */
    public Face[] detectFacesOfArea(byte[] image, float minAreaPercent, int maxCount) throws IFaceException {
        // Decodes the bytes to an RgbImage and then uses the same area-based path.
        return detectFacesOfArea(IFace.getInstance().loadImageFromMemory(image), minAreaPercent, maxCount);
    }

    /**
     * Detect up to maxCount faces in a image. The faces are returned with basic info using function getBasicInfo.
     *
     * @param imagePath      image given as fullpath to file in supported format
     * @param minAreaPercent minimum percentage of the image, which has to be occupied by a face to be detectable
     * @param maxCount       maximal faces to detect
     * @return the array of detected faces
     * @throws IFaceException if unable to detect the faces or supplied image fails to be recognized
     */
    public Face[] detectFacesOfArea(String imagePath, float minAreaPercent, int maxCount) throws IFaceException {
        return detectFacesOfArea(IFace.getInstance().loadImage(imagePath), minAreaPercent, maxCount);
    }

    /**
     * Detect up to maxCount faces in a image. The faces are returned with basic info using function getBasicInfo.
     *
     * @param image          image given as {@link RgbImage}
     * @param minAreaPercent minimum percentage of the image, which has to be occupied by a face to be detectable
     * @param maxCount       maximal faces to detect
     * @return the array of detected faces
     * @throws IFaceException if unable to detect the faces or supplied image fails to be recognized
     */
    public Face[] detectFacesOfArea(RgbImage image, float minAreaPercent, int maxCount) throws IFaceException {
        // Same in-out count and up-front faces as detectFaces; only the size criterion passed to
        // the native call differs.
        IntByReference count = new IntByReference(maxCount);
        Face[] faces = new Face[maxCount];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new Face(this);
        }
        checkOrClose(getIFaceLib().IFACE_DetectFacesOfArea(image.pixelData, image.width, image.height, minAreaPercent, entityNative, count, IFaceEntity.getPointers(faces)), faces);
        Face[] detectedFaces = new Face[count.getValue()];
        for (int i = 0; i < detectedFaces.length; i++) {
            detectedFaces[i] = faces[i];
        }
        for (int i = detectedFaces.length; i < faces.length; i++) {
            faces[i].close();
        }
        return detectedFaces;
    }

    /**
     * Detect a face on a image. The face is returned with basic info using function getBasicInfo.
     * The processing range is configured using minFaceSize and maxFaceSize measured in pixels of the image.
     * If no face is detected, <code>null</code> is returned.
     *
     * @param image       image given as {@link RgbImage}
     * @param minFaceSize the width or height of minimal width of face detectable in original image
     * @param maxFaceSize the width or height of maximal face detectable in original image
     * @return a instance of detected face, or <code>null</code>
     * @throws IFaceException if unable to detect the face or supplied image fails to be recognized
     */
    public Face detectFaceForced(RgbImage image, float minFaceSize, float maxFaceSize) {
        // A single prepared face. The count starts at 1 and is 0 afterwards when nothing was
        // found.
        Face face = new Face(this);
        IntByReference count = new IntByReference(1);
        checkOrClose(getIFaceLib().IFACE_DetectFaceForced(image.pixelData, image.width, image.height, minFaceSize, maxFaceSize, entityNative, count, face.entityNative), face);
        // When nothing is detected, the prepared face is closed and callers get null rather than
        // an empty Face.
        if (count.getValue() == 0) {
            face.close();
            return null;
        }
        return face;
    }

    /**
     * Detect a face on a image. The face is returned with basic info using function getBasicInfo.
     * The processing range is configured using minFaceSize and maxFaceSize measured in pixels of the image.
     * If no face is detected, <code>null</code> is returned.
     *
     * @param image       image given as byte array in format supported by {@link IFace#loadImageFromMemory(byte[])}
     * @param minFaceSize the width or height of minimal width of face detectable in original image
     * @param maxFaceSize the width or height of maximal face detectable in original image
     * @return a instance of detected face, or <code>null</code>
     * @throws IFaceException if unable to detect the face or supplied image fails to be recognized
     */
    public Face detectFaceForced(byte[] image, float minFaceSize, float maxFaceSize) {
        return detectFaceForced(IFace.getInstance().loadImageFromMemory(image), minFaceSize, maxFaceSize);
    }

    /**
     * Detect a face on a image. The face is returned with basic info using function getBasicInfo.
     * The processing range is configured using minFaceSize and maxFaceSize measured in pixels of the image.
     * If no face is detected, <code>null</code> is returned.
     *
     * @param imagePath   image given as fullpath to file in supported format
     * @param minFaceSize the width or height of minimal width of face detectable in original image
     * @param maxFaceSize the width or height of maximal face detectable in original image
     * @return a instance of detected face, or <code>null</code>
     * @throws IFaceException if unable to detect the face or supplied image fails to be recognized
     */
    public Face detectFaceForced(String imagePath, float minFaceSize, float maxFaceSize) {
        return detectFaceForced(IFace.getInstance().loadImage(imagePath), minFaceSize, maxFaceSize);
    }

    /**
     * Detect faces at given eye positions. One face is returned for each pair of positions.
     *
     * @param image  image given as byte array in format supported by {@link IFace#loadImageFromMemory(byte[])}
     * @param rightEyes  positions of the right eye of each face
     * @param leftEyes  positions of the left eye of each face, same length as <code>rightEyes</code>
     * @return the array of detected faces
     * @throws IFaceException if unable to detect the faces or supplied image fails to be recognized
     */
    public Face[] detectFacesAtPositions(byte[] image, FloatPoint[] rightEyes, FloatPoint[] leftEyes) throws IFaceException {
        return detectFacesAtPositions(IFace.getInstance().loadImageFromMemory(image), rightEyes, leftEyes);
    }

    /**
     * Detect faces at given eye positions. One face is returned for each pair of positions.
     *
     * @param imagePath image given as fullpath to file in supported format
     * @param rightEyes     positions of the right eye of each face
     * @param leftEyes     positions of the left eye of each face, same length as <code>rightEyes</code>
     * @return the array of detected faces
     * @throws IFaceException if unable to detect the faces or supplied image fails to be recognized
     */
    public Face[] detectFacesAtPositions(String imagePath, FloatPoint[] rightEyes, FloatPoint[] leftEyes) throws IFaceException {
        return detectFacesAtPositions(IFace.getInstance().loadImage(imagePath), rightEyes, leftEyes);
    }

    /**
     * Detect faces at given eye positions. One face is returned for each pair of positions.
     *
     * @param image  image given as {@link RgbImage}
     * @param rightEyes  positions of the right eye of each face
     * @param leftEyes  positions of the left eye of each face, same length as <code>rightEyes</code>
     * @return the array of detected faces
     * @throws IFaceException if the position arrays differ in length, or unable to detect the faces
     */
    public Face[] detectFacesAtPositions(RgbImage image, FloatPoint[] rightEyes, FloatPoint[] leftEyes) throws IFaceException {
        // Each face needs one point from each array, so differing lengths are rejected before any
        // face is created.
        if (rightEyes.length != leftEyes.length) {
            throw new IFaceException(IFaceExceptionCode.PARAM_GENERIC);
        }
        int n = rightEyes.length;
        float[] rightEyeX = new float[n];
        float[] rightEyeY = new float[n];
        float[] leftEyeX = new float[n];
        float[] leftEyeY = new float[n];
        // Splits the points into four parallel coordinate arrays: rightEyes fills rightEyeX and rightEyeY,
        // and leftEyes fills leftEyeX and leftEyeY.
        for (int i = 0; i < n; i++) {
            rightEyeX[i] = rightEyes[i].getX();
            rightEyeY[i] = rightEyes[i].getY();
            leftEyeX[i] = leftEyes[i].getX();
            leftEyeY[i] = leftEyes[i].getY();
        }
        Face[] faces = new Face[n];
        Pointer[] facesPointer = new Pointer[n];
        // One face per position pair. Unlike detectFaces, no count comes back, so all n faces are
        // returned.
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new Face(this);
            facesPointer[i] = faces[i].entityNative;
        }
        check(getIFaceLib().IFACE_DetectFacesAtPositions(image.pixelData, image.width, image.height, n, rightEyeX, rightEyeY, leftEyeX, leftEyeY, entityNative, facesPointer));
        return faces;
    }

    /**
     * Creates a batch (set) of biometric templates, which can be used later for face matching.
     * Templates are returned in same order as the input faces. The returned templates bytes are owned by the caller.
     *
     * @param faces to create templates for
     * @return array of created templates
     * @throws IFaceException if unable to create the templates
     */
    public byte[][] createTemplateBatch(Face[] faces) throws IFaceException {
        // Native handles in input order, so template i belongs to faces[i].
        Pointer[] facesPointer = new Pointer[faces.length];
        for (int i = 0; i < faces.length; i++) {
            facesPointer[i] = faces[i].entityNative;
        }
        IntByReference templateSize = new IntByReference();
        // The first pass, with null output, reports one template size that is then used for every
        // face.
        check(getIFaceLib().IFACE_CreateTemplateBatch(entityNative, facesPointer.length, facesPointer, templateSize, null));
        Pointer[] templates = new Pointer[facesPointer.length];
        // One native buffer per face, each of that size. For example, 3 faces with size 1000
        // allocate three blocks of 1000 bytes.
        for (int i = 0; i < templates.length; i++) {
            templates[i] = new Memory(templateSize.getValue());
        }
        check(getIFaceLib().IFACE_CreateTemplateBatch(entityNative, facesPointer.length, facesPointer, templateSize, templates));
        byte[][] templateBytes = new byte[templates.length][];
        // Copied into Java arrays, so the returned templates do not depend on the native buffers;
        // the order matches the input faces.
        for (int i = 0; i < templateBytes.length; i++) {
            templateBytes[i] = templates[i].getByteArray(0L, templateSize.getValue());
        }
        return templateBytes;
    }

    /**
     * Matches 2 templates and calculates matching score. The higher the matching score, the more likely that two templates
     * were originated from same subject.
     *
     * @param template1 first template
     * @param template2 second template compared to first
     * @return score representing matching confidence
     * @throws IFaceException if unable to match the templates
     */
    public float matchTemplate(byte[] template1, byte[] template2) throws IFaceException {
        FloatByReference score = new FloatByReference();
        check(getIFaceLib().IFACE_MatchTemplate(entityNative, template1, template2, score));
        return score.getValue();
    }

    /**
     * Get template information.
     *
     * @param template template to inspect
     * @return a {@link TemplateInfo}
     * @throws IFaceException if unable to get template information
     */
    public TemplateInfo getTemplateInfo(byte[] template) throws IFaceException {
        IntByReference major = new IntByReference();
        IntByReference minor = new IntByReference();
        IntByReference minVersion = new IntByReference();
        check(getIFaceLib().IFACE_GetTemplateInfo(entityNative, template, major, minor, minVersion));
        // Major and minor form the template Version, and minVersion is kept as a separate integer.
        return new TemplateInfo(new Version(major.getValue(), minor.getValue()), minVersion.getValue());
    }
}
