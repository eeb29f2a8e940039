/*
 * Stand-in for Google Play services (the on-device app and its client library), which these machines
 * do not have: only the members that this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
}
