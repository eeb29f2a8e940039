package com.bribetra.iface.enums;

/**
 * Keys are dotted strings returned by toString. GET_LIST_OF_ALL_PARAMS has the same key as
 * Parameter.GET_LIST_OF_ALL_PARAMS, so equalsStr on either accepts the same text.
 */
public enum GlobalParameter {
    /**
     * Set maximum number of working threads. Value will be clamped to aviable memory and maximal processors count.
     */
    THREAD_NUM("global.thrd.num"),
    /**
     * Adjust iFace algorithms to use max. parallel working threads or minimal memory resources.
     */
    THREAD_MANAGEMENT_MODE("global.thrd.management_mode"),
    /**
     * 'true' to use any available GPU card, 'false' to disable GPU acceleration.
     */
    GPU_ENABLED("global.gpu.enabled"),
    /**
     * Get actually selected GPU device ID, -1 means no GPU acceleration. Set GPU device id (starting from zero). Value will be clamped to number of available GPU cards and corresponding CUDA capabilties.
     */
    GPU_DEVICE_ID("global.gpu.device_id"),
    /**
     * Minimal face size which can be detected for all face detection algorithms. Range 0.1 - 0.8.
     */
    MIN_VALID_FACE_SIZE("global.fd.min_valid_face_size"),
    /**
     * Minimal image size which can be used for face detection. Range >= 20.
     */
    MIN_VALID_IMAGE_SIZE("global.fd.min_valid_image_size"),
    /**
     * Get all available parameter names in format "{\"params\" : [ {\"name\" : \"some.param.name\"} ] }". This is a read-only param and does not have a value!
     */
    GET_LIST_OF_ALL_PARAMS("pa.get_list_of_all_params");

    private final String str;

    GlobalParameter(String str) {
        this.str = str;
    }

    @Override
    public String toString() {
        return this.str;
    }

    /**
     * Matches the dotted key, not the constant name: "global.gpu.enabled" matches GPU_ENABLED, but
     * "GPU_ENABLED" does not.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.str);
    }
}
