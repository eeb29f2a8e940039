/*
 * Tests LogicLinkPlugin through the PluginManager from config.xml, then runs its
 * LivenessCheck2Activity on the simulated camera set up by DotTest. The plugin tests capture the
 * intent the plugin starts for a result and feed a result back through
 * CordovaInterfaceImpl.onActivityResult. The activity tests build the activity directly with eight
 * corner segments and let DotTest follow or ignore the dots until the activity finishes. Result
 * code 7 means the check finished with a score, and 5 means the segments ran out.
 */
package cordova.plugin.logiclinkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.DotTest;
import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.dto.LivenessCheck2Arguments;
import com.bribetra.android.dot.facecapture.steps.CapturingStep;
import com.bribetra.android.dot.livenesscheck.liveness.DotPosition;
import com.bribetra.android.dot.livenesscheck.model.SegmentConfiguration;
import com.bribetra.android.dot.viewmodel.LivenessCheck2ViewModel;
import com.riyadbank.strategic.MainActivity;
import com.riyadbank.strategic.PluginHost;

import cordova.plugin.logiclinkplugin.liveness.activity.LivenessCheck2Activity;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** LogicLinkPlugin as JavaScript reaches it (Cordova's PluginManager from config.xml), and its liveness activity. */
@RunWith(RobolectricTestRunner.class)
public class LogicLinkPluginTest {

    private PluginHost host;
    private List<PluginResult> results;
    private MainActivity activity;
    private PluginManager pluginManager;
    private CordovaInterfaceImpl cordova;

    @Before
    public void setUp() {
        host = new PluginHost();
        results = host.results;
        activity = host.activity;
        cordova = host.cordova;
        pluginManager = host.pluginManager;
    }

    @Test
    public void coolMethodStartsTheLivenessActivityAndAnswersItsResult() throws Exception {
        pluginManager.exec("LogicLinkPlugin", "coolMethod", "cb-1", "[\"check\"]");
        // The plugin starts its activity from a task posted to the main thread, so the looper must
        // idle before the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("cordova.plugin.logiclinkplugin.liveness.activity.LivenessCheck2Activity", started.intent.getAction());
        // The intent has only an action, so it reaches LivenessCheck2Activity through the
        // manifest's intent filter; resolving it confirms this.
        assertEquals(LivenessCheck2Activity.class.getName(),
                activity.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        List<SegmentConfiguration> segments = ((LivenessCheck2Arguments) started.intent.getSerializableExtra("arguments")).getSegmentList();
        assertEquals(8, segments.size());
        // Checks each window of three segments in a row: for i = 2 it looks at segments 0, 1 and
        // 2. All three targets must differ, so no target comes back within three steps.
        for (int i = 2; i < segments.size(); i++) {
            Set<DotPosition> three = new HashSet<>();
            for (int j = i - 2; j <= i; j++) {
                three.add(segments.get(j).getTargetPosition());
            }
            assertEquals(3, three.size());
        }

        // The plugin takes the face image from the default preferences under image_string, so the
        // test writes it there before delivering the result.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("image_string", "AAEC").commit();
        // Result code 7 with a score of 0.75 is expected to come back as JSON: a score of 0.75 and
        // an image of "AAEC".
        cordova.onActivityResult(started.requestCode, 7, new Intent().putExtra("score", .75f));
        JSONObject answer = new JSONObject(host.last().getStrMessage());
        assertEquals(.75, answer.getDouble("score"), 1e-6);
        assertEquals("AAEC", answer.getString("image"));

        pluginManager.exec("LogicLinkPlugin", "coolMethod", "cb-3", "[\"check\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // A second run whose result code is 5 must answer the error callback.
        cordova.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, 5, new Intent());
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last().getStatus());
    }

    @Test
    public void anEmptyMessageAnswersTheErrorCallback() {
        pluginManager.exec("LogicLinkPlugin", "coolMethod", "cb-2", "[\"\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last().getStatus());
    }

    /**
     * Builds and runs LivenessCheck2Activity on DotTest's simulated device. It uses eight segments
     * cycling through the four corners, each with 1000, and the MOVING transition. With follow
     * set, the face tracks the dots. When mainThreadBusy is set, the face capture is pushed
     * through while the main looper stands still. The method returns once the activity is
     * finishing or DotTest.followDots gives up.
     */
    private static ActivityController<LivenessCheck2Activity> runActivity(boolean follow, boolean mainThreadBusy) throws Exception {
        DotTest.setUpDevice();
        List<SegmentConfiguration> segments = new ArrayList<>();
        for (String target : new String[]{"TOP_LEFT", "BOTTOM_RIGHT", "TOP_RIGHT", "BOTTOM_LEFT", "TOP_LEFT", "BOTTOM_RIGHT", "TOP_RIGHT", "BOTTOM_LEFT"}) {
            segments.add(new SegmentConfiguration(target, 1000));
        }
        Intent intent = new Intent("cordova.plugin.logiclinkplugin.liveness.activity.LivenessCheck2Activity")
                .putExtra("arguments", new LivenessCheck2Arguments.Builder().segmentList(segments)
                        .transitionType(LivenessCheck2Arguments.TransitionType.MOVING).build());
        ActivityController<LivenessCheck2Activity> controller = Robolectric.buildActivity(LivenessCheck2Activity.class, intent).setup();
        DotTest.waitForCamera();
        if (mainThreadBusy) {
            // The face is held still through the capturing second; the frames after it go through
            // while the main looper does not run, so the DoneStep reaches the fragment only after
            // the capture state is 1.
            LivenessCheck2ViewModel model = ViewModelProviders.of(controller.get().getSupportFragmentManager()
                    .findFragmentById(android.R.id.content)).get(LivenessCheck2ViewModel.class);
            // Feeds face frames, at most 200, until the view model's step turns into a
            // CapturingStep.
            for (int i = 0; i < 200 && !(model.getSteps().getValue() instanceof CapturingStep); i++) {
                DotTest.feed(1, 324, 278, 240);
            }
            // Moves the main looper's clock through the capturing second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Camera camera = CameraController.getInstance().getCamera();
            Camera.Size size = camera.getParameters().getPreviewSize();
            for (int i = 0; i < 50 && model.getFaceCaptureState() == 0; i++) {
                // Frames go straight to the preview callback without idling the looper; 640x480
                // coordinates are scaled to the real preview size. For a 1280x960 preview, the
                // face at 324, 278 with size 240 becomes 648, 556 with size 480.
                shadowOf(camera).invokePreviewCallback(DotTest.frame(size.width, size.height,
                        324 * size.width / 640, 278 * size.height / 480, 240 * size.width / 640));
                // Up to 50 tries, 40 ms apart, give the camera's background processing time to set
                // the capture state.
                Thread.sleep(40);
            }
            assertEquals(1, model.getFaceCaptureState());
            // Only now does the main looper deliver the steps that were held back.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stops once the activity is finishing.
        DotTest.followDots(controller.get(), follow, 700, controller.get()::isFinishing);
        return controller;
    }

    @Test
    public void theLivenessActivityEndsDoneWithAScoreAndTheFaceOrWithNoMoreSegments() throws Exception {
        LivenessCheck2Activity followed = runActivity(true, false).get();
        // Following the dots must end with code 7, a positive score and a stored face image.
        assertEquals(7, shadowOf(followed).getResultCode());
        assertTrue(shadowOf(followed).getResultIntent().getFloatExtra("score", 0) > 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(followed).getString("image_string", "").isEmpty());

        // Not following the dots must end with code 5.
        assertEquals(5, shadowOf(runActivity(false, false).get()).getResultCode());
    }

    @Test
    public void theDotsStartWhenTheFaceIsCapturedBeforeTheMainThreadSeesTheLastStep() throws Exception {
        assertEquals(7, shadowOf(runActivity(true, true).get()).getResultCode());
    }
}
