/*
 * Cordova plugin that waits for one SMS through the Play services SMS Retriever and returns its
 * text to JavaScript. startWatch binds an OTP listener to the receiver's static hook, starts the
 * retriever, registers a broadcast receiver and keeps the callback open. The receiver's success or
 * timeout then unbinds, unregisters and ends the callback with success(message) or
 * error("TIMEOUT"). stopWatch does the same teardown without sending a result.
 */
package com.jaldavex.cordova.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

// Cordova
public class SMSReceive extends CordovaPlugin {

  private static final String LOG_TAG = "cordova-plugin-sms-receive";
  private static final String ACTION_START_WATCH = "startWatch";
  private static final String ACTION_STOP_WATCH = "stopWatch";
  private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

  /**
   * Set by each startWatch. startSMSListener reports retriever start failures through this field.
   */
  public CallbackContext callbackContext;

  private Context mContext;

  /** The registered receiver, unregistered when the watch stops. */
  private SMSListener smsReceiver;

  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
    if (action.equals(ACTION_START_WATCH)) {
      this.callbackContext = callbackContext;
      // The application context is used to get the SMS Retriever client.
      mContext = cordova.getActivity().getApplicationContext();
      startOTPListener(callbackContext);
      return true;
    } else if (action.equals(ACTION_STOP_WATCH)) {
      stopOTPListener();
      return true;
    }
    // Any other action returns false, which Cordova treats as an unknown action.
    return false;
  }

  private void startOTPListener(final CallbackContext callbackContext) {
    // The listener is held in a static field, so binding here replaces any listener bound by an
    // earlier startWatch.
    SMSListener.bindListener(new Common.OTPListener() {
      @Override
      public void onOTPReceived(String otp) {
        Log.d(LOG_TAG, "OTP received: " + otp);
        // Teardown runs before answering, and later broadcasts reach no listener, so each watch
        // answers once.
        stopOTPListener();
        callbackContext.success(otp);
      }

      @Override
      public void onOTPTimeOut() {
        Log.e(LOG_TAG, "OTP Timeout");
        stopOTPListener();
        callbackContext.error("TIMEOUT");
      }
    });

    startSMSListener();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
    // Only senders holding SmsRetriever.SEND_PERMISSION can deliver to this receiver. One
    // receiver serves repeated startWatch calls.
    if (smsReceiver == null) {
      smsReceiver = new SMSListener();
      cordova.getActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    // NO_RESULT with keepCallback leaves the JavaScript callback open, so the later success or
    // error from the receiver still reaches it.
    PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
    pluginResult.setKeepCallback(true);
    callbackContext.sendPluginResult(pluginResult);
  }

  private void stopOTPListener() {
    SMSListener.unbindListener();
    if (smsReceiver != null) {
      cordova.getActivity().unregisterReceiver(smsReceiver);
      smsReceiver = null;
    }
    Log.d("smsListener", "STOPPED");
  }

  private void startSMSListener() {

    SmsRetrieverClient client = SmsRetriever.getClient(mContext);

    Task<Void> task = client.startSmsRetriever();

    task.addOnSuccessListener(new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void aVoid) {
        Log.d("smsListener", "SUCCESS");
      }
    });

    task.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        Log.d("smsListener", "FAILED");
        // Uses the callbackContext field, which holds the context from the last startWatch, not a
        // method parameter.
        callbackContext.error("Failure starting listener");
      }
    });
  }

  public interface Common {

    interface OTPListener {

      void onOTPReceived(String otp);

      void onOTPTimeOut();
    }
  }

  public static class SMSListener extends BroadcastReceiver {

    /**
     * The field is static, so every receiver instance shares it. A null value means no watch is
     * waiting.
     */
    private static Common.OTPListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
      if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
        Bundle extras = intent.getExtras();
        // The status extra decides the outcome. Codes other than SUCCESS and TIMEOUT are ignored,
        // which leaves the watch active.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

        switch (status.getStatusCode()) {
          case CommonStatusCodes.SUCCESS:
            // The full SMS text is passed on as the OTP, and no code is extracted here.
            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

            if (null != mListener) {
              mListener.onOTPReceived(message);
            }

            break;
          case CommonStatusCodes.TIMEOUT:

            if (null != mListener) {
              mListener.onOTPTimeOut();
            }

            break;
        }
      }
    }

    public static void bindListener(Common.OTPListener listener) {
      mListener = listener;
    }

    public static void unbindListener() {
      mListener = null;
    }
  }
}
