/*
 * Stand-in for Google Play services (the on-device app and its client library), which these machines
 * do not have: only the members that this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

/** Starts listening for one SMS; on this stand-in the start always succeeds. */
public class SmsRetrieverClient {

    public Task<Void> startSmsRetriever() {
        return Task.succeeded(null);
    }
}
