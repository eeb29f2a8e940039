/*
 * Drives the back camera for document photos through the CameraController singleton and publishes
 * what happens as LiveData. startPreview opens the camera in the background. The shared listener
 * then posts open success or failure to state, the shutter to photoTaken, the picture bytes to
 * photo and the available flash modes to flashModes. capture and activeFlashMode act on the opened
 * camera, so they come after a successful open. activeFlashMode also needs flashModes to have been
 * posted.
 */
package cordova.plugin.logiclinkplugin.liveness.viewmodel;

import android.app.Application;
import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.camera.FlashModes;

import cordova.plugin.logiclinkplugin.liveness.documentcapture.DocumentSide;
import cordova.plugin.logiclinkplugin.liveness.util.SingleLiveEvent;

/**
 * Document photos with the back camera through CameraController. State values: 0 camera open,
 * 1 camera failed to open.
 */
public class DocumentCaptureViewModel extends AndroidViewModel {

    /**
     * One-shot events fed from the camera listener callbacks; those may arrive off the main
     * thread, which is why they use postValue.
     */
    private final SingleLiveEvent<Integer> state = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> photoTaken = new SingleLiveEvent<>();
    private final SingleLiveEvent<byte[]> photo = new SingleLiveEvent<>();
    /**
     * flashModes and captureEnabled keep their latest value, and new observers receive it.
     */
    private final MutableLiveData<FlashModes> flashModes = new MutableLiveData<>();
    private final MutableLiveData<Boolean> captureEnabled = new MutableLiveData<>();
    private DocumentSide side;

    private final CameraController.Listener cameraListener = new CameraController.Listener() {
        @Override
        public void onOpenSuccess() {
            state.postValue(0);
        }

        @Override
        public void onOpenFail() {
            state.postValue(1);
        }

        @Override
        public void onReleaseSuccess() {
        }

        @Override
        public void onReleaseFail() {
        }

        @Override
        public void onPictureTaken(byte[] data) {
            photo.postValue(data);
        }

        @Override
        public void onShutter() {
            photoTaken.postValue(null);
        }

        @Override
        public void onFlashModeSet(FlashModes modes) {
            flashModes.postValue(modes);
        }
    };

    public DocumentCaptureViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Integer> state() {
        return state;
    }

    public LiveData<Void> photoTaken() {
        return photoTaken;
    }

    public LiveData<byte[]> photo() {
        return photo;
    }

    public LiveData<FlashModes> flashModes() {
        return flashModes;
    }

    public LiveData<Boolean> captureEnabled() {
        return captureEnabled;
    }

    /** The side being photographed; null while none is shown. */
    public void setSide(DocumentSide side) {
        this.side = side;
    }

    /**
     * Uses setValue, so it must be called on the main thread. The flag only reaches observers of
     * captureEnabled and does not touch the camera.
     */
    public void setCameraActive(boolean active) {
        captureEnabled.setValue(active);
    }

    /** Opens the back camera; its preview surface releases it when the surface goes. */
    public void startPreview() {
        CameraController.getInstance().openInBackground(Camera.CameraInfo.CAMERA_FACING_BACK,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FLASH_MODE_OFF, null, cameraListener);
    }

    public void capture() {
        CameraController.getInstance().takePicture(cameraListener);
    }

    /** Moves to the next flash mode, applies it to the camera and answers it. */
    public String activeFlashMode() {
        // Asks the current FlashModes for its next mode. The object is not posted again, so
        // observers of flashModes see no change.
        final String flashMode = flashModes.getValue().next();
        CameraController.getInstance().setFlashMode(flashMode);
        return flashMode;
    }
}
