/*
 * Lets the user photograph the front of a card, crops a centred band of the photo that matches the
 * card's shape, saves it as a temporary JPEG and returns that file's Uri to the hosting activity
 * with result code 2. Setup runs after the base fragment has bound its views and view model. The
 * base fragment then calls onCaptureCancelled or onPhotoTaken, and each one finishes the activity.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bribetra.android.dot.utils.Bitmaps;
import com.bribetra.android.dot.utils.Utils;
import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.documentcapture.DocumentSide;
import cordova.plugin.logiclinkplugin.liveness.util.FileUtils;

/**
 * Captures the front side of a document using {@link DocumentCaptureBaseFragment}, crops the document
 * out of the photo and sets the result to the parent activity.
 */
public class CroppedDocumentCaptureFragment extends DocumentCaptureBaseFragment {

    /**
     * Share of the preview width the on-screen document frame takes up.
     */
    private final float documentWidthRatio = 0.8f;

    /**
     * Extra width added to the frame ratio when cropping, so the crop keeps some margin around the
     * card.
     */
    private final float edgeMargin = 0.1f;

    /**
     * Width divided by height of the crop and of the overlay frame, since the crop height is the
     * crop width divided by this value.
     */
    private final float cardAspectRatio = 1.58577f;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The base class must run first, because showSide and the two setters use the view model
        // and overlay view that it prepares.
        super.onActivityCreated(savedInstanceState);
        showSide(DocumentSide.FRONT);
        setAspectRatio(cardAspectRatio);
        setDocumentWidthRatio(documentWidthRatio);
    }

    @Override
    protected void onCaptureCancelled() {
        getActivity().setResult(1);
        getActivity().finish();
    }

    @Override
    protected void onPhotoTaken(final byte[] jpegData) {
        // The photo is cropped before it is measured, so the toast shows the cropped size.
        Bitmap bitmap = cropToDocumentFrame(Bitmaps.fromJpeg(jpegData));
        Toast.makeText(getContext(), String.format(getString(R.string.document_capture_photo_captured_dimensions), bitmap.getWidth(), bitmap.getHeight()), Toast.LENGTH_SHORT).show();
        // The photo is written to a new temporary file, and its Uri is the only data handed back.
        Uri photoUri = Uri.fromFile(FileUtils.createTempPhotoFile(getContext()));
        Utils.saveBitmapAsJpeg(bitmap, photoUri);
        Intent intent = new Intent();
        intent.setData(photoUri);
        getActivity().setResult(2, intent);
        getActivity().finish();
    }

    /**
     * Crop captured photo based on the provided frame.
     */
    private Bitmap cropToDocumentFrame(final Bitmap photo) {
        // Enforce document width ratio limits
        final float calculatedDocumentWidthRatio = Math.min(1.0f, documentWidthRatio + edgeMargin);

        // Calculate new dimensions
        final int newWidth = (int) (photo.getWidth() * calculatedDocumentWidthRatio);
        // Example: a 1000×1500 photo gives a ratio of 0.9 (0.8 + 0.1, capped at 1.0), a width of
        // 900 and a height of 900 / 1.58577 = 567.
        final int newHeight = (int) (newWidth / cardAspectRatio);

        // Calculate coordinates to center the crop
        final int startX = (int) ((1 - calculatedDocumentWidthRatio) * photo.getWidth()) / 2;
        // In the same example startX is about half of the remaining 100 pixels, and startY is
        // (1500 − 567) / 2 = 466. Bitmap.createBitmap needs the region to fit inside the photo, so
        // the photo must be at least newHeight tall.
        final int startY = (photo.getHeight() - newHeight) / 2;

        return Bitmap.createBitmap(photo, startX, startY, newWidth, newHeight);
    }

}
