/*
 * Computes how far a camera preview must be rotated to appear upright. It turns the display's
 * rotation constant into degrees and combines that with the camera's mounted orientation. There is
 * one public method for the frames and one for the preview display, and each has separate formulas
 * for back and front cameras. Both public methods first look up camera info using the cameraFacing
 * value, wrapping any RuntimeException from that lookup, and reject values other than back or
 * front.
 */
package com.bribetra.android.dot.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.bribetra.android.dot.exception.WrappedRuntimeException;

public class CameraUtils {

    @SuppressWarnings("ConstantConditions")
    private static int calculateDeviceRotationDegrees(final Context context) {
        int rotationDegrees = 0;
        // Reads the default display's current rotation; any value outside the four Surface
        // constants falls to the default branch and throws IllegalStateException.
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                rotationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
                break;
            default:
                // should not happen
                throw new IllegalStateException();
        }
        return rotationDegrees;
    }

    /**
     * Calculates a rotation that has to be applied to every frame from the camera
     * so it is upright and straight on the screen.
     *
     * @return rotation compensation {0, 90, 180 , 270}
     */
    public static int calculatePreviewFrameRotationCompensation(final Context context, final int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraFacing, info);
        } catch (RuntimeException e) {
            // Any RuntimeException from the camera lookup reaches callers wrapped in
            // WrappedRuntimeException; the same wrapping is repeated in the preview method below.
            throw new WrappedRuntimeException(e);
        }
        int deviceRotationDegrees = CameraUtils.calculateDeviceRotationDegrees(context);

        final int result;
        switch (cameraFacing) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                // Adding 360 keeps the left operand non-negative before the modulo, for example
                // orientation 90 with device rotation 270 gives (90 - 270 + 360) % 360 = 180.
                result = (info.orientation - deviceRotationDegrees + 360) % 360;
                break;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                // For front cameras the device rotation is added instead of subtracted, for
                // example orientation 270 with device rotation 90 gives (270 + 90) % 360 = 0.
                result = (info.orientation + deviceRotationDegrees) % 360;
                break;
            default:
                throw new IllegalArgumentException("Camera facing " + cameraFacing + " is not supported.");
        }
        return result;
    }

    /**
     * Calculates the clockwise rotation in degrees of the camera preview from the user's natural
     * orientation. The value depends on the camera orientation, made to match with the device's
     * current orientation.
     *
     * @return rotation value {0, 90, 180 , 270}
     */
    public static int calculatePreviewRotationCompensation(final Context context, final int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraFacing, info);
        } catch (RuntimeException e) {
            throw new WrappedRuntimeException(e);
        }
        int rotation = CameraUtils.calculateDeviceRotationDegrees(context);

        final int result;
        switch (cameraFacing) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                // This is the same back-camera formula as the frame compensation above, so the two
                // methods differ only for front cameras.
                result = (info.orientation - rotation + 360) % 360;
                break;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                // Takes the front-camera sum and negates it modulo 360, for example orientation
                // 270 with rotation 0 gives (360 - 270) % 360 = 90. The outer modulo turns a sum
                // of 0 into 0 rather than 360.
                result = (360 - ((info.orientation + rotation) % 360)) % 360;
                break;
            default:
                throw new IllegalArgumentException("Camera facing " + cameraFacing + " is not supported.");
        }
        return result;

    }

}
