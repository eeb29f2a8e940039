package cordova.plugin.logiclinkplugin.liveness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bribetra.android.dot.DotTest;
import com.bribetra.android.dot.handler.FaceHandlerProvider;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.ConvertorYUV;

import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewedItem;
import cordova.plugin.logiclinkplugin.liveness.fragment.SignInErrorDialogFragment;
import cordova.plugin.logiclinkplugin.liveness.http.ApiService;
import cordova.plugin.logiclinkplugin.liveness.http.ApiServiceFactory;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingReviewRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingStartRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadDocumentImagesRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadFaceImageRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadLivenessImagesRequest;

import onboardingserver.OnboardingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** SignInActivity against the server stand-in, VerificationActivity against engine-made templates. */
@RunWith(RobolectricTestRunner.class)
public class SignInVerificationTest {

    @Before
    public void setUp() {
        DotTest.setUpDevice();
    }

    /** Feeds a centred face until the activity finishes or shows a dialog. */
    private static Activity capture(Activity activity, int faceWidth) throws Exception {
        DotTest.waitForCamera();
        for (int i = 0; i < 200 && !activity.isFinishing()
                && ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(SignInErrorDialogFragment.TAG) == null; i++) {
            DotTest.feed(1, 324, 278, faceWidth);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static Intent signIn(OnboardingServer server, String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
                .putExtra("app_server_url", "http://127.0.0.1:" + server.getPort() + "/")
                .putExtra("user_id", userId);
    }

    @Test
    public void signInAnswersTheUsernameForAnOnboardedUserAndAnErrorForAnUnknownOne() throws Exception {
        OnboardingServer server = new OnboardingServer(0).start();
        try {
            ApiService api = ApiServiceFactory.createApiService(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort() + "/");
            String token = api.startOnboarding(new OnboardingStartRequest("jane")).execute().body().getToken();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            byte[] jpeg = out.toByteArray();
            api.uploadDocumentImages(token, new OnboardingUploadDocumentImagesRequest(jpeg, jpeg)).execute();
            api.uploadOnboardingFaceImage(token, new OnboardingUploadFaceImageRequest(jpeg)).execute();
            api.uploadLivenessImages(token, new OnboardingUploadLivenessImagesRequest(Collections.singletonList(jpeg))).execute();
            api.submitOnboardingReview(token, new OnboardingReviewRequest(Collections.singletonList(new DocumentReviewedItem("name", "Jane Doe", "jane")))).execute();
            assertEquals(200, api.verifyOnboarding(token).execute().code());

            Activity known = capture(Robolectric.buildActivity(SignInActivity.class, signIn(server, "jane")).setup().get(), 240);
            assertEquals(4, shadowOf(known).getResultCode());
            assertEquals("Jane Doe", shadowOf(known).getResultIntent().getStringExtra("username"));

            SignInActivity unknown = (SignInActivity) capture(Robolectric.buildActivity(SignInActivity.class, signIn(server, "nobody")).setup().get(), 240);
            assertNotNull(unknown.getSupportFragmentManager().findFragmentByTag(SignInErrorDialogFragment.TAG));
        } finally {
            server.stop();
        }
    }

    /** The engine's template of a face shown to the camera (the same frame the camera gives). */
    private static byte[] template(int faceWidth) {
        RgbImage image = ConvertorYUV.getInstance().toBgrNV21(DotTest.frame(640, 480, 324, 278, faceWidth), 640, 480, 0, false);
        return FaceHandlerProvider.getFaceHandler().detectFaces(image, 10, 1000, 1)[0].createTemplate();
    }

    private static int verify(byte[] reference) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class).putExtra("reference_template", reference);
        return shadowOf(capture(Robolectric.buildActivity(VerificationActivity.class, intent).setup().get(), 240)).getResultCode();
    }

    /** A face of another build: the eyes low, a dark band across the forehead. */
    private static byte[] otherFaceTemplate() {
        byte[] bgr = new byte[640 * 480 * 3];
        java.util.Arrays.fill(bgr, (byte) 90);
        paint(bgr, 200, 120, 240, 320, 200);
        paint(bgr, 200, 130, 240, 40, 120);
        paint(bgr, 250, 300, 10, 10, 30);
        paint(bgr, 380, 300, 10, 10, 30);
        return FaceHandlerProvider.getFaceHandler().detectFaces(new RgbImage(640, 480, bgr), 10, 1000, 1)[0].createTemplate();
    }

    private static void paint(byte[] bgr, int left, int top, int w, int h, int value) {
        for (int y = top; y < top + h; y++) {
            java.util.Arrays.fill(bgr, (y * 640 + left) * 3, (y * 640 + left + w) * 3, (byte) value);
        }
    }

    @Test
    public void verificationMatchesTheSameFaceRejectsAnotherAndACorruptedTemplate() throws Exception {
        assertEquals(4, verify(template(240)));
        assertEquals(5, verify(otherFaceTemplate()));
        byte[] other = template(240);
        java.util.Arrays.fill(other, 6, 38, (byte) 20);
        assertEquals(6, verify(other));
    }

    @Test
    public void signInRecreatedKeepsOneSignInScreen() {
        org.robolectric.android.controller.ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
                        .putExtra("app_server_url", "http://127.0.0.1:9/").putExtra("user_id", "jane")).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
