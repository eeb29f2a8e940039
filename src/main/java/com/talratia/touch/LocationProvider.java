package com.talratia.touch;

/** A source of the device's location. */
public interface LocationProvider {
}
