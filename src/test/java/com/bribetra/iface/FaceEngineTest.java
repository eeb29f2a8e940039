/*
 * Tests that call the face engine API directly on drawn BGR images. image draws each face as a
 * bright box with two dark eye squares and a darker mouth bar. Most tests initialise the engine
 * first; the licence test terminates it instead and so also checks the uninitialised state.
 * Detection with its features, attributes and crop, templates, NV21 conversion, dot tracking, and
 * serializing after a failed query each have one test.
 */
package com.bribetra.iface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.enums.FaceAttributeId;
import com.bribetra.iface.enums.FaceCropMethod;
import com.bribetra.iface.enums.FaceFeatureId;
import com.bribetra.iface.enums.IFaceExceptionCode;
import com.bribetra.iface.enums.LivenessState;
import com.bribetra.iface.enums.Parameter;
import com.bribetra.iface.enums.TrackTrackingMode;
import com.bribetra.iface.enums.TrackedObjectFaceType;
import com.bribetra.iface.enums.TrackedObjectState;

import faceengine.FaceEngineStandIn;

import org.junit.Test;

/** The engine layer through Face, FaceHandler, ConvertorYUV, VisualObjectHandler and IFace, on the stand-in. */
public class FaceEngineTest {

    /**
     * Every image is 320x240; fill clips to these bounds.
     */
    private static final int W = 320;
    private static final int H = 240;

    private static void initialise() {
        ((FaceEngineStandIn) IFace.getIFaceLib()).initialiseForTest();
    }

    /** Grey background; each face {centreX, centreY, width, eyeShift} a bright box with dark eyes. */
    private static RgbImage image(int[]... faces) {
        // Three bytes per pixel with all channels set alike, so every pixel is a grey level.
        byte[] bgr = new byte[W * H * 3];
        java.util.Arrays.fill(bgr, (byte) 90);
        for (int[] f : faces) {
            int w = f[2];
            // The box height is 4/3 of the width: width 60 gives 80.
            int h = w * 4 / 3;
            fill(bgr, f[0] - w / 2, f[1] - h / 2, w, h, 220);
            // eyeShift moves both eyes down and thickens the mouth by the same amount; the
            // template test uses it to draw a different face.
            int eyeY = f[1] - h / 2 + h * 3 / 10 + f[3];
            // Eyes are 6x6 squares a quarter width left and right of centre. Centre 100 and width
            // 60 put them near x 85 and 115, as the detection test expects.
            fill(bgr, f[0] - w / 4 - 3, eyeY - 3, 6, 6, 20);
            fill(bgr, f[0] + w / 4 - 3, eyeY - 3, 6, 6, 20);
            fill(bgr, f[0] - w / 6, f[1] + h / 4, w / 3, 4 + f[3], 60);
        }
        return new RgbImage(W, H, bgr);
    }

    private static void fill(byte[] bgr, int left, int top, int w, int h, int value) {
        for (int y = Math.max(0, top); y < Math.min(H, top + h); y++) {
            for (int x = Math.max(0, left); x < Math.min(W, left + w); x++) {
                for (int c = 0; c < 3; c++) {
                    bgr[(y * W + x) * 3 + c] = (byte) value;
                }
            }
        }
    }

    @Test
    public void licenceIsRefusedAndCallsBeforeInitAnswer801() {
        // Terminate first so the licence attempt meets an uninitialised engine.
        try {
            IFace.getInstance().terminate();
        } catch (IFaceException alreadyUninitialised) {
            // the engine may not have been initialised by another test
        }
        try {
            IFace.getInstance().initWithLicence(new byte[]{1, 2, 3});
            fail();
        } catch (IFaceException e) {
            assertEquals(IFaceExceptionCode.LICENSE_INTEGRATION_GENERIC, e.getCode());
            assertTrue(e.getMessage().contains("Licence refused"));
        }
        // After the refused licence the engine stays uninitialised, so even constructing a
        // FaceHandler fails.
        try {
            new FaceHandler();
            fail();
        } catch (IFaceException e) {
            assertEquals(IFaceExceptionCode.ALGORITHM_UNINITIALIZED, e.getCode());
        }
    }

    @Test
    public void detectsFacesWithFeaturesAndAttributesThatFollowThem() {
        initialise();
        FaceHandler handler = new FaceHandler();
        assertEquals(0, handler.detectFaces(image(), 5, 500, 5).length);
        assertEquals(2, handler.detectFaces(image(new int[]{80, 120, 60, 0}, new int[]{240, 120, 90, 0}), 5, 500, 5).length);

        Face[] faces = handler.detectFaces(image(new int[]{100, 110, 60, 0}), 5, 500, 5);
        assertEquals(1, faces.length);
        FaceFeature[] eyes = faces[0].getFeatures(FaceFeatureId.RIGHT_EYE_CENTRE, FaceFeatureId.LEFT_EYE_CENTRE);
        assertEquals(85, eyes[0].getPos().getX(), 3);
        assertEquals(115, eyes[1].getPos().getX(), 3);
        float small = faces[0].getAttribute(FaceAttributeId.EYE_DISTANCE);
        Face big = handler.detectFaces(image(new int[]{160, 120, 120, 0}), 5, 500, 5)[0];
        // Doubling the face width from 60 to 120 must double the eye distance, within 0.2 of the
        // ratio 2.
        assertEquals(2, big.getAttribute(FaceAttributeId.EYE_DISTANCE) / small, .2);
        assertTrue(big.getAttribute(FaceAttributeId.FACE_CONFIDENCE) > 600);
        assertTrue(big.getAttribute(FaceAttributeId.YAW) > 5000);
        // Lowering the third argument from 500 to 20 must reject the same 120-wide face that was
        // found just above.
        assertEquals(0, handler.detectFaces(image(new int[]{160, 120, 120, 0}), 5, 20, 5).length);

        // The crop of the 120-wide face is 120x160, the size of the drawn box. Pixel (10, 80) lies
        // inside the box, away from the eyes and mouth, so it keeps the box brightness 220.
        RgbImage crop = big.getCropImage(FaceCropMethod.TOKEN_FRONTAL);
        assertEquals(120, crop.width);
        assertEquals(160, crop.height);
        assertEquals(220, crop.pixelData[(80 * 120 + 10) * 3] & 255);
    }

    @Test
    public void templatesMatchTheSameFaceAboveADifferentOneAndRejectCorruption() {
        initialise();
        FaceHandler handler = new FaceHandler();
        // The same unshifted face, drawn at another position and size, must score higher against
        // first than a face with eyes and mouth shifted by 14.
        byte[] first = handler.detectFaces(image(new int[]{100, 120, 80, 0}), 5, 500, 1)[0].createTemplate();
        byte[] same = handler.detectFaces(image(new int[]{200, 110, 100, 0}), 5, 500, 1)[0].createTemplate();
        byte[] other = handler.detectFaces(image(new int[]{150, 120, 90, 14}), 5, 500, 1)[0].createTemplate();
        assertTrue(handler.matchTemplate(first, same) > handler.matchTemplate(first, other));
        assertEquals(1, handler.getTemplateInfo(first).getVersion().major);

        // Flipping bits in byte 10 must be reported as corruption instead of producing a score.
        same[10] ^= 0x55;
        try {
            handler.matchTemplate(first, same);
            fail();
        } catch (IFaceException e) {
            assertEquals(IFaceExceptionCode.VERIFICATION_CORRUPTED, e.getCode());
        }
    }

    @Test
    public void convertsNv21WithRotationAndMirror() {
        initialise();
        // 4x2 frame: luma 0..7 row by row, neutral chroma.
        byte[] nv21 = {0, 10, 20, 30, 40, 50, 60, 70, (byte) 128, (byte) 128, (byte) 128, (byte) 128};
        // A 90-degree rotation swaps the dimensions: 4x2 becomes 2x4.
        RgbImage turned = ConvertorYUV.getInstance().toBgrNV21(nv21, 4, 2, 90, false);
        assertEquals(2, turned.width);
        assertEquals(4, turned.height);
        // Clockwise: the bottom-left pixel (40) lands top-left, the top-left (0) top-right.
        assertEquals(40, turned.pixelData[0] & 255);
        assertEquals(0, turned.pixelData[3] & 255);
        RgbImage mirrored = ConvertorYUV.getInstance().toBgrNV21(nv21, 4, 2, 0, true);
        // Mirroring reverses each row, so the first pixel takes the top row's last luma, 30; with
        // neutral chroma each BGR channel equals the luma.
        assertEquals(30, mirrored.pixelData[0] & 255);
    }

    /**
     * Tracks one drawn face with two tracked objects, setting a dot position on the frames that
     * have one; frame i is timestamped i*40. The function checks that only the first object picks
     * up the face and that INPROGRESS_ENOUGH holds exactly when the liveness frame count has
     * reached the minimum of 2. It returns that count.
     */
    private static int livenessRun(int[][] centres, int[][] dots) {
        VisualObjectHandler handler = new VisualObjectHandler(new FaceHandler());
        handler.setParam(Parameter.TRACK_TRACKING_MODE, TrackTrackingMode.LIVENESS_DOT.toString());
        handler.setParam(Parameter.TRACK_MIN_DOT_POSITION_COUNT, "2");
        VisualObject[] objects = {new VisualObject(handler), new VisualObject(handler)};
        for (int i = 0; i < centres.length; i++) {
            if (dots[i] != null) {
                handler.setLivenessDotPosition(dots[i][0], dots[i][1], i);
            }
            handler.trackObjects(image(new int[]{centres[i][0], centres[i][1], 70, 0}), i * 40L, objects);
        }
        assertEquals(TrackedObjectState.TRACKED, objects[0].getState());
        assertEquals(TrackedObjectState.CLEAN, objects[1].getState());
        // The right eye sits 17.5 left of the face centre, a quarter of the width 70.
        assertEquals(centres[centres.length - 1][0] - 17.5, objects[0].getFace(TrackedObjectFaceType.LAST)
                .getFeatures(FaceFeatureId.RIGHT_EYE_CENTRE)[0].getPos().getX(), 3);
        boolean enough = objects[0].getLivenessState() == LivenessState.INPROGRESS_ENOUGH;
        assertEquals(enough, objects[0].getLivenessFramesCount() >= 2);
        return objects[0].getLivenessFramesCount();
    }

    @Test
    public void trackingCountsTheDotsThatTheFaceFollows() {
        initialise();
        int[][] dots = {{0, 0}, null, {100, 100}, null, {100, 0}, null};
        // Dots are set on frames 0, 2 and 4. In the first run the face moves on the frame after
        // each of them, giving 3; in the second it never moves, giving 0.
        assertEquals(3, livenessRun(new int[][]{{160, 120}, {150, 110}, {150, 110}, {170, 130}, {170, 130}, {170, 110}}, dots));
        assertEquals(0, livenessRun(new int[][]{{160, 120}, {160, 120}, {160, 120}, {160, 120}, {160, 120}, {160, 120}}, dots));
    }

    @Test(timeout = 10000)
    public void aQueryThatFailsLeavesTheFaceFreeToSerialize() {
        initialise();
        FaceHandler handler = new FaceHandler();
        Face face = handler.detectFaces(image(new int[]{160, 120, 120, 0}), 5, 500, 1)[0];
        // A null handler makes each query below throw NullPointerException. serialize must still
        // finish afterwards, and the 10 s timeout turns a hang there into a failure.
        face.setDefaultFaceHandler(null);
        Runnable[] queries = {face::getBasicInfo, () -> face.getFeatures(FaceFeatureId.RIGHT_EYE_CENTRE),
                () -> face.getAttribute(FaceAttributeId.EYE_DISTANCE)};
        for (Runnable query : queries) {
            try {
                query.run();
                fail();
            } catch (NullPointerException noHandler) {
                // the query fails; its lock must not stay held
            }
        }
        assertTrue(face.serialize(handler).length > 0);
    }
}
