/*
 * Stand-in for Google Play services (the on-device app and its client library), which these machines
 * do not have: only the members that this app calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

/** A status code that travels in an Intent's extras. */
public final class Status implements Parcelable {

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
    }
}
