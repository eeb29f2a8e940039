/*
 * Hosts a CheckFragment that runs the face capture and liveness check, and turns each of the
 * fragment's callbacks into a result code followed by finish. The arguments arrive as a
 * Serializable intent extra and are passed on under LivenessCheck2Fragment.ARGUMENTS. The face
 * from onCaptureSuccess stays in the fragment until the check ends, when it is encoded and saved
 * before the result is set.
 */
package cordova.plugin.logiclinkplugin.liveness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.steps.CaptureState;
import com.bribetra.android.dot.fragment.LivenessCheck2Fragment;
import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessState;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;

import cordova.plugin.logiclinkplugin.liveness.util.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * Face capture then liveness check, started by LogicLinkPlugin with the extra "arguments"
 * (LivenessCheck2Arguments). Result codes: 7 done (extra "score"; the face, a Base64 JPEG, under
 * "image_string" in the default SharedPreferences), 0 cancelled, 1 camera init failed, 2 camera
 * access failed, 3 no camera permission, 4 face capture failed, 5 no more segments, 6 eyes not
 * detected.
 */
public class LivenessCheck2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RESULT_CANCELED (0) is set first, so leaving by back or by any path that sets no other
        // result reports a cancel.
        setResult(RESULT_CANCELED);

        // On re-creation the fragment manager restores the existing fragment, so adding another
        // here would run two checks.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(LivenessCheck2Fragment.ARGUMENTS, getIntent().getSerializableExtra("arguments"));
            CheckFragment fragment = new CheckFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Every outcome goes through here, so the result is always set before finish.
     */
    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    public static class CheckFragment extends LivenessCheck2Fragment {

        /**
         * Set on a successful capture and read when the liveness check is done; it stays null if
         * the check ends without a capture.
         */
        private DetectedFace capturedFace;

        private LivenessCheck2Activity host() {
            return (LivenessCheck2Activity) requireActivity();
        }

        @Override
        protected void onCaptureStateChange(CaptureState state, Photo capturePreview) {
        }

        @Override
        protected void onNoCameraPermission() {
            host().finishWith(3, null);
        }

        @Override
        protected void onCameraAccessFailed() {
            host().finishWith(2, null);
        }

        @Override
        protected void onCameraInitFail() {
            host().finishWith(1, null);
        }

        @Override
        protected void onCaptureSuccess(DetectedFace detectedFace) {
            capturedFace = detectedFace;
        }

        @Override
        protected void onFaceCaptureFail() {
            host().finishWith(4, null);
        }

        @Override
        protected void onLivenessCheckDone(float score, List<SegmentPhoto> photos) {
            // The image stays empty when no face was captured or JPEG encoding fails, so the
            // preference is still overwritten and no image from an earlier run is left behind.
            String image = "";
            if (capturedFace != null) {
                Bitmap face = capturedFace.createCroppedImage();
                try {
                    image = Base64.encodeToString(FileUtils.toJpegBytes(face), Base64.NO_WRAP);
                } catch (IOException e) {
                    image = "";
                }
            }
            // commit writes synchronously, so the image is stored before the result and finish
            // follow.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("image_string", image).commit();
            Intent data = new Intent();
            data.putExtra("score", score);
            host().finishWith(7, data);
        }

        @Override
        protected void onLivenessCheckFailNoMoreSegments() {
            host().finishWith(5, null);
        }

        @Override
        protected void onLivenessCheckFailEyesNotDetected() {
            host().finishWith(6, null);
        }

        @Override
        protected void onLivenessStateChange(FaceLivenessState livenessState) {
        }
    }
}
