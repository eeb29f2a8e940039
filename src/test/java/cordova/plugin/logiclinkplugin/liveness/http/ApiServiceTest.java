package cordova.plugin.logiclinkplugin.liveness.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewedItem;
import cordova.plugin.logiclinkplugin.liveness.enums.ErrorCode;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingGenerateLivenessPositionsResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingReviewRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingStartRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadDocumentImagesRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadDocumentImagesResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadFaceImageRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadLivenessImagesRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInStartRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInUploadFaceImageRequest;

import onboardingserver.OnboardingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import retrofit2.Call;

/** ApiServiceFactory → ApiService → ApiCallback → ResultListener against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private OnboardingServer server;
    private ApiService api;

    @Before
    public void setUp() throws IOException {
        server = new OnboardingServer(0).start();
        api = ApiServiceFactory.createApiService(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What reached the listener: the body, or the error code. */
    private static class Outcome<T> implements ResultListener<T> {
        volatile boolean done;
        T body;
        ErrorCode error;

        @Override
        public void onSuccess(T response) {
            body = response;
            done = true;
        }

        @Override
        public void onError(ErrorCode errorCode) {
            error = errorCode;
            done = true;
        }
    }

    private static <T> Outcome<T> call(Call<T> call) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        call.enqueue(new ApiCallback<>(outcome));
        for (int i = 0; i < 400 && !outcome.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    private static <T> T ok(Call<T> call) throws InterruptedException {
        Outcome<T> outcome = call(call);
        assertEquals(null, outcome.error);
        return outcome.body;
    }

    /** A JPEG with stripes (contrast) or flat grey. */
    private static byte[] jpeg(boolean striped) throws IOException {
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, striped && (x / 5) % 2 == 0 ? 0x101010 : 0x909090);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void onboardingThenSignInRoundTrips() throws Exception {
        String token = ok(api.startOnboarding(new OnboardingStartRequest("jane.doe"))).getToken();

        OnboardingUploadDocumentImagesResponse document = ok(api.uploadDocumentImages(token,
                new OnboardingUploadDocumentImagesRequest(jpeg(true), jpeg(true))));
        OnboardingUploadDocumentImagesResponse.Field name = document.getVisualInspectionZone().get(1);
        assertEquals("name", name.getKey());
        assertEquals("jane.doe", name.getValue());
        assertTrue(name.getConfidence() >= .9f);
        assertTrue(name.getRoi().getWidth() > 0 && name.getRoi().getY() + name.getRoi().getHeight() <= 120);
        assertEquals(2, document.getMachineReadableZone().size());

        OnboardingGenerateLivenessPositionsResponse positions = ok(api.generateLivenessPositions(token));
        assertEquals(8, positions.getSegments().size());
        for (int i = 2; i < 8; i++) {
            Set<Object> three = new HashSet<>();
            for (int j = i - 2; j <= i; j++) {
                three.add(positions.getSegments().get(j).getTargetPosition());
            }
            assertEquals(3, three.size());
        }

        ok(api.uploadOnboardingFaceImage(token, new OnboardingUploadFaceImageRequest(jpeg(false))));
        ok(api.uploadLivenessImages(token, new OnboardingUploadLivenessImagesRequest(Arrays.asList(jpeg(false), jpeg(true)))));
        ok(api.submitOnboardingReview(token, new OnboardingReviewRequest(Collections.singletonList(
                new DocumentReviewedItem("name", "Jane Doe", "jane.doe")))));
        ok(api.verifyOnboarding(token));
        assertEquals("Jane Doe", ok(api.getUserDetail(token)).getUsername());

        String signIn = ok(api.startSignIn(new SignInStartRequest("jane.doe"))).getToken();
        ok(api.uploadSignInFaceImage(signIn, new SignInUploadFaceImageRequest(jpeg(false))));
        assertEquals("Jane Doe", ok(api.verifySignIn(signIn)).getUsername());
    }

    @Test
    public void errorBodiesMapToTheirErrorCodes() throws Exception {
        String token = ok(api.startOnboarding(new OnboardingStartRequest("john"))).getToken();
        ok(api.uploadOnboardingFaceImage(token, new OnboardingUploadFaceImageRequest(jpeg(false))));
        assertEquals(ErrorCode.ONBOARDING_INCOMPLETE, call(api.verifyOnboarding(token)).error);
        assertEquals(ErrorCode.UNAUTHORIZED, call(api.generateLivenessPositions("unknown")).error);
        assertEquals(ErrorCode.USER_NOT_FOUND, call(api.startSignIn(new SignInStartRequest("john"))).error);
        assertEquals(ErrorCode.INVALID_REQUEST, call(api.uploadDocumentImages(token,
                new OnboardingUploadDocumentImagesRequest(new byte[]{1, 2, 3}, new byte[]{4}))).error);
    }

    @Test
    public void poorPhotoGivesFieldsUnderTheReviewThreshold() throws Exception {
        String token = ok(api.startOnboarding(new OnboardingStartRequest("john"))).getToken();
        List<OnboardingUploadDocumentImagesResponse.Field> fields = ok(api.uploadDocumentImages(token,
                new OnboardingUploadDocumentImagesRequest(jpeg(false), jpeg(false)))).getVisualInspectionZone();
        assertTrue(fields.get(0).getConfidence() < .9f);
    }

    @Test
    public void deadServerIsServerError() throws Exception {
        server.stop();
        assertEquals(ErrorCode.SERVER_ERROR, call(api.startOnboarding(new OnboardingStartRequest("john"))).error);
    }

    @Test
    public void byteArraysTravelAsBase64() {
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(byte[].class, new ByteArrayJsonAdapter()).create();
        byte[] bytes = {0, -1, 65, 66, 127};
        assertEquals("AP9BQn8=", gson.toJsonTree(bytes).getAsString());
        assertArrayEquals(bytes, gson.fromJson("\"AP9BQn8=\"", byte[].class));
    }

    @Test
    public void anErrorBodyWithoutAKnownCodeAnswersServerError() {
        for (String body : new String[]{"", "<html>Bad gateway</html>", "{\"errorCode\":\"SOMETHING_NEW\"}"}) {
            Outcome<Object> outcome = new Outcome<>();
            new ApiCallback<>(outcome).onResponse(null, retrofit2.Response.error(502, okhttp3.ResponseBody.create(null, body)));
            assertEquals(ErrorCode.SERVER_ERROR, outcome.error);
        }
    }
}
