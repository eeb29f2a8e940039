/*
 * Translation tables from the face library's enums to this package's FaceFeatureId,
 * IcaoAttributeId and IcaoAttributeRangeStatus, read by DetectedFace. All three are built once in
 * the static initializer and wrapped as unmodifiable. They are backed by LinkedHashMap, so
 * iterating a map visits its keys in the order they are put here. A library value with no key
 * gives null from get.
 */
package com.bribetra.android.dot.face;

import com.bribetra.iface.enums.FaceAttributeId;
import com.bribetra.iface.enums.FaceAttributeRangeStatus;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class FaceMappings {

    /**
     * Only three library statuses are keyed; any other status yields a null range status on the
     * IcaoAttribute built from it.
     */
    static final Map<FaceAttributeRangeStatus, IcaoAttributeRangeStatus> rangeStatusMap;
    /**
     * Has one entry per FaceFeatureId constant, 19 in all, each paired with the library id of the
     * same name. Its key set is also the list of features that DetectedFace requests.
     */
    static final Map<com.bribetra.iface.enums.FaceFeatureId, FaceFeatureId> featureIdMap;
    /**
     * Has twelve entries, one per IcaoAttributeId, and its key order is the order in which
     * createIcaoAttributes reads attributes. An IcaoAttributeId without a key here is never
     * returned by createIcaoAttributes, even when requested.
     */
    static final Map<FaceAttributeId, IcaoAttributeId> attributeIdMap;

    static {
        Map<FaceAttributeRangeStatus, IcaoAttributeRangeStatus> iRangeStatusMap = new LinkedHashMap<>();
        iRangeStatusMap.put(FaceAttributeRangeStatus.IN_RANGE, IcaoAttributeRangeStatus.IN_RANGE);
        iRangeStatusMap.put(FaceAttributeRangeStatus.TOO_HIGH, IcaoAttributeRangeStatus.TOO_HIGH);
        iRangeStatusMap.put(FaceAttributeRangeStatus.TOO_LOW, IcaoAttributeRangeStatus.TOO_LOW);
        // Calling put on the shared unmodifiable view throws UnsupportedOperationException. The
        // local map is unreachable after this block, so the contents stay fixed.
        rangeStatusMap = Collections.unmodifiableMap(iRangeStatusMap);

        Map<com.bribetra.iface.enums.FaceFeatureId, FaceFeatureId> iFaceFeatureIdMap = new LinkedHashMap<>();
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.RIGHT_EYE_OUTER_CORNER, FaceFeatureId.RIGHT_EYE_OUTER_CORNER);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.RIGHT_EYE_CENTRE, FaceFeatureId.RIGHT_EYE_CENTRE);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.RIGHT_EYE_INNER_CORNER, FaceFeatureId.RIGHT_EYE_INNER_CORNER);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.LEFT_EYE_INNER_CORNER, FaceFeatureId.LEFT_EYE_INNER_CORNER);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.LEFT_EYE_CENTRE, FaceFeatureId.LEFT_EYE_CENTRE);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.LEFT_EYE_OUTER_CORNER, FaceFeatureId.LEFT_EYE_OUTER_CORNER);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.NOSE_TIP, FaceFeatureId.NOSE_TIP);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.MOUTH_RIGHT_CORNER, FaceFeatureId.MOUTH_RIGHT_CORNER);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.MOUTH_CENTER, FaceFeatureId.MOUTH_CENTER);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.MOUTH_LEFT_CORNER, FaceFeatureId.MOUTH_LEFT_CORNER);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.MOUTH_UPPER_EDGE, FaceFeatureId.MOUTH_UPPER_EDGE);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.MOUTH_LOWER_EDGE, FaceFeatureId.MOUTH_LOWER_EDGE);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.RIGHT_EYEBROW_OUTER_END, FaceFeatureId.RIGHT_EYEBROW_OUTER_END);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.RIGHT_EYEBROW_INNER_END, FaceFeatureId.RIGHT_EYEBROW_INNER_END);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.LEFT_EYEBROW_INNER_END, FaceFeatureId.LEFT_EYEBROW_INNER_END);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.LEFT_EYEBROW_OUTER_END, FaceFeatureId.LEFT_EYEBROW_OUTER_END);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.FACE_RIGHT_EDGE, FaceFeatureId.FACE_RIGHT_EDGE);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.FACE_CHIN_TIP, FaceFeatureId.FACE_CHIN_TIP);
        iFaceFeatureIdMap.put(com.bribetra.iface.enums.FaceFeatureId.FACE_LEFT_EDGE, FaceFeatureId.FACE_LEFT_EDGE);
        // The two enums share names entry for entry, but the pairing is written out explicitly, so
        // reordering either enum does not change it.
        featureIdMap = Collections.unmodifiableMap(iFaceFeatureIdMap);

        Map<FaceAttributeId, IcaoAttributeId> iAttributeIdMap = new LinkedHashMap<>();
        iAttributeIdMap.put(FaceAttributeId.SHARPNESS, IcaoAttributeId.SHARPNESS);
        iAttributeIdMap.put(FaceAttributeId.BRIGHTNESS, IcaoAttributeId.BRIGHTNESS);
        iAttributeIdMap.put(FaceAttributeId.CONTRAST, IcaoAttributeId.CONTRAST);
        iAttributeIdMap.put(FaceAttributeId.UNIQUE_INTENSITY_LEVELS, IcaoAttributeId.UNIQUE_INTENSITY_LEVELS);
        iAttributeIdMap.put(FaceAttributeId.SHADOW, IcaoAttributeId.SHADOW);
        iAttributeIdMap.put(FaceAttributeId.SPECULARITY, IcaoAttributeId.SPECULARITY);
        // The library's EYE_STATUS_R and EYE_STATUS_L become EYE_STATUS_RIGHT and EYE_STATUS_LEFT,
        // the only pairs here whose names differ.
        iAttributeIdMap.put(FaceAttributeId.EYE_STATUS_R, IcaoAttributeId.EYE_STATUS_RIGHT);
        iAttributeIdMap.put(FaceAttributeId.EYE_STATUS_L, IcaoAttributeId.EYE_STATUS_LEFT);
        iAttributeIdMap.put(FaceAttributeId.MOUTH_STATUS, IcaoAttributeId.MOUTH_STATUS);
        iAttributeIdMap.put(FaceAttributeId.ROLL, IcaoAttributeId.ROLL);
        iAttributeIdMap.put(FaceAttributeId.YAW, IcaoAttributeId.YAW);
        iAttributeIdMap.put(FaceAttributeId.PITCH, IcaoAttributeId.PITCH);
        attributeIdMap = Collections.unmodifiableMap(iAttributeIdMap);
    }
}
