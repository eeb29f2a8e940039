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

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** SMSReceive as JavaScript reaches it: Cordova's PluginManager from config.xml. */
@RunWith(RobolectricTestRunner.class)
public class SMSReceiveTest {

    private final List<PluginResult> results = new ArrayList<>();
    private MainActivity activity;
    private PluginManager pluginManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendPluginResult": results.add((PluginResult) args[0]); return null;
                        case "getContext": return activity;
                        case "getPreferences": return new CordovaPreferences();
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), parser.getPluginEntries());
        pluginManager.init();
        shadowOf(activity.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
    }

    private void smsRetrieved(int statusCode, String message) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(statusCode));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PluginResult last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void startWatchAnswersWithTheSmsText() {
        pluginManager.exec("SMSReceive", "startWatch", "cb-1", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), last().getStatus());

        smsRetrieved(CommonStatusCodes.SUCCESS, "Your code is 123456");

        assertEquals(PluginResult.Status.OK.ordinal(), last().getStatus());
        assertEquals("Your code is 123456", last().getStrMessage());
    }

    @Test
    public void timeoutAnswersTheErrorAndStopWatchSilencesLaterSms() {
        pluginManager.exec("SMSReceive", "startWatch", "cb-1", "[]");
        smsRetrieved(CommonStatusCodes.TIMEOUT, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), last().getStatus());
        assertEquals("TIMEOUT", last().getStrMessage());

        pluginManager.exec("SMSReceive", "startWatch", "cb-2", "[]");
        pluginManager.exec("SMSReceive", "stopWatch", "cb-3", "[]");
        int before = results.size();
        smsRetrieved(CommonStatusCodes.SUCCESS, "late");
        assertEquals(before, results.size());
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        assertFalse(new SMSReceive().execute("readAll", new org.json.JSONArray(), null));
    }
}
