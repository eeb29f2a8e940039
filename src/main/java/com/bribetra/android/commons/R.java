package com.bribetra.android.commons;

public final class R {

    private R() {
    }
}
