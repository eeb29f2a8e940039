/*
 * Runs DocumentCaptureActivity on a back camera whose shadow, CardCamera, takes a synthetic card
 * JPEG as its picture. Each test first sets up DotTest's front-camera device and registers a back
 * camera. The tests then check how the flash button cycles modes and enables itself, and that take
 * photo returns a cropped JPEG file.
 */
package cordova.plugin.logiclinkplugin.liveness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import com.bribetra.android.dot.DotTest;
import com.bribetra.android.dot.camera.CameraController;
import com.riyadbank.strategic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Document capture through DocumentCaptureActivity on a back camera whose pictures are a card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DocumentCaptureTest.CardCamera.class)
public class DocumentCaptureTest {

    /** Robolectric's camera, taking a JPEG of a card-like scene as its picture. */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        /**
         * The Camera this shadow stands behind, passed back with the picture as the API requires.
         */
        @RealObject
        private Camera camera;

        /**
         * Answers at once on the calling thread: the shutter callback first, then the JPEG
         * callback. The raw callback is never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            jpeg.onPictureTaken(card(), camera);
        }
    }

    /**
     * 640x480: the card's first field band (rows 58-148 of the picture) striped, its second
     * (148-238) plain, the rest mid grey.
     */
    public static byte[] card() {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Stripes are 8 pixels wide: x 0-7 is dark at 20, x 8-15 is light at 235, and so
                // on. Every row outside 58-147 is 128.
                int luma = y >= 58 && y < 148 ? (x / 8 % 2 == 0 ? 20 : 235) : 128;
                // Multiplying by 0x010101 copies the luma into red, green and blue, so 128 becomes
                // 0x808080.
                image.setRGB(x, y, luma * 0x010101);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            // A ByteArrayOutputStream does not fail on writes, but ImageIO.write declares
            // IOException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** A back camera next to DotTest's front one. */
    public static void setUpBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The info is registered under the id CAMERA_FACING_BACK, the id that
        // Camera.open(CAMERA_FACING_BACK) later opens.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
    }

    @Before
    public void setUp() {
        DotTest.setUpDevice();
        setUpBackCamera();
    }

    @Test
    public void flashCyclesItsModesAndTakePhotoAnswersTheCroppedCardAsJpeg() throws Exception {
        // No camera left open by an earlier test, so the flash modes read are this screen's camera's.
        CameraController.getInstance().releaseInBackground(null);
        // Waits up to 200 × 10 ms for the background release to clear the controller's camera.
        for (int i = 0; i < 200 && CameraController.getInstance().getCamera() != null; i++) {
            Thread.sleep(10);
        }
        Camera back = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera.Parameters parameters = back.getParameters();
        // The flash modes set on the back camera here are the ones this screen's camera is
        // expected to report after the activity opens it.
        shadowOf(parameters).setSupportedFlashModes("off", "on", "auto");
        back.setParameters(parameters);
        back.release();
        DocumentCaptureActivity activity = Robolectric.buildActivity(DocumentCaptureActivity.class).setup().get();
        DotTest.waitForCamera();

        activity.findViewById(R.id.flash).performClick();
        // One press moves from off to on; two more go through auto and back to off.
        assertEquals("on", CameraController.getInstance().getCamera().getParameters().getFlashMode());
        activity.findViewById(R.id.flash).performClick();
        activity.findViewById(R.id.flash).performClick();
        assertEquals("off", CameraController.getInstance().getCamera().getParameters().getFlashMode());

        activity.findViewById(R.id.take_photo).performClick();
        // Lets the main thread run whatever the photo handling posts there, so the activity has
        // finished before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, shadowOf(activity).getResultCode());
        // The result's data URI points to a file; the card is expected cropped from 640x480 down
        // to 576x363.
        Bitmap photo = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals(576, photo.getWidth());
        assertEquals(363, photo.getHeight());
    }

    @Test
    public void theFlashButtonIsEnabledOnceTheReopenedCameraOffersFlashModes() throws Exception {
        org.robolectric.android.controller.ActivityController<DocumentCaptureActivity> controller =
                Robolectric.buildActivity(DocumentCaptureActivity.class).setup();
        DotTest.waitForCamera();
        Camera.Parameters parameters = CameraController.getInstance().getCamera().getParameters();
        // With no flash modes and the camera reopened through pause and resume, the button must be
        // disabled.
        shadowOf(parameters).setSupportedFlashModes();
        CameraController.getInstance().getCamera().setParameters(parameters);
        controller.pause().resume();
        DotTest.waitForCamera();
        assertFalse(controller.get().findViewById(R.id.flash).isEnabled());

        // The same Parameters object is reused; offering off and torch must enable the button
        // after the next reopen.
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        CameraController.getInstance().getCamera().setParameters(parameters);
        controller.pause().resume();
        DotTest.waitForCamera();
        assertTrue(controller.get().findViewById(R.id.flash).isEnabled());
    }
}
