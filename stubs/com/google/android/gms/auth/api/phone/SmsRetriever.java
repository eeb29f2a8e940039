/*
 * Stand-in for Google Play services (the on-device app and its client library), which these machines
 * do not have: only the members that this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/** Entry point of the SMS retriever; the SMS itself arrives as the broadcast SMS_RETRIEVED_ACTION. */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
