/*
 * Wraps one detected Face together with the full RgbImage it came from, and turns the library's
 * data into this package's types. The create methods convert images to bitmaps, map feature points
 * and ICAO attributes through the tables in FaceMappings, and build a face template. The template
 * is cached in the object after the first call.
 */
package com.bribetra.android.dot.face;

import android.graphics.Bitmap;

import com.bribetra.commons.bitmap.BitmapConverter;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.Face;
import com.bribetra.iface.FaceFeature;
import com.bribetra.iface.IFaceException;
import com.bribetra.iface.TemplateInfo;
import com.bribetra.iface.enums.FaceAttributeDependenciesStatus;
import com.bribetra.iface.enums.FaceAttributeId;
import com.bribetra.iface.enums.FaceCropMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DetectedFace {

    private final RgbImage fullImage;
    private final Face face;
    /**
     * Null until createTemplate first runs; after that it holds the result that every later call
     * returns.
     */
    private FaceTemplateData template;

    public DetectedFace(RgbImage fullImage, Face face) {
        this.fullImage = fullImage;
        this.face = face;
    }

    public Bitmap createCroppedImage() {
        return BitmapConverter.toBitmap(face.getCropImage(FaceCropMethod.FULL_FRONTAL));
    }

    /**
     * Requests only the features keyed in FaceMappings.featureIdMap. A returned feature whose id
     * is not in the map is skipped. The point takes getPos().getX() and getY() in that order.
     */
    public Map<FaceFeatureId, FaceFeaturePoint> createFaceFeatures() {
        Map<FaceFeatureId, FaceFeaturePoint> faceFeatures = new HashMap<>();
        Map<com.bribetra.iface.enums.FaceFeatureId, FaceFeatureId> featureIdMap = FaceMappings.featureIdMap;
        // The request array holds every key of featureIdMap, all 19 library feature ids.
        FaceFeature[] features = face.getFeatures(featureIdMap.keySet().toArray(new com.bribetra.iface.enums.FaceFeatureId[0]));
        for (FaceFeature feature : features) {
            FaceFeatureId faceFeatureId = featureIdMap.get(feature.getFeatureID());
            if (faceFeatureId != null) {
                faceFeatures.put(
                        faceFeatureId,
                        new FaceFeaturePoint(feature.getPos().getX(), feature.getPos().getY())
                );
            }
        }
        return faceFeatures;
    }

    public Bitmap createFullImage() {
        return BitmapConverter.toBitmap(fullImage);
    }

    /**
     * Walks attributeIdMap in its insertion order and fills an entry only for ids listed in
     * icaoAttributeIds. An empty list therefore gives an empty map, and an id listed twice still
     * yields one entry.
     */
    public Map<IcaoAttributeId, IcaoAttribute> createIcaoAttributes(List<IcaoAttributeId> icaoAttributeIds) {
        Map<IcaoAttributeId, IcaoAttribute> icaoAttributes = new HashMap<>();
        Map<com.bribetra.iface.enums.FaceAttributeId, IcaoAttributeId> icaoAttributeIdMap = FaceMappings.attributeIdMap;
        Set<com.bribetra.iface.enums.FaceAttributeId> icaoFaceAttributeIds = icaoAttributeIdMap.keySet();
        for (com.bribetra.iface.enums.FaceAttributeId faceAttributeId : icaoFaceAttributeIds) {
            IcaoAttributeId icaoAttributeId = icaoAttributeIdMap.get(faceAttributeId);
            if (icaoAttributeId != null && icaoAttributeIds.contains(icaoAttributeId)) {
                try {
                    // Dependencies count as fulfilled only for status OK. Any other status still
                    // produces an attribute, with this flag false.
                    boolean dependenciesFulfilled = face.getAttributeDependenciesStatus(faceAttributeId) == FaceAttributeDependenciesStatus.OK;
                    // A range status other than IN_RANGE, TOO_HIGH or TOO_LOW maps to null here.
                    IcaoAttributeRangeStatus rangeStatus = FaceMappings.rangeStatusMap.get(face.getAttributeRangeStatus(faceAttributeId));
                    float score = face.getAttribute(faceAttributeId);
                    IcaoAttribute icaoAttribute = new IcaoAttribute(dependenciesFulfilled, rangeStatus, score);
                    icaoAttribute.setAvailable(true);
                    icaoAttributes.put(icaoAttributeId, icaoAttribute);
                } catch (IFaceException e) {
                    IcaoAttribute icaoAttribute = IcaoAttribute.notAvailableIcaoAttribute();
                    icaoAttributes.put(icaoAttributeId, icaoAttribute);
                }
            }
        }
        return icaoAttributes;
    }

    public FaceTemplateData createTemplate() {
        if (template == null) {
            byte[] data = face.createTemplate();
            TemplateInfo templateInfo = face.getDefaultFaceHandler().getTemplateInfo(data);
            // The version string is major dot minor; for example, major 3 and minor 1 give "3.1".
            template = new FaceTemplateData(data, templateInfo.getVersion().major + "." + templateInfo.getVersion().minor);
        }
        return template;
    }

    public float getConfidence() {
        return face.getBasicInfo().getScore();
    }

    public float getEyeDistance() {
        return face.getAttribute(FaceAttributeId.EYE_DISTANCE);
    }
}
