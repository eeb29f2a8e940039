package com.bribetra.iface.enums;

/**
 * Keys returned by toString are dotted strings whose prefix groups them: "fd.", "fte.", "ag.",
 * "img.", "hss.", "pa.", "faceattr.condition.", "track." and "oc.". Enum.valueOf still expects the
 * constant name, so it cannot parse a key such as "fd.speed_accuracy_mode" back.
 */
public enum Parameter {
    /**
     * Execution mode of face detection algorithm.
     * <ul>
     * <li>'{@link FacedetSpeedAccuracyMode#ACCURATE}' - Slow, accurate</li>
     * <li>'{@link FacedetSpeedAccuracyMode#BALANCED}' - Fastest, medium accurate.</li>
     * <li>'{@link FacedetSpeedAccuracyMode#FAST}' - Faster, less accurate.</li>
     * <li>'{@link FacedetSpeedAccuracyMode#FAST_E1}' - Fastest and less acurate.</li>
     * <li>'{@link FacedetSpeedAccuracyMode#ACCURATE_SERVER}' - Slow accurate with explicitly included server.</li>
     * </ul>
     */
    FACEDET_SPEED_ACCURACY_MODE("fd.speed_accuracy_mode"),
    /**
     * Lowest confidence for detection to be considered as face. Smaller absolute value means that more candidates will be considered as faces. Range -20.0 - 0.0.
     */
    FACEDET_CONFIDENCE_THRESHOLD("fd.face_confidence_threshold"),
    /**
     * Execution mode of template extraction algorithm.
     * <ul>
     * <li>'{@link FaceTemplateExtractionSpeedAccuracyMode#ACCURATE}' - Slow, accurate.</li>
     * <li>'{@link FaceTemplateExtractionSpeedAccuracyMode#FAST}' - Fast, less accurate.</li>
     * <li>'{@link FaceTemplateExtractionSpeedAccuracyMode#ACCURATE_SERVER}' - Slow, accurate with explicitly included server</li>
     * </ul>
     */
    FACETMPLEXT_SPEED_ACCURACY_MODE("fte.speed_accuracy_mode"),
    /**
     * Execution mode of age and gender algorithm.
     * <ul>
     * <li>'{@link AgeGenderSpeedAccuracyMode#ACCURATE}' - Slow, accurate.</li>
     * <li>'{@link AgeGenderSpeedAccuracyMode#FAST}' - Fast, less accurate.</li>
     * </ul>
     */
    AGEGENDER_SPEED_ACCURACY_MODE("ag.speed_accuracy_mode"),
    /**
     * Color of background in output images. Used by operation of normalization (e.g. remove background from face image). In Normalized image, areas without information from name space of image are filled with this color. This parameter is irrelevant for cases where background color is given as a param to function. Range 0 - 255 for black - white.
     */
    BACKGROUND_COLOR("img.background_color"),
    /**
     * Get all available parameter names in format "{\"params\" : [ {\"name\" : \"some.param.name\"} ] }". This is a read-only param and does not have a value!
     */
    GET_LIST_OF_ALL_PARAMS("pa.get_list_of_all_params"),
    /**
     * Scale of destination roi in full frontal extended crop
     */
    FACE_CROP_FULLFRONTAL_EXTENDED_SCALE("img.face_crop_full_frontal_extended_scale"),
    /**
     * Matting mode of segmentation algorithm.
     * <ul>
     * <li>'{@link SegmentationMatting#OFF}'</li>
     * <li>'{@link SegmentationMatting#GLOBAL}'</li>
     * </ul>
     */
    SEGMENTATION_MATTING_TYPE("hss.matting_type"),
    /**
     * Minimal Laplacian variance for face wavelet to be considered a sharp enough. Range 0.0 - 1.0.
     */
    FACE_ATTRIBUTE_COND_SHARPNESS("faceattr.condition.sharpness"),
    /**
     * Lowest and highest average face luminance to be considered as face with sufficient light. Range 0.0 - 255.0.
     */
    FACE_ATTRIBUTE_COND_BRIGHTNESS("faceattr.condition.brightness"),
    /**
     * Minimal Laplacian variance for face wavelet to be considered as not flat. Range 0.0 - 1.0.
     */
    FACE_ATTRIBUTE_COND_CONTRAST("faceattr.condition.contrast"),
    /**
     * Minimal number of different intensity levels to be considered as face with sufficient light. Range 0.0 - 1.0.
     */
    FACE_ATTRIBUTE_COND_UNIQUE_INTENSITY_LEVELS("faceattr.condition.unique_intensity_level"),
    /**
     * Range defining value of shadow and slight shadow. Shadow threshold should be smaller than slight shadow threshold. Range 0.0 - 1.0
     */
    FACE_ATTRIBUTE_COND_SHADOW("faceattr.condition.shadow"),
    /**
     * Range defining value of nose shadow and slight nose shadow. Nose shadow threshold should be smaller than slight nose shadow threshold. Range 0.0 - 1.0.
     */
    FACE_ATTRIBUTE_COND_NOSE_SHADOW("faceattr.condition.nose_shadow"),
    /**
     * Range defining value of specular spot and slight specular spot. Specular spot threshold should be smaller than slight specular spot threshold.
     */
    FACE_ATTRIBUTE_COND_SPECULARITY("faceattr.condition.specularity"),
    /**
     * Range >= 0.001. Standard deviation of gaussian which is used to determine value of confidence (‘1.0’) when turned left and right. Lower value makes the tolerance to eye turning in left and right direction stricter.
     */
    FACE_ATTRIBUTE_COND_EYE_GAZE("faceattr.condition.eye_gaze"),
    /**
     * Range defining value of right opened eye and right closed eye status. Right opened eye threshold should be greater than right closed eye threshold.
     */
    FACE_ATTRIBUTE_COND_EYE_STATUS_R("faceattr.condition.eye_status_r"),
    /**
     * Range defining value of left opened eye and left closed eye status. Left opened eye threshold should be greater than left closed eye threshold.
     */
    FACE_ATTRIBUTE_COND_EYE_STATUS_L("faceattr.condition.eye_status_l"),
    /**
     * Threshold of glass presence in eye region. Range 0 - 1.
     */
    FACE_ATTRIBUTE_COND_GLASS_STATUS("faceattr.condition.glass_status"),
    /**
     * Range defining value of heavy frame and heavy frame status. Heavy frame threshold should be smaller than slight heavy frame threshold.
     */
    FACE_ATTRIBUTE_COND_HEAVY_FRAME("faceattr.condition.heavy_frame"),
    /**
     * Threshold for mouth status (closed<->open). if value is in interval <0, 1> then mouth is closed, if value is in interval <1, 2> then mouth is open.
     */
    FACE_ATTRIBUTE_COND_MOUTH_STATUS("faceattr.condition.mouth_status"),
    /**
     * Maximal allowed value for dispersion of colors in regions around eyes. Range  0.0 - 256.0.
     */
    FACE_ATTRIBUTE_COND_BACKGROUND_UNIFORMITY("faceattr.condition.background_uniformity"),
    /**
     * Linear regressions for ethnic age groups between age and calculated face feature. Each linear regression has a coefficient, bias and standard deviation. This attribute is used to determine age of a person.
     */
    FACE_ATTRIBUTE_COND_AGE("faceattr.condition.age"),
    /**
     * Range defining value of right non red eye and right red eye. Right non red eye threshold should be smaller than right red eye threshold.
     */
    FACE_ATTRIBUTE_COND_RED_EYE_R("faceattr.condition.red_eye_r"),
    /**
     * Range defining value of left non red eye and left red eye. Left non red eye  threshold should be smaller than left red eye  threshold.
     */
    FACE_ATTRIBUTE_COND_RED_EYE_L("faceattr.condition.red_eye_l"),
    /**
     * Three thresholds defining values of roll and its statuses (non deviated, slightly deviated, not frontal - deviated). Thresholds should be from the interval <0.0; 0.5>.
     */
    FACE_ATTRIBUTE_COND_ROLL("faceattr.condition.roll"),
    /**
     * Three thresholds defining values of yaw and its statuses (non deviated, slightly deviated, not frontal - deviated). Thresholds should be from the interval <0.0; 0.5>.
     */
    FACE_ATTRIBUTE_COND_YAW("faceattr.condition.yaw"),
    /**
     * Three thresholds defining values of pitch and its statuses (non deviated, slightly deviated, not frontal - deviated). Thresholds should be from the interval <0.0; 0.5>.
     */
    FACE_ATTRIBUTE_COND_PITCH("faceattr.condition.pitch"),
    /**
     * Threshold for roll angle and its statuses (non deviated vs. not frontal - deviated).
     */
    FACE_ATTRIBUTE_COND_ROLL_ANGLE("faceattr.condition.roll_angle"),
    /**
     * Threshold for pitch angle and its statuses (non deviated vs. not frontal - deviated).
     */
    FACE_ATTRIBUTE_COND_PITCH_ANGLE("faceattr.condition.pitch_angle"),
    /**
     * Threshold for yaw angle and its statuses (non deviated vs. not frontal - deviated).
     */
    FACE_ATTRIBUTE_COND_YAW_ANGLE("faceattr.condition.yaw_angle"),
    /**
     * Linear model for calculating gender. Decision for male or female is given by sign of calculated gender feature. According to output range, there are 3 components of vector - coefficient, bias and precision.
     */
    FACE_ATTRIBUTE_COND_GENDER("faceattr.condition.gender"),
    /**
     * Range defining value of low occlusion, medium occlusion and high occlusion. Thresholds should be <0 .. 1>.
     */
    FACE_ATTRIBUTE_COND_SEGMENTATION_MASK("faceattr.condition.segmentation_mask"),
    /**
     * Possible crop types - 0 token frontal crop, 1 full frontal crop, 2 full frontal crop extended, 3 raw face rectangle, not frontal
     */
    FACE_ATTRIBUTE_COND_CROP("faceattr.condition.crop"),
    /**
     * Size of extracted template.
     */
    FACE_ATTRIBUTE_COND_TEMPLATE("faceattr.condition.template"),
    /**
     * Distance between eyes in pixels.
     */
    FACE_ATTRIBUTE_COND_EYE_DISTANCE("faceattr.condition.eye_distance"),
    /**
     * Detection confidence.
     */
    FACE_ATTRIBUTE_COND_FACE_CONFIDENCE("faceattr.condition.face_confidence"),
    /**
     * Minimum face size which is still being tracked (i.e. smaller faces are ignored). From 0 to 1.
     */
    TRACK_MIN_FACE_SIZE("track.fd.min_face_size"),
    /**
     * Maximum face size which is still being tracked (i.e. greater faces are ignored). From 0 to 1.
     */
    TRACK_MAX_FACE_SIZE("track.fd.max_face_size"),
    /**
     * Requested frequence of discover phase. Note that detection may take more time depending on your hardware.
     */
    TRACK_FACE_DISCOVERY_FREQUENCE_MS("track.fd.discovery_frequence_ms"),
    /**
     * Deep tracking switch.
     */
    TRACK_DEEP_TRACK("track.deep_track"),
    /**
     * Options that define how to search the next position of objects based on their past positions.
     * <ul>
     * <li>'{@link TrackMotionOptimization#DISABLED}' - Just use last detection.</li>
     * <li>'{@link TrackMotionOptimization#HISTORY_SHORT}' - Quickly adjust to moving objects.</li>
     * <li>'{@link TrackMotionOptimization#HISTORY_LONG_ACCURATE}' - Catch even large moves. Slower but more accurate.</li>
     * <li>'{@link TrackMotionOptimization#HISTORY_LONG_FAST}' - Catch even large moves. Faster but less secure.</li>
     * </ul>
     */
    TRACK_MOTION_OPTIMIZATION("track.motion_optimization"),
    /**
     * Defines mode of tracking.
     * <ul>
     * <li>'{@link TrackTrackingMode#OBJECT_TRACKING}' - Continuously tracking object.</li>
     * <li>'{@link TrackTrackingMode#LIVENESS_DOT}' - Tracking until the face reaches the required positions.</li>
     * </ul>
     */
    TRACK_TRACKING_MODE("track.tracking_mode"),
    /**
     * Minimum number of achieved liveness dot positions that counter object as liveness. To disable liveness set value to zero, but be aware, that disabling liveness doesn't mean disabling performed dot positions cleaning.
     */
    TRACK_MIN_DOT_POSITION_COUNT("track.min_liveness_dot_positions"),
    /**
     * Execution mode of face tracking algorithm.
     * <ul>
     * <li>'{@link TrackSpeedAccuracyMode#ACCURATE}' - Slower, more accurate.</li>
     * <li>'{@link TrackSpeedAccuracyMode#BALANCED}' - Balanced speed and accuracy.</li>
     * <li>'{@link TrackSpeedAccuracyMode#FAST}' - Faster, less accurate.</li>
     * </ul>
     */
    TRACK_SPEED_ACCURACY_MODE("track.speed_accuracy_mode"),
    /**
     * Lowest confidence for detection to be considered as face to do the counting. Smaller absolute value means that more candidates will be considered as faces. Range -20.0 - 0.0.
     */
    COUNT_CONFIDENCE_THRESHOLD("oc.face_confidence_threshold"),
    /**
     * Number of seconds after which same person that is to be counted has to be detected, reset the reference template (as (s)he may have changed her/his look). Range >= 20.0.
     */
    COUNT_REDETECT_TIME_DELTA("oc.time_delta"),
    /**
     * minimum score (0.0 - 1.0) for templates to be considered as the same person.
     */
    COUNT_MATCH_THRESHOLD("oc.face_match_threshold"),
    /**
     * Type of template saved. 0: Save simple template, dynamic template is erased in every update. 1: Save merged template, old template is merged with new update via exponential moving average. The value represents weight of previous templates.
     */
    COUNT_TEMPLATE_MERGE("oc.template_merge"),
    /**
     * 0: Counter does not require movement. With this setting consecutive persons standing still in front of the camera can be counted. 1: Counter requires movement. Most robust in situations when people can stay in front of the camera.
     */
    COUNT_REQUIRE_MOVEMENT("oc.require_movement");

    private final String str;

    Parameter(String str) {
        this.str = str;
    }

    /**
     * toString returns the key, so String.valueOf and string concatenation give
     * "fd.speed_accuracy_mode" rather than the constant name; use name() for the name.
     */
    @Override
    public String toString() {
        return this.str;
    }

    /**
     * Compares with the key, ignoring case: "FD.SPEED_ACCURACY_MODE" matches, but
     * "FACEDET_SPEED_ACCURACY_MODE" does not. A null argument throws NullPointerException.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.str);
    }

}
