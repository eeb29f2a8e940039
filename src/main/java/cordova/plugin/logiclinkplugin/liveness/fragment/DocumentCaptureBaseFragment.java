/*
 * Shows a camera preview with a document frame overlay and a shutter button, and hands each
 * captured JPEG to a subclass through onPhotoTaken. It also reports cancellation through
 * onCaptureCancelled. Views are bound in onViewCreated. The fragment-scoped view model is created
 * in onActivityCreated, where LiveData observers are tied to the view lifecycle. State 0 attaches
 * a new preview and activates the camera, and state 1 cancels. onResume starts the preview only
 * when the camera permission is granted, and onPause detaches the preview. Subclasses must call
 * showSide, setAspectRatio and setDocumentWidthRatio only after super.onActivityCreated.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.camera.FlashModes;
import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.DocumentCaptureViewModel;
import cordova.plugin.logiclinkplugin.liveness.documentcapture.DocumentSide;
import cordova.plugin.logiclinkplugin.liveness.view.DocumentOverlayView;
import cordova.plugin.logiclinkplugin.liveness.view.CameraPreviewView;

import java.util.List;

/**
 * Base fragment that allows the user to take a photo of a document.
 */
public abstract class DocumentCaptureBaseFragment extends Fragment {

    /**
     * Container that the preview is added to on state 0 and removed from on pause.
     */
    private FrameLayout cameraFrame;

    private TextView captureTypeView;

    private TextView instructionView;

    private Button takePhotoButton;

    private Button flashButton;

    private View contentOverlay;

    private DocumentOverlayView documentPlaceholder;

    /**
     * A new preview is built each time state 0 is observed, and it is cleared in onPause.
     */
    private CameraPreviewView cameraPreview;

    /**
     * Scoped to this fragment and assigned in onActivityCreated. The button listeners and showSide
     * depend on it being set.
     */
    private DocumentCaptureViewModel viewModel;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_capture, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cameraFrame = view.findViewById(R.id.camera_frame);
        captureTypeView = view.findViewById(R.id.capture_type);
        instructionView = view.findViewById(R.id.instruction);
        takePhotoButton = view.findViewById(R.id.take_photo);
        flashButton = view.findViewById(R.id.flash);
        contentOverlay = view.findViewById(R.id.content_overlay);
        documentPlaceholder = view.findViewById(R.id.document_placeholder_view);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(DocumentCaptureViewModel.class);
        viewModel.state().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(final Integer state) {
                // The switch unboxes the Integer, so a null state would throw a
                // NullPointerException. States other than 0 and 1 are ignored.
                switch (state) {
                    case 0:
                        // Attach the camera preview and activate the camera
                        cameraPreview = new CameraPreviewView(getActivity(), R.id.camera_layout, 0);
                        cameraFrame.addView(cameraPreview);
                        viewModel.setCameraActive(true);
                        break;
                    case 1:
                        onCaptureCancelled();
                        break;
                }
            }
        });

        viewModel.photoTaken().observe(getViewLifecycleOwner(), new Observer<Void>() {
            @Override
            public void onChanged(final Void photoTaken) {
                // Fades the instruction overlay from opaque to transparent once the shot is taken.
                ObjectAnimator.ofFloat(contentOverlay, "alpha", 1, 0).start();
            }
        });

        viewModel.photo().observe(getViewLifecycleOwner(), new Observer<byte[]>() {
            @Override
            public void onChanged(final byte[] photo) {
                // Turns the camera back on, since the take-photo click turned it off, and then
                // hands the JPEG to the subclass.
                viewModel.setCameraActive(true);
                onPhotoTaken(photo);
            }
        });

        viewModel.flashModes().observe(getViewLifecycleOwner(), new Observer<FlashModes>() {
            @Override
            public void onChanged(final FlashModes flashModes) {
                // A null or empty mode list disables the flash button and leaves its icon as it
                // is.
                if (flashModes.getList() == null) {
                    flashButton.setEnabled(false);
                    return;
                }
                if (flashModes.getList().isEmpty()) {
                    flashButton.setEnabled(false);
                    return;
                }

                final String flashMode = flashModes.getActive();

                // Modes may arrive after an earlier camera had none.
                flashButton.setEnabled(true);
                updateFlashIcon(flashMode);
            }
        });

        viewModel.captureEnabled().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean enabled) {
                // A null value is ignored, so the button keeps its current state.
                if (enabled != null) {
                    if (enabled) {
                        enableCapture();
                    } else {
                        disableCapture();
                    }
                }
            }
        });

        // The listeners are attached after the view model exists, because both clicks read from
        // it.
        setupFlashButton();
        setupTakePhotoButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume. When the permission is missing, it is requested with code 0 and
        // the preview is not started on this pass.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            // Ask for the camera permission if it hasn't been granted yet
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            viewModel.startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the preview on pause. Clearing the field means the next state 0 builds a new
        // preview.
        cameraFrame.removeView(cameraPreview);
        cameraPreview = null;
    }

    protected void setDocumentWidthRatio(float ratio) {
        // Needs the overlay that onViewCreated binds, so it only works once the view exists.
        documentPlaceholder.setDocumentWidthRatio(ratio);
    }

    protected void setAspectRatio(float ratio) {
        documentPlaceholder.setAspect(ratio);
    }

    private void setupFlashButton() {
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Applies the same guards as the flash-modes observer: a null or empty list makes
                // the click do nothing.
                final FlashModes flashModes = viewModel.flashModes().getValue();
                final List<String> availableFlashModes = flashModes.getList();

                if (availableFlashModes == null) {
                    return;
                }

                if (availableFlashModes.isEmpty()) {
                    return;
                }

                // The icon follows whichever mode the view model returns for the click.
                final String flashMode = viewModel.activeFlashMode();

                updateFlashIcon(flashMode);
            }
        });
    }


    private void setupTakePhotoButton() {
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the side labels and clears the side in the view model, then turns off the
                // camera before capturing. The result arrives through the photo observer, which
                // turns the camera back on.
                showSide(null);
                viewModel.setCameraActive(false);
                viewModel.capture();
            }
        });
    }

    private void enableCapture() {
        takePhotoButton.setEnabled(true);
        // Full opacity marks the button as enabled, and disableCapture dims it to half.
        takePhotoButton.setAlpha(1F);
    }

    private void disableCapture() {
        takePhotoButton.setEnabled(false);
        takePhotoButton.setAlpha(0.5F);
    }

    private void updateFlashIcon(final String flashMode) {
        // A null or unrecognised mode leaves the current icon unchanged.
        if (flashMode == null) {
            return;
        }
        switch (flashMode) {
            case "off":
                flashButton.setBackgroundResource(R.drawable.ic_flash_off_white_24dp);
                break;
            case "on":
                flashButton.setBackgroundResource(R.drawable.ic_flash_on_white_24dp);
                break;
            case "auto":
                flashButton.setBackgroundResource(R.drawable.ic_flash_auto_white_24dp);
                break;
            case "torch":
                flashButton.setBackgroundResource(R.drawable.ic_flash_torch_white_24dp);
                break;
            case "red-eye":
                flashButton.setBackgroundResource(R.drawable.ic_flash_red_eye_white_24dp);
                break;
            default:
                break;
        }
    }

    protected void showSide(final DocumentSide side) {
        // The side is passed to the view model even when it is null, which hides both labels.
        // FRONT and BACK each set their own icon, caption and instruction text.
        viewModel.setSide(side);
        if (side == null) {
            captureTypeView.setVisibility(View.GONE);
            instructionView.setVisibility(View.GONE);
        } else {
            captureTypeView.setVisibility(View.VISIBLE);
            instructionView.setVisibility(View.VISIBLE);
            switch (side) {
                case FRONT:
                    captureTypeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_document_side_front_white), null, null, null);
                    captureTypeView.setText(R.string.document_capture_type_front);
                    instructionView.setText(R.string.document_capture_instruction_front);
                    break;
                case BACK:
                    captureTypeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_document_side_back_white), null, null, null);
                    captureTypeView.setText(R.string.document_capture_type_back);
                    instructionView.setText(R.string.document_capture_instruction_back);
                    break;
            }
        }
    }

    /**
     * Called when photo capture was cancelled.
     */
    protected abstract void onCaptureCancelled();

    /**
     * Called when document photo was taken.
     */
    protected abstract void onPhotoTaken(byte[] photo);

}
