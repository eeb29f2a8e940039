package com.talratia.otrf.device;

/** Base of the device-information collectors. */
public abstract class BaseHelper {
}
