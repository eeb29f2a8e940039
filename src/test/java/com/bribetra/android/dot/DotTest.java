/*
 * Robolectric tests that drive the dot library's capture and liveness fragments with drawn NV21
 * preview frames. Before every test, setUp registers a front camera, grants camera permission and
 * initialises the face engine. show then attaches a fragment to a fresh activity and waits until
 * CameraController has opened a camera. After that, feed pushes drawn faces through the shadow
 * camera's preview callback and advances the main looper. The liveness tests steer the drawn face
 * toward the dot read from the view tree. The remaining tests cover init and close, JPEG
 * downscaling, pause and resume without camera info, and a single camera preview after a
 * back-stack round trip.
 */
package com.bribetra.android.dot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.dto.FaceCaptureArguments;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.steps.CaptureState;
import com.bribetra.android.dot.dto.LivenessCheck2Arguments;
import com.bribetra.android.dot.dto.FaceCaptureSimpleArguments;
import com.bribetra.android.dot.dto.LivenessCheckArguments;
import com.bribetra.android.dot.fragment.FaceCaptureFragment;
import com.bribetra.android.dot.fragment.FaceCaptureSimpleFragment;
import com.bribetra.android.dot.fragment.LivenessCheckFragment;
import com.bribetra.android.dot.fragment.LivenessCheck2Fragment;
import com.bribetra.android.dot.livenesscheck.animation.DrawableHolder;
import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessState;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;
import com.bribetra.android.dot.livenesscheck.model.SegmentConfiguration;
import com.bribetra.android.dot.livenesscheck.view.CrossfadeDotView;
import com.bribetra.android.dot.livenesscheck.view.MovingDotView;
import com.bribetra.android.dot.handler.FaceHandlerProvider;
import com.bribetra.iface.IFace;

import faceengine.FaceEngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The dot library's fragments, with Robolectric's camera giving NV21 frames. */
@RunWith(RobolectricTestRunner.class)
public class DotTest {

    /**
     * Guided capture screen that records each distinct capture state in arrival order, plus the
     * captured face. Its failure callbacks do nothing, so in a test a failure shows up only as
     * captured staying null.
     */
    public static class GuidedCapture extends FaceCaptureFragment {
        final List<CaptureState> states = new ArrayList<>();
        /**
         * Null until onCaptureSuccess runs; the tests read null as no capture yet.
         */
        DetectedFace captured;

        @Override
        protected void onCaptureStateChange(CaptureState captureState, Photo photo) {
            // Consecutive repeats are dropped, so states holds transitions only: A, A, B, A is
            // recorded as A, B, A.
            if (states.isEmpty() || states.get(states.size() - 1) != captureState) {
                states.add(captureState);
            }
        }

        @Override
        protected void onCaptureSuccess(DetectedFace image) {
            captured = image;
        }

        @Override
        protected void onCaptureFail() {
        }

        @Override
        protected void onCameraAccessFailed() {
        }

        @Override
        protected void onCameraInitFailed() {
        }

        @Override
        protected void onNoCameraPermission() {
        }
    }

    @Before
    public void setUp() {
        setUpDevice();
    }

    /** A front camera that reports JPEG pictures and NV21 previews, camera permission, the engine opened. */
    public static void setUpDevice() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 0;
        // Registered before the camera is opened, so the shadow has camera info for the
        // front-facing id that Camera.open and getCameraInfo ask about.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        // The device's camera: JPEG pictures and NV21 previews, as a phone's camera reports them.
        Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Released so the fragment under test can open the same camera itself.
        camera.release();
        // Granted on the shadow application, so the fragments' permission checks pass without a
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((FaceEngineStandIn) IFace.getIFaceLib()).initialiseForTest();
    }

    /** NV21 frame: grey background, a bright face box with dark eyes and mouth when faceWidth > 0. */
    public static byte[] frame(int width, int height, int centreX, int centreY, int faceWidth) {
        // NV21 is a full luma plane followed by interleaved chroma at quarter resolution. A
        // 640x480 frame therefore takes 640*480*3/2 = 460800 bytes, the first 307200 of which are
        // luma.
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, 0, width * height, (byte) 90);
        // Chroma 128 is neutral, so the frame is grey everywhere, and box changes only brightness.
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (faceWidth > 0) {
            // The face box is 4:3 tall: width 240 gives height 320.
            int faceHeight = faceWidth * 4 / 3;
            box(nv21, width, height, centreX - faceWidth / 2, centreY - faceHeight / 2, faceWidth, faceHeight, 200);
            // The eyes sit 30% down the box. Centre 278 and height 320 give eyeY = 278 - 160 + 96
            // = 214.
            int eyeY = centreY - faceHeight / 2 + faceHeight * 3 / 10;
            // Each eye is an 8x8 dark square centred a quarter of the face width left or right of
            // the centre, so the eye distance is faceWidth/2, 120 pixels for width 240.
            box(nv21, width, height, centreX - faceWidth / 4 - 4, eyeY - 4, 8, 8, 30);
            box(nv21, width, height, centreX + faceWidth / 4 - 4, eyeY - 4, 8, 8, 30);
        }
        return nv21;
    }

    private static void box(byte[] nv21, int width, int height, int left, int top, int w, int h, int luma) {
        // Clamped to the frame on every side, so a box partly outside the image is cut off instead
        // of wrapping into the next row or running past the luma plane into chroma.
        for (int y = Math.max(0, top); y < Math.min(height, top + h); y++) {
            for (int x = Math.max(0, left); x < Math.min(width, left + w); x++) {
                nv21[y * width + x] = (byte) luma;
            }
        }
    }

    /**
     * Sends count frames through the shadow camera's preview callback. Positions and width are
     * given on a 640x480 grid and scaled to the real preview size; on a 1280x960 preview, centreX
     * 324 becomes 648 and width 240 becomes 480. Each frame is followed by a real 40 ms sleep, for
     * work on other threads, and 40 ms of main-looper time, so posted callbacks and animations
     * advance.
     */
    public static void feed(int count, int centreX, int centreY, int faceWidth) throws InterruptedException {
        Camera camera = CameraController.getInstance().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < count; i++) {
            shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, centreX * size.width / 640, centreY * size.height / 480, faceWidth * size.width / 640));
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
        }
    }

    public static void waitForCamera() throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 s, for CameraController to hold a camera. It
        // then waits 100 ms more and drains the main looper, so callbacks posted while the camera
        // opened run before the assertion.
        for (int i = 0; i < 200 && CameraController.getInstance().getCamera() == null; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CameraController.getInstance().getCamera());
    }

    /** Records which of Dot's callbacks arrived. */
    private static class DotListener implements Dot.Listener {
        /**
         * Counted down by whichever callback arrives first, so await returns after one result, and
         * failure and closed tell which one it was.
         */
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        String failure;
        boolean closed;

        @Override
        public void onInitSuccess() {
            done.countDown();
        }

        @Override
        public void onInitFail(String message) {
            failure = message;
            done.countDown();
        }

        @Override
        public void onClosed() {
            closed = true;
            done.countDown();
        }
    }

    @Test
    public void initRefusesTheLicenceAndCloseReleasesTheEngine() throws Exception {
        DotListener closing = new DotListener();
        FaceHandlerProvider.getFaceHandler();
        Dot.getInstance().closeAsync(closing);
        assertTrue(closing.done.await(5, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(closing.closed);

        DotListener init = new DotListener();
        // A three-byte licence: the failure message must mention the refusal, and Dot must report
        // itself uninitialised afterwards.
        Dot.getInstance().initAsync(new byte[]{1, 2, 3}, init);
        assertTrue(init.done.await(5, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(init.failure.contains("Licence refused"));
        assertEquals(false, Dot.getInstance().isInitialized());
    }

    @Test
    public void guidedCaptureStepsThroughToTheFace() throws Exception {
        GuidedCapture fragment = new GuidedCapture();
        show(fragment, new FaceCaptureArguments.Builder().build());

        // Twenty frames with faceWidth 0 contain no face and must not produce a capture.
        feed(20, 320, 240, 0);
        assertNull(fragment.captured);
        // A face whose centre (between the eyes, a quarter eye distance down) is the frame's
        // centre, with the eye distance guided capture asks for (19% of the width).
        feed(120, 324, 278, 240);
        assertNotNull(fragment.captured);
        // Only the first and last recorded transitions are checked: presence first, done last; the
        // steps between may vary.
        assertEquals(CaptureState.PRESENCE_STEP, fragment.states.get(0));
        assertEquals(CaptureState.DONE_STEP, fragment.states.get(fragment.states.size() - 1));
    }

    /**
     * Records only the two outcomes runLiveness2 waits for. The fields are volatile so the ended
     * check sees writes made from callbacks on any thread.
     */
    public static class Liveness2 extends LivenessCheck2Fragment {
        volatile Float score;
        volatile boolean noMoreSegments;

        @Override
        protected void onCaptureStateChange(CaptureState state, Photo capturePreview) {
        }

        @Override
        protected void onNoCameraPermission() {
        }

        @Override
        protected void onCameraAccessFailed() {
        }

        @Override
        protected void onCameraInitFail() {
        }

        @Override
        protected void onCaptureSuccess(DetectedFace detectedFace) {
        }

        @Override
        protected void onFaceCaptureFail() {
        }

        @Override
        protected void onLivenessCheckDone(float score, List<SegmentPhoto> photos) {
            this.score = score;
        }

        @Override
        protected void onLivenessCheckFailNoMoreSegments() {
            noMoreSegments = true;
        }

        @Override
        protected void onLivenessCheckFailEyesNotDetected() {
        }

        @Override
        protected void onLivenessStateChange(FaceLivenessState livenessState) {
        }
    }

    /** Where the user sees the dot: -1, 0 or 1 on each axis from the screen's centre. */
    private static int[] dotDirection(android.view.View root) throws Exception {
        // Breadth-first walk from the root; the first MovingDotView or CrossfadeDotView found
        // decides, and ViewGroups queue their children behind the current level.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof MovingDotView || view instanceof CrossfadeDotView) {
                // The moving dot's one holder, or the crossfade's holder fading in at the target.
                java.lang.reflect.Field field = view instanceof MovingDotView
                        ? MovingDotView.class.getDeclaredField("holder") : CrossfadeDotView.class.getDeclaredField("backHolder");
                field.setAccessible(true);
                DrawableHolder holder = (DrawableHolder) field.get(view);
                // A holder that is not set yet counts as the centre.
                if (holder == null) {
                    return new int[]{0, 0};
                }
                // Offset of the dot from the view's centre. Beyond a fifth of the view's size on
                // an axis it counts as that side. With width 1000 and x 800, dx 300 > 200 gives
                // +1; with x 600, dx 100 gives 0.
                float dx = holder.getX() - view.getWidth() / 2f;
                float dy = holder.getY() - view.getHeight() / 2f;
                return new int[]{Math.abs(dx) > view.getWidth() / 5f ? (int) Math.signum(dx) : 0,
                        Math.abs(dy) > view.getHeight() / 5f ? (int) Math.signum(dy) : 0};
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        return new int[]{0, 0};
    }

    /**
     * Six segments of 1000 each, every target a corner, so a face that follows must move off
     * centre on both axes for each segment.
     */
    private static List<SegmentConfiguration> segments() {
        List<SegmentConfiguration> segments = new ArrayList<>();
        for (String target : new String[]{"TOP_LEFT", "BOTTOM_RIGHT", "TOP_RIGHT", "BOTTOM_LEFT", "TOP_LEFT", "BOTTOM_RIGHT"}) {
            segments.add(new SegmentConfiguration(target, 1000));
        }
        return segments;
    }

    /** Shows the fragment with its arguments (each dot fragment reads them under "arguments") and waits for the camera. */
    private static FragmentActivity show(androidx.fragment.app.Fragment fragment, java.io.Serializable arguments) throws InterruptedException {
        // A fresh activity per call, already through setup, so commitNow takes the fragment
        // straight to the resumed state.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LivenessCheck2Fragment.ARGUMENTS, arguments);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitForCamera();
        return activity;
    }

    /** Feeds up to maxFrames frames until ended, the face following the dot on screen or staying still. */
    public static void followDots(android.app.Activity activity, boolean follow, int maxFrames,
                                  java.util.function.BooleanSupplier ended) throws Exception {
        // ended is checked before each frame, so no frames are fed once the fragment has reported
        // its outcome.
        for (int i = 0; i < maxFrames && !ended.getAsBoolean(); i++) {
            // When following, the face is placed 40 px across and 30 px down or up from the
            // centred position, on the 640x480 grid, toward the dot's side. A top-left dot gives
            // centre (284, 248). Positions are absolute, not accumulated frame to frame.
            int[] dot = follow ? dotDirection(activity.getWindow().getDecorView()) : new int[]{0, 0};
            feed(1, 324 + dot[0] * 40, 278 + dot[1] * 30, 240);
        }
    }

    private static void run(androidx.fragment.app.Fragment fragment, java.io.Serializable arguments, boolean follow,
                            java.util.function.BooleanSupplier ended) throws Exception {
        // 600 frames is the cap; with feed's 40 ms sleep, one run takes at most about 24 s of real
        // time.
        followDots(show(fragment, arguments), follow, 600, ended);
    }

    private static Liveness2 runLiveness2(boolean follow) throws Exception {
        Liveness2 fragment = new Liveness2();
        // MOVING transitions with 4 of the 6 segments required. The run stops on either the done
        // or the no-more-segments callback, so callers check which one fired.
        run(fragment, new LivenessCheck2Arguments.Builder().segmentList(segments()).minValidSegmentCount(4)
                .transitionType(LivenessCheck2Arguments.TransitionType.MOVING).build(), follow,
                () -> fragment.score != null || fragment.noMoreSegments);
        return fragment;
    }

    /**
     * Unlike the second liveness fragment, this one must start the check itself, which it does as
     * soon as the camera reports ready.
     */
    public static class Liveness extends LivenessCheckFragment {
        volatile Float score;
        volatile boolean noMoreSegments;

        @Override
        protected void onCameraAccessFailed() {
        }

        @Override
        protected void onCameraReady() {
            startLivenessCheck();
        }

        @Override
        protected void onLivenessStateChange(FaceLivenessState state) {
        }

        @Override
        protected void onCameraInitFailed() {
        }

        @Override
        protected void onLivenessCheckFailedNoMoreSegments() {
            noMoreSegments = true;
        }

        @Override
        protected void onLivenessCheckFailedEyesNotDetected() {
        }

        @Override
        protected void onNoFrontCamera() {
        }

        @Override
        protected void onNoCameraPermission() {
        }

        @Override
        protected void onLivenessCheckDone(float score, List<SegmentPhoto> segmentPhotoList) {
            this.score = score;
        }
    }

    private static Liveness runLiveness(boolean follow) throws Exception {
        Liveness fragment = new Liveness();
        // Same segments, minimum and ending condition as runLiveness2, for the first liveness
        // fragment.
        run(fragment, new LivenessCheckArguments.Builder().segmentList(segments()).minValidSegmentCount(4)
                .transitionType(LivenessCheckArguments.TransitionType.MOVING).build(), follow,
                () -> fragment.score != null || fragment.noMoreSegments);
        return fragment;
    }

    @Test
    public void livenessCheckEndsDoneWhenTheFaceFollowsAndRunsOutOfSegmentsWhenItStaysStill() throws Exception {
        Liveness followed = runLiveness(true);
        assertNotNull(followed.score);
        // Following the dot must end with a positive score; a face that stays centred must instead
        // exhaust the segments.
        assertTrue(followed.score > 0);
        assertTrue(runLiveness(false).noMoreSegments);
    }

    public static class SimpleCapture extends FaceCaptureSimpleFragment {
        volatile DetectedFace captured;

        /**
         * Gives the test a way to trigger requestPhoto on this fragment.
         */
        void capture() {
            requestPhoto();
        }

        @Override
        protected void onCapture(DetectedFace image) {
            captured = image;
        }

        @Override
        protected void onCameraAccessFailed() {
        }

        @Override
        protected void onCameraInitFailed() {
        }

        @Override
        protected void onNoCameraPermission() {
        }
    }

    @Test
    public void simpleCaptureDeliversAFaceAfterRequestPhoto() throws Exception {
        SimpleCapture fragment = new SimpleCapture();
        show(fragment, new FaceCaptureSimpleArguments.Builder().build());
        // Twenty frames with a face still yield nothing: this screen delivers only after
        // requestPhoto.
        feed(20, 324, 278, 200);
        assertNull(fragment.captured);
        fragment.capture();
        // Ten further frames after the request are allowed for the capture to arrive.
        feed(10, 324, 278, 200);
        assertNotNull(fragment.captured);
    }

    @Test
    public void livenessCheck2EndsDoneWhenTheFaceFollowsTheDots() throws Exception {
        Liveness2 fragment = runLiveness2(true);
        assertNotNull(fragment.score);
        assertTrue(fragment.score > 0);
    }

    @Test
    public void livenessCheck2RunsOutOfSegmentsWhenTheFaceStaysStill() throws Exception {
        assertTrue(runLiveness2(false).noMoreSegments);
    }

    @Test
    public void aLargeJpegPhotoDecodesWithItsLongerSide1280() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(3200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        android.graphics.Bitmap bitmap = new Photo(jpeg.toByteArray(), com.bribetra.android.dot.dto.Resolution.create(3200, 100), 0,
                Photo.ImageFormat.JPEG).toBitmap();
        assertEquals(1280, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }

    /** Each dot fragment with its arguments. */
    private static Object[][] screens() {
        // New fragment instances on each call, because a fragment instance can be added to a
        // fragment manager only once.
        return new Object[][]{
                {new GuidedCapture(), new FaceCaptureArguments.Builder().build()},
                {new SimpleCapture(), new FaceCaptureSimpleArguments.Builder().build()},
                {new Liveness(), new LivenessCheckArguments.Builder().segmentList(segments()).build()},
                {new Liveness2(), new LivenessCheck2Arguments.Builder().segmentList(segments()).build()}};
    }

    @Test
    public void aCameraThatCannotBeQueriedLeavesEachScreenAbleToPauseAndResume() {
        // With no camera info registered, each screen is added, paused and resumed; the test
        // passes as long as nothing throws.
        ShadowCamera.clearCameraInfo();
        for (Object[] screen : screens()) {
            org.robolectric.android.controller.ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            Bundle bundle = new Bundle();
            bundle.putSerializable(LivenessCheck2Fragment.ARGUMENTS, (java.io.Serializable) screen[1]);
            ((androidx.fragment.app.Fragment) screen[0]).setArguments(bundle);
            // commitNow brings the fragment to the activity's resumed state before pause and
            // resume are driven.
            controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, (androidx.fragment.app.Fragment) screen[0]).commitNow();
            controller.pause().resume();
        }
    }

    /**
     * Counts preview views of either type in the whole subtree, including nested ones.
     */
    private static int cameraPreviews(android.view.View view) {
        int count = view instanceof com.bribetra.android.dot.view.CameraPreviewLayout
                || view instanceof com.bribetra.android.dot.view.FrontCameraTransparentSurfaceView ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                count += cameraPreviews(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void eachScreenShownAgainFromTheBackStackHasOneCameraPreview() throws Exception {
        Object[][] screens = screens();
        for (Object[] screen : screens) {
            FragmentActivity activity = show((androidx.fragment.app.Fragment) screen[0], (java.io.Serializable) screen[1]);
            // Replacing with an empty fragment on the back stack destroys the screen's view but
            // keeps the fragment instance. The idle lets the transaction run.
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new androidx.fragment.app.Fragment())
                    .addToBackStack(null).commit();
            shadowOf(Looper.getMainLooper()).idle();
            // Popping recreates the screen's view at once; waitForCamera then gives the camera
            // time to reopen before previews are counted.
            activity.getSupportFragmentManager().popBackStackImmediate();
            waitForCamera();
            // Exactly one: zero would mean the view came back without a preview, and two that a
            // second preview was added alongside the first.
            assertEquals(1, cameraPreviews(activity.getWindow().getDecorView()));
        }
        // The capture screens' view models are observed once, not once per view.
        GuidedCapture guided = (GuidedCapture) screens[0][0];
        assertEquals(1, observers(androidx.lifecycle.ViewModelProviders.of(guided)
                .get(com.bribetra.android.dot.viewmodel.FaceCaptureViewModel.class).getStep()));
        SimpleCapture simple = (SimpleCapture) screens[1][0];
        assertEquals(1, observers(androidx.lifecycle.ViewModelProviders.of(simple)
                .get(com.bribetra.android.dot.viewmodel.FaceCaptureSimpleViewModel.class).getFaces()));
    }

    /**
     * Reads LiveData's private observer map by reflection; its size is the number of observers
     * currently registered.
     */
    private static int observers(androidx.lifecycle.LiveData<?> liveData) throws Exception {
        java.lang.reflect.Field field = androidx.lifecycle.LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        return ((androidx.arch.core.internal.SafeIterableMap<?, ?>) field.get(liveData)).size();
    }
}
