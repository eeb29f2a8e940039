/*
 * Tests the SMSReceive plugin the way JavaScript reaches it, by running actions through the
 * PluginManager that PluginHost builds from config.xml. The tests then send the SMS Retriever
 * broadcasts themselves and check the results the plugin gives back. Each test gets a new host in
 * setUp, so the results list starts empty. Broadcasts are delivered only when the main looper is
 * idled, so every broadcast is followed by an idle before any result is read.
 */
package com.jaldavex.cordova.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.riyadbank.strategic.MainActivity;
import com.riyadbank.strategic.PluginHost;

import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** SMSReceive as JavaScript reaches it: Cordova's PluginManager from config.xml. */
@RunWith(RobolectricTestRunner.class)
public class SMSReceiveTest {

    /**
     * Shared with the host's recording web view, so the list grows as the plugin answers
     * JavaScript.
     */
    private PluginHost host;
    private List<PluginResult> results;
    private MainActivity activity;
    private PluginManager pluginManager;

    @Before
    public void setUp() {
        host = new PluginHost();
        results = host.results;
        activity = host.activity;
        pluginManager = host.pluginManager;
        // Gives the app SmsRetriever.SEND_PERMISSION, the permission that SMS Retriever broadcasts
        // are sent with, so the test's own broadcasts come from a sender holding it.
        shadowOf(activity.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
    }

    /**
     * Sends the broadcast that the SMS Retriever API delivers, with a Status built from statusCode
     * and the message text as extras, then idles the main looper so that receivers registered by
     * startWatch run before the caller asserts.
     */
    private void smsRetrieved(int statusCode, String message) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(statusCode));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startWatchAnswersWithTheSmsText() {
        pluginManager.exec("SMSReceive", "startWatch", "cb-1", "[]");
        // startWatch answers at once with NO_RESULT, which is a placeholder; the SMS text arrives
        // later as a second result on the same callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), host.last().getStatus());

        smsRetrieved(CommonStatusCodes.SUCCESS, "Your code is 123456");

        assertEquals(PluginResult.Status.OK.ordinal(), host.last().getStatus());
        assertEquals("Your code is 123456", host.last().getStrMessage());
    }

    @Test
    public void timeoutAnswersTheErrorAndStopWatchSilencesLaterSms() {
        pluginManager.exec("SMSReceive", "startWatch", "cb-1", "[]");
        // A TIMEOUT status carries no message, so null is passed, and the plugin is expected to
        // answer ERROR with the text "TIMEOUT".
        smsRetrieved(CommonStatusCodes.TIMEOUT, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last().getStatus());
        assertEquals("TIMEOUT", host.last().getStrMessage());

        pluginManager.exec("SMSReceive", "startWatch", "cb-2", "[]");
        pluginManager.exec("SMSReceive", "stopWatch", "cb-3", "[]");
        // The count is taken after stopWatch, so whatever stopWatch itself answers is not counted
        // and only a result caused by the late SMS would change it.
        int before = results.size();
        smsRetrieved(CommonStatusCodes.SUCCESS, "late");
        assertEquals(before, results.size());
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        // Calls the plugin directly with a null CallbackContext, so an unknown action must be
        // refused before any context is used.
        assertFalse(new SMSReceive().execute("readAll", new org.json.JSONArray(), null));
    }
}
