/*
 * Where an attribute score lies relative to its accepted range.
 */
package com.bribetra.android.dot.face;

public enum IcaoAttributeRangeStatus {
    IN_RANGE,
    TOO_LOW,
    TOO_HIGH
}
