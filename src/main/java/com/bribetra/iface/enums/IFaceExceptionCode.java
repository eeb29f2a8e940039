package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

/**
 * Detail codes group by hundreds under a generic code of 100 plus code / 100. For example,
 * PARAM_FACE (402) gives 104, PARAM_GENERIC; TRACKING_FACE_NOT_AVAILABLE (1001) gives 110;
 * OTHER_IMGPROC (9901) gives 199. There is no 107 and no 7xx group. Values are not consecutive, so
 * ordinal() has no relation to the codes.
 */
public enum IFaceExceptionCode implements EnumLookup.IntIdentifiable {
    /**
     * Unknown error.
     */
    UNKNOWN(-1),
    /**
     * OK.
     */
    OK(0),
    /**
     * (generic errors.).
     */
    GENERIC(101),
    /**
     * (memory access errors).
     */
    MEMORY_GENERIC(102),
    /**
     * (initalization errors).
     */
    INIT_GENERIC(103),
    /**
     * (incorrect parameters).
     */
    PARAM_GENERIC(104),
    /**
     * (errors of IO operations).
     */
    IO_GENERIC(105),
    /**
     * (license errors).
     */
    LICENSE_INTEGRATION_GENERIC(106),
    /**
     * (algorithm errors).
     */
    ALGORITHM_GENERIC(108),
    /**
     * (verification errors).
     */
    VERIFICATION_GENERIC(109),
    /**
     * (tracking errors).
     */
    TRACKING_GENERIC(110),
    /**
     * (liveness errors).
     */
    LIVENESS_GENERIC(111),
    /**
     * other generic error.
     */
    OTHER_GENERIC(199),

    /**
     * memory allocation failed. (MEMORY ACCESS ERRORS)
     */
    MEMORY_READ_FROM_NULL(201),
    /**
     * memory initialization error. (INITALIZATION ERRORS)
     */
    INIT_ENTITY(301),
    /**
     * algorithm initialization error.
     */
    INIT_SOLVER(302),
    /**
     * initialization of component failed.
     */
    INIT_CASCADE(303),
    /**
     * number of initializations of the ... component exceeds supported limit.
     */
    INIT_NUM_FACES(304),
    /**
     * incorrect face handler (null pointer, corrupted data etc.). (INCORRECT PARAMETERS)
     */
    PARAM_FACE_HANDLER(401),
    /**
     * incorrect face.
     */
    PARAM_FACE(402),
    /**
     * incorrect feature.
     */
    PARAM_FEATURE(403),
    /**
     * not supported image format.
     */
    PARAM_IMAGE_FORMAT(404),
    /**
     * incorrect size of face to process: too small or too big.
     */
    PARAM_FACE_SIZE(406),
    /**
     * incorrect user id.
     */
    PARAM_USER(407),
    /**
     * incorrect normalization id.
     */
    PARAM_NORM(408),
    /**
     * specified point is out of the image.
     */
    PARAM_OUT_OF_IMAGE(409),
    /**
     * index out of range.
     */
    PARAM_INDEX_OUT(410),
    /**
     * wrong size of buffer.
     */
    PARAM_BUFFER_SIZE(411),
    /**
     * value of the parameter cannot be changed.
     */
    PARAM_READ_ONLY(412),
    /**
     * match score is unavailable.
     */
    PARAM_NO_SCORE(413),
    /**
     * attribute condition syntax error.
     */
    PARAM_CONDITION_SYNTAX(414),
    /**
     * device with corresponding ID is not available.
     */
    PARAM_GPU_DEVICE_NOT_AVAILABLE(415),
    /**
     * invalid parameter value.
     */
    PARAM_INVALID_PARAM_VALUE(416),
    /**
     * requested parameter was not found.
     */
    PARAM_NOT_FOUND(417),
    /**
     * invalid entity pointer.
     */
    PARAM_ENTITY(418),
    /**
     * invalid tracking mask.
     */
    PARAM_TRACKING_MASK(419),
    /**
     * error of loading data from file.
     */
    IO_LOAD_FILE(501),
    /**
     * such file already exists, if it is to be overwritten, it should be deleted first.
     */
    IO_SAVE_EXISTS(502),
    /**
     * incorrect buffer of data (no data to save).
     */
    IO_SAVE_EMPTY(503),
    /**
     * error of renaming the file.
     */
    IO_RENAME(504),
    /**
     * error of saving file.
     */
    IO_SAVE_FAILS(505),
    /**
     * iface_license has been initialized already.
     */
    LICENSE_ALREADY_INITIALIZED(601),
    /**
     * Pairs with LICENSE_ALREADY_INITIALIZED (601) in the 6xx license group under
     * LICENSE_INTEGRATION_GENERIC (106).
     */
    LICENSE_ALREADY_UNINITIALIZED(602),
    /**
     * component is still not initialized, please, call before any other functions.
     */
    ALGORITHM_UNINITIALIZED(801),
    /**
     * wrong parameter (NULL, float out of range, etc.).
     */
    ALGORITHM_WRONG_PARAM(802),
    /**
     * failed to make operation, no suitable method exists.
     */
    ALGORITHM_NOT_AVAILABLE(803),
    /**
     * verification algorithm version is incorrect.
     */
    VERIFICATION_VERSION(901),
    /**
     * Verification algorithm wrong parameter (NULL, float out of range, etc.).
     */
    VERIFICATION_INCOMPATIBLE(902),
    /**
     * template data is corrupted.
     */
    VERIFICATION_CORRUPTED(903),
    /**
     * requested face is or has become not available in tracker.
     */
    TRACKING_FACE_NOT_AVAILABLE(1001),
    /**
     * image has different size than previous ones. mid-tracking, there is no support for different image sizes at the moment.
     */
    TRACKING_INCONSISTENT_IMAGE_DIMENSIONS(1002),
    /**
     * multiple dot positions defined with the same position index.
     */
    LIVENESS_DOT_POSITION_REDUNDANT_DEFINITION(1101),
    /**
     * invalid dot position.
     */
    LIVENESS_DOT_POSITION_NOT_VALID(1102),
    /**
     * image processing errors.
     */
    OTHER_IMGPROC(9901),
    /**
     * other error of processing data.
     */
    OTHER_DATPROC(9902);


    private final int cval;

    IFaceExceptionCode(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    /**
     * Exact match on the code with no grouping applied, so 402 matches PARAM_FACE only and never
     * PARAM_GENERIC. A number not listed here matches no constant.
     */
    @Override
    public boolean equalsInt(int cval) {
        return cval == this.cval;
    }

    /**
     * Compares with the constant name, ignoring case, such as "io_load_file". The numeric code is
     * matched only through equalsInt.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.name());
    }
}
