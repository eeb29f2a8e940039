/*
 * Bridges JavaScript to a native liveness check. `initialize` starts asynchronous Dot setup with a
 * license read from raw resources and reports each setup outcome as a toast. An `execute` call
 * with action "coolMethod" leads to `startLivenessCheck`, which stores the callback, builds eight
 * randomized dot segments and launches the check activity for a result. `onActivityResult` then
 * answers that stored callback, either with a JSON score and image string or with the numeric
 * result code, so it depends on `startLivenessCheck` having run first.
 */
package cordova.plugin.logiclinkplugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.android.dot.Dot;
import com.bribetra.android.dot.dto.LivenessCheck2Arguments;
import com.bribetra.android.dot.livenesscheck.liveness.DotPosition;
import com.bribetra.android.dot.livenesscheck.model.SegmentConfiguration;
import com.bribetra.android.dot.utils.LicenseUtils;
import com.riyadbank.strategic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that starts the DOT liveness check and returns its result.
 */
public class LogicLinkPlugin extends CordovaPlugin
{
    private EditText appServerUrlField;
    private EditText userIdField;
    private TextView resultDataView;
    private ImageView photoView;
    private ImageView documentFaceView;
    private ImageView documentFrontView;
    private ImageView documentBackView;
    private Uri frontUri;
    private Uri backUri;
    private Uri faceUri;
    private String statusText;
    /**
     * Holds the JavaScript callback between launching the check and receiving its result; it stays
     * null until the first "coolMethod" call, and each new call replaces it.
     */
    private CallbackContext callbackContext = null;
    private Uri resultUri;

    /**
     * Builds eight segments in order, each aiming at a random position chosen with the targets of
     * the previous one or two segments excluded. If segment 0 targets position A and segment 1
     * targets B, segment 2 is drawn with [B, A] excluded.
     */
    private List<SegmentConfiguration> buildSegmentList()
    {
        final List<SegmentConfiguration> segmentList = new ArrayList<>();

        for (int i = 0; i < 8; i++) {
            // The first segment has no earlier targets, so both exclusions are null there, and the
            // second segment has only one.
            final DotPosition previousPosition1 = i > 0 ? segmentList.get(i - 1).getTargetPosition() : null;
            final DotPosition previousPosition2 = i > 1 ? segmentList.get(i - 2).getTargetPosition() : null;
            // `Arrays.asList` accepts null entries, so the first call passes [null, null] rather
            // than an empty list.
            final DotPosition newPosition = DotPosition.getRandomPositionExclude(Arrays.asList(previousPosition1, previousPosition2));
            // The segment stores the position by its enum name, and every segment gets the same
            // value 1000.
            final SegmentConfiguration segment = new SegmentConfiguration(newPosition.name(), 1000);
            segmentList.add(segment);
        }

        return segmentList;
    }

    /**
    * Sets the context of the Command. This can then be used to do things like
    * get file paths associated with the Activity.
    *
    * @param cordova The context of the main Activity.
    * @param webView The CordovaWebView Cordova is running in.
    */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        final CordovaInterface cordovaRef = this.cordova;
        // These lookups search the host activity's current view hierarchy; `findViewById` returns
        // null for any id that is not in it.
        appServerUrlField = cordovaRef.getActivity().findViewById(R.id.app_server_url);
        userIdField = cordovaRef.getActivity().findViewById(R.id.user_id);
        resultDataView = cordovaRef.getActivity().findViewById(R.id.result_data);
        photoView = cordovaRef.getActivity().findViewById(R.id.photo);
        documentFaceView = cordovaRef.getActivity().findViewById(R.id.document_face);
        documentFrontView = cordovaRef.getActivity().findViewById(R.id.document_front);
        documentBackView = cordovaRef.getActivity().findViewById(R.id.document_back);

        // The raw license bytes are handed unchanged to `initAsync` below.
        final byte[] licenseBytes = LicenseUtils.loadRawLicense(this.cordova.getActivity(), R.raw.iengine);
        final Context context = cordova.getActivity().getApplicationContext();
        // Each callback posts its toast through `runOnUiThread`, so the toast is shown on the UI
        // thread whichever thread invokes the listener.
        final Dot.Listener listener = new Dot.Listener()
        {
            @Override
            public void onInitSuccess()
            {
                cordovaRef.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(cordovaRef.getContext(), "DOT Android Kit is initialized.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onInitFail(final String errorMessage)
            {
                cordovaRef.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(cordovaRef.getContext(), "DOT Android Kit: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onClosed()
            {
                cordovaRef.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(cordovaRef.getContext(), "DOT Android Kit is closed.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // Success or failure is reported later through the listener, not by this call.
        Dot.getInstance().initAsync(licenseBytes, listener);
    }

    /**
     * Executes the request.
     *
     * @param action The action to execute.
     * @param args JSONArray of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return Always true.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        // Only this action starts a check. `args.getString(0)` throws JSONException when the first
        // argument is missing, and that exception leaves `execute` before anything is launched.
        if (action.equals("coolMethod")) {
            String message = args.getString(0);
            this.startLivenessCheck(message, callbackContext);
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true); // Keep callback
        return true;
    }


    private void startLivenessCheck(String message, CallbackContext callbackContext) {

        // Stored before launching so that `onActivityResult` can answer this call rather than an
        // earlier one.
        this.callbackContext = callbackContext;
        Context context = cordova.getActivity().getApplicationContext();

        final CordovaInterface cordovaRef = this.cordova;

        try {
            // A null or empty first argument gets an immediate error callback, and no activity is
            // started.
            if (message != null && message.length() > 0) {

                final List<SegmentConfiguration> segmentList = buildSegmentList();
                // Moving transitions between the segments, with the dot drawn in the app's primary
                // color.
                final LivenessCheck2Arguments livenessCheckArgs = new LivenessCheck2Arguments.Builder()
                        .segmentList(segmentList)
                        .transitionType(LivenessCheck2Arguments.TransitionType.MOVING)
                        .dotColorResId(R.color.colorPrimary)
                        .build();
                // The intent names its target only by this action string, so some activity must
                // declare that action for the launch to succeed.
                Intent intent = new Intent("cordova.plugin.logiclinkplugin.liveness.activity.LivenessCheck2Activity");

                intent.putExtra("app_id", "ThisIsMyAppIdOfLivenessCheckActivity");
                intent.putExtra("link_mode", "myMode");

                // Prepare arguments for LivenessActivity and start it
                intent.putExtra("arguments", livenessCheckArgs);
                // Passing this plugin as the command makes Cordova deliver the result to this
                // plugin's `onActivityResult`, tagged with `LIVENESS_CHECK_ACTIVITY_REQUEST_CODE`.
                cordova.startActivityForResult(this, intent, LIVENESS_CHECK_ACTIVITY_REQUEST_CODE);

            } else {
                callbackContext.error("Expected one non-empty string argument.");
            }
        } catch (Exception e) {
            // An exception here is reported in the log, a toast and the JavaScript error
            // callback.
            System.out.println( "Jordan error " + e.getMessage());
            Toast.makeText(cordova.getContext(), "error msg", Toast.LENGTH_SHORT).show();
            callbackContext.error("Unable to start the liveness check: " + e.getMessage());
        }
    }

    public void showToast(String msg){
        Toast.makeText(this.cordova.getActivity(), msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Clears the values kept from any previous result before this one is read.
        statusText = null;
        resultUri = null;
        frontUri = null;
        backUri = null;
        faceUri = null;
        System.out.println("Jordan on Activity Result with request code" + requestCode + " and result code " + resultCode);
        // The image string is read from the activity's default shared preferences, not from the
        // result intent.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity());
        SharedPreferences.Editor prefEditor = preferences.edit();

        // Results for other request codes skip this block and go straight to the superclass call.
        if (requestCode == LIVENESS_CHECK_ACTIVITY_REQUEST_CODE) {

            float score;

            switch (resultCode) {
                // Code 7 answers the JavaScript success callback. Every other code shows a toast
                // and answers the error callback with the code.
                case 7:
                    final JSONObject result = new JSONObject();
                    // Reads the result intent directly, so this branch expects the check activity
                    // to return a non-null intent together with code 7.
                    resultUri = intent.getData();
                    // A result without a "score" extra reports 0.
                    score = intent.getFloatExtra("score", 0f);
                    Toast.makeText(this.cordova.getActivity(), "Done, score: " + score, Toast.LENGTH_SHORT).show();
                    String key = "image_string";
                    // Yields an empty string when no image has been stored under "image_string".
                    String imageString = preferences.getString(key, "");
                    try {
                        result.put("score", score);
                        result.put("image", imageString);
                    }catch (Exception e){
                        showToast("Exception during creating json object");
                    }
                    // Sends the JSON as a string, for example {"score":0.93,"image":"..."}.
                    // Keeping the callback lets the same JavaScript callback receive later
                    // results.
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result.toString());
                    pluginResult.setKeepCallback(true); // Keep callback
                    this.callbackContext.sendPluginResult(pluginResult);

                    break;
                case 0:
                    Toast.makeText(this.cordova.getActivity(), "Liveness check interrupted", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(this.cordova.getActivity(), "Failed to init camera", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(this.cordova.getActivity(), "Camera access failed", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(this.cordova.getActivity(), "No camera permission", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(this.cordova.getActivity(), "Face Capture failed", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(this.cordova.getActivity(), "Liveness check failed no more segments", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(this.cordova.getActivity(), "Liveness check failed eyes not detected", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this.cordova.getActivity(), "Unknown Liveness check result code: " + resultCode, Toast.LENGTH_SHORT).show();
                    break;
            }
            // The error callback receives the bare integer code. For example, code 3 shows "No
            // camera permission" and then calls `error(3)`.
            if (resultCode != 7) {
                this.callbackContext.error(resultCode);
            }
        }
        // Runs for every request code, after any handling above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Tags the launch in `startLivenessCheck` so that `onActivityResult` can recognize its result.
     */
    private final static int LIVENESS_CHECK_ACTIVITY_REQUEST_CODE = 6;
}
