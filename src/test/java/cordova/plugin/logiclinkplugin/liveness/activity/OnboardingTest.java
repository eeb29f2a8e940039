/*
 * Drives OnboardingActivity through its steps, numbered 0 to 5 by OnboardingViewModel.currentStep,
 * against a local OnboardingServer. Card photos come from DocumentCaptureActivity on CardCamera,
 * and the face comes from DotTest's front camera. Helpers poll while idling the main looper so
 * that background network and camera work can post their results. Other tests cover the error
 * dialogs: an unreachable server ends the onboarding, while a failed upload keeps the user on the
 * document step.
 */
package cordova.plugin.logiclinkplugin.liveness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.android.dot.DotTest;
import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.adapter.DocumentReviewAdapter;
import cordova.plugin.logiclinkplugin.liveness.dto.OnboardingData;
import cordova.plugin.logiclinkplugin.liveness.fragment.ErrorDialogFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.ErrorDialogFragment2;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

import onboardingserver.OnboardingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** OnboardingActivity against the server stand-in, a card on the back camera, a face on the front one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DocumentCaptureTest.CardCamera.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        DotTest.setUpDevice();
        DocumentCaptureTest.setUpBackCamera();
    }

    /**
     * Polls up to 500 × 20 ms, idling the main looper each time so posted results are applied,
     * then fails if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The activity's inputs are the app server's base URL and a user_id of "jane".
     */
    private static Intent onboarding(String appServerUrl) {
        return new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class)
                .putExtra("app_server_url", appServerUrl)
                .putExtra("user_id", "jane");
    }

    /** The user takes the photo in the capture screen the intro started; the intro gets its answer. */
    private static void photographCard(Activity onboarding) throws Exception {
        // Takes the capture intent that the onboarding screen started for a result, runs that
        // screen, and hands its result code and intent back to the onboarding activity.
        ShadowActivity.IntentForResult started = shadowOf(onboarding).getNextStartedActivityForResult();
        Activity capture = Robolectric.buildActivity(DocumentCaptureActivity.class, started.intent).setup().get();
        DotTest.waitForCamera();
        capture.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(onboarding).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onboardingRunsFromWelcomeToCompletionAndAnswersTheReviewedUser() throws Exception {
        // Port 0 lets the server pick a free port, which getPort then reports.
        OnboardingServer server = new OnboardingServer(0).start();
        try {
            OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class,
                    onboarding("http://127.0.0.1:" + server.getPort() + "/")).setup().get();
            OnboardingViewModel viewModel = ViewModelProviders.of(activity).get(OnboardingViewModel.class);

            activity.findViewById(R.id.next).performClick();
            waitFor(() -> viewModel.currentStep().getValue() == 1);

            activity.findViewById(R.id.next).performClick();
            // The document step starts two captures in turn, so two photos are taken before the
            // upload moves to step 2.
            photographCard(activity);
            photographCard(activity);
            waitFor(() -> viewModel.currentStep().getValue() == 2);

            // Review: the plain band read as "name" is under the threshold, the striped one is not;
            // the machine readable zone is read-only.
            RecyclerView items = activity.findViewById(R.id.items);
            // RecyclerView creates view holders only during layout, so it is measured and laid out
            // at 480x2000 by hand before positions are looked up.
            items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            items.layout(0, 0, 480, 2000);
            DocumentReviewAdapter.FieldViewHolder documentNumber = (DocumentReviewAdapter.FieldViewHolder) items.findViewHolderForAdapterPosition(1);
            DocumentReviewAdapter.FieldViewHolder name = (DocumentReviewAdapter.FieldViewHolder) items.findViewHolderForAdapterPosition(2);
            assertEquals(View.GONE, documentNumber.iconView.getVisibility());
            assertEquals(View.VISIBLE, name.iconView.getVisibility());
            // Position 4 has view type 2.
            assertEquals(2, items.getAdapter().getItemViewType(4));

            name.containerView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            EditText editor = activity.findViewById(R.id.edit_value);
            // The name field's editor opens holding "jane".
            assertEquals("jane", editor.getText().toString());
            editor.setText("Jane Doe");
            editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
            shadowOf(Looper.getMainLooper()).idle();
            // Lays out again so that position 2 is rebound with the edited value before its icon
            // is checked.
            items.layout(0, 0, 480, 2000);
            assertEquals(View.GONE, ((DocumentReviewAdapter.FieldViewHolder) items.findViewHolderForAdapterPosition(2)).iconView.getVisibility());
            activity.findViewById(R.id.confirm).performClick();
            waitFor(() -> viewModel.currentStep().getValue() == 3);

            // Face capture, then the liveness check on the server's dots.
            DotTest.waitForCamera();
            // Feeds face frames, at most 200, while step 3 is current.
            for (int i = 0; i < 200 && viewModel.currentStep().getValue() == 3; i++) {
                DotTest.feed(1, 324, 278, 240);
            }
            waitFor(() -> viewModel.currentStep().getValue() == 4);
            DotTest.waitForCamera();
            // Follows the dots, with 800 passed to DotTest, until step 5 is reached.
            DotTest.followDots(activity, true, 800, () -> viewModel.currentStep().getValue() == 5);
            waitFor(() -> viewModel.currentStep().getValue() == 5);

            activity.findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Next on the last step finishes with code 5 and the OnboardingData, holding the user
            // id and the edited name.
            assertEquals(5, shadowOf(activity).getResultCode());
            OnboardingData data = (OnboardingData) shadowOf(activity).getResultIntent().getSerializableExtra("onboarding_data");
            assertEquals("jane", data.getUserId());
            assertEquals("Jane Doe", data.getUsername());
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            server.stop();
        }
    }

    /** Waits for the error dialog under the tag and presses its button. */
    private static void confirmError(OnboardingActivity activity, String tag) throws InterruptedException {
        // Both tags are looked up as ErrorDialogFragment, and the dialog is taken as an AppCompat
        // AlertDialog so its positive button can be pressed.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((androidx.appcompat.app.AlertDialog) ((ErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag))
                .getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unreachableServerShowsTheErrorDialogWhoseButtonEndsTheOnboarding() throws Exception {
        // Port 1 on the loopback address is expected to refuse the connection, so the first Next
        // ends in ErrorDialogFragment2.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, onboarding("http://127.0.0.1:1/")).setup().get();
        activity.findViewById(R.id.next).performClick();
        confirmError(activity, ErrorDialogFragment2.TAG);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFailedDocumentUploadLeavesTheUserOnTheDocumentStepToTryAgain() throws Exception {
        OnboardingServer server = new OnboardingServer(0).start();
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class,
                onboarding("http://127.0.0.1:" + server.getPort() + "/")).setup().get();
        OnboardingViewModel viewModel = ViewModelProviders.of(activity).get(OnboardingViewModel.class);
        activity.findViewById(R.id.next).performClick();
        waitFor(() -> viewModel.currentStep().getValue() == 1);
        // The server stops once step 1 is reached, so the uploads after the two photos fail.
        server.stop();

        activity.findViewById(R.id.next).performClick();
        photographCard(activity);
        photographCard(activity);
        confirmError(activity, ErrorDialogFragment.TAG);
        // The plain error dialog keeps the activity running and leaves it on step 1 for another
        // try.
        assertFalse(activity.isFinishing());
        assertEquals(1, (int) viewModel.currentStep().getValue());
    }
}
