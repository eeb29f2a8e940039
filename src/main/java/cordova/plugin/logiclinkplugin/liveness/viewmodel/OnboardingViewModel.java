/*
 * Holds the onboarding's state for every screen of the host activity and talks to the server
 * through ApiService. currentStep starts at 0. Each public action sends its request with the token
 * that start stored, and its success handler stores what later screens read (documentResult,
 * segments, onboardingData) before posting the next step number. Every request after start uses
 * that token, so the actions must run in step order. A failed request posts its ErrorCode to
 * errorEvent and leaves the step unchanged; the one exception is an export failure during
 * verification, which is recorded and passed over.
 */
package cordova.plugin.logiclinkplugin.liveness.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;
import com.bribetra.android.dot.livenesscheck.model.SegmentConfiguration;

import cordova.plugin.logiclinkplugin.liveness.documentcapture.DocumentSide;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewFieldItem;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewedItem;
import cordova.plugin.logiclinkplugin.liveness.dto.OnboardingData;
import cordova.plugin.logiclinkplugin.liveness.enums.ErrorCode;
import cordova.plugin.logiclinkplugin.liveness.http.ApiCallback;
import cordova.plugin.logiclinkplugin.liveness.http.ApiService;
import cordova.plugin.logiclinkplugin.liveness.http.ApiServiceFactory;
import cordova.plugin.logiclinkplugin.liveness.http.ResultListener;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingGenerateLivenessPositionsResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingReviewRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingStartRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingStartResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadDocumentImagesRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadDocumentImagesResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadFaceImageRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadLivenessImagesRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.UserDetailResponse;
import cordova.plugin.logiclinkplugin.liveness.util.FileUtils;
import cordova.plugin.logiclinkplugin.liveness.util.SingleLiveEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Runs the onboarding on the server, one step after another: 0 welcome (start), 1 document intro
 * (document images), 2 review, 3 face capture (face image, then liveness positions), 4 liveness
 * check (liveness images, verify, user detail), 5 completion. Each call raises progressEvent; a
 * failed call raises errorEvent with its ErrorCode and the step stays.
 */
public class OnboardingViewModel extends AndroidViewModel {

    private final String userId;
    private final ApiService apiService;
    /**
     * Step number the activity observes to pick the screen, from 0 (welcome) to 5 (completion). It
     * is set synchronously to 0 in the constructor, so the first observer sees the welcome step at
     * once.
     */
    private final MutableLiveData<Integer> currentStep = new MutableLiveData<>();
    /**
     * Raised once per action through call. The chained follow-up requests are enqueued directly
     * and do not raise it again.
     */
    private final SingleLiveEvent<Void> progressEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> exitConfirmEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> finishEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<ErrorCode> errorEvent = new SingleLiveEvent<>();
    /**
     * Carries exportError when complete is called; it is null when verification reported no export
     * failure.
     */
    private final SingleLiveEvent<ErrorCode> resultEvent = new SingleLiveEvent<>();
    /**
     * Session token from start, sent with every later request; null until start succeeds.
     */
    private String token;
    private DocumentResult documentResult;
    private List<SegmentConfiguration> segments;
    private OnboardingData onboardingData;
    /** UNABLE_TO_EXPORT_TO_ABIS when the server verified the onboarding but could not export it. */
    private ErrorCode exportError;

    /**
     * Needs the server URL and user id besides the Application, so it has to be created through a
     * ViewModel factory that supplies them.
     */
    public OnboardingViewModel(@NonNull Application application, String appServerUrl, String userId) {
        super(application);
        this.userId = userId;
        this.apiService = ApiServiceFactory.createApiService(application, appServerUrl);
        currentStep.setValue(0);
    }

    /**
     * The document's images by side (Uri strings) and its fields read by the server, to be
     * reviewed: the visual inspection zone's are editable, the machine readable zone's are not.
     */
    public static class DocumentResult {
        /**
         * Built in uploadDocumentImages. It keeps the Uri strings that were passed in, not the
         * uploaded bytes.
         */
        private final Map<DocumentSide, String> imageUris;
        private final List<DocumentReviewFieldItem> visualInspectionZoneItems;
        private final List<DocumentReviewFieldItem> machineReadableZoneItems;

        DocumentResult(Map<DocumentSide, String> imageUris, List<DocumentReviewFieldItem> visualInspectionZoneItems,
                       List<DocumentReviewFieldItem> machineReadableZoneItems) {
            this.imageUris = imageUris;
            this.visualInspectionZoneItems = visualInspectionZoneItems;
            this.machineReadableZoneItems = machineReadableZoneItems;
        }

        public Map<DocumentSide, String> imageUris() {
            return imageUris;
        }

        public List<DocumentReviewFieldItem> visualInspectionZoneItems() {
            return visualInspectionZoneItems;
        }

        public List<DocumentReviewFieldItem> machineReadableZoneItems() {
            return machineReadableZoneItems;
        }
    }

    public LiveData<Integer> currentStep() {
        return currentStep;
    }

    public LiveData<Void> progressEvent() {
        return progressEvent;
    }

    public LiveData<Void> exitConfirmEvent() {
        return exitConfirmEvent;
    }

    public LiveData<Void> finishEvent() {
        return finishEvent;
    }

    public LiveData<ErrorCode> errorEvent() {
        return errorEvent;
    }

    public LiveData<ErrorCode> resultEvent() {
        return resultEvent;
    }

    public DocumentResult documentResult() {
        return documentResult;
    }

    public List<SegmentConfiguration> segments() {
        return segments;
    }

    public OnboardingData onboardingData() {
        return onboardingData;
    }

    /** Asks whether to leave the onboarding. */
    public void exit() {
        exitConfirmEvent.postValue(null);
    }

    /**
     * Posts finishEvent; the capture fragments call it when the camera is missing or cannot be
     * opened.
     */
    public void finish() {
        finishEvent.postValue(null);
    }

    /** Shows the current step anew, for another try. */
    public void retryStep() {
        // Setting the same value again still notifies currentStep's observers, which redraw the
        // current screen. setValue means this must run on the main thread.
        currentStep.setValue(currentStep.getValue());
    }

    /** Ends the completed onboarding with its result. */
    public void complete() {
        // Posts null unless verification reported an export failure, so observers can tell a clean
        // finish from an unexported one.
        resultEvent.postValue(exportError);
    }

    /**
     * Shared error handling for server callbacks: any error is posted to errorEvent and
     * currentStep is left as is, so subclasses supply only onSuccess.
     */
    private abstract class Step<T> implements ResultListener<T> {
        @Override
        public void onError(ErrorCode errorCode) {
            errorEvent.postValue(errorCode);
        }
    }

    /**
     * Used for the first request of each action. It raises progressEvent, then enqueues the call
     * asynchronously with the listener wrapped in an ApiCallback.
     */
    private <T> void call(Call<T> call, ResultListener<T> listener) {
        progressEvent.postValue(null);
        call.enqueue(new ApiCallback<>(listener));
    }

    /**
     * Step 1 is posted only after the token is stored, so the document step never runs without it.
     */
    public void start() {
        call(apiService.startOnboarding(new OnboardingStartRequest(userId)), new Step<OnboardingStartResponse>() {
            @Override
            public void onSuccess(OnboardingStartResponse started) {
                token = started.getToken();
                currentStep.postValue(1);
            }
        });
    }

    public void uploadDocumentImages(final Uri frontImageUri, final Uri backImageUri) {
        final OnboardingUploadDocumentImagesRequest request;
        try {
            // Both files are read before any request is made. If either read fails, SERVER_ERROR
            // is posted and nothing is sent.
            request = new OnboardingUploadDocumentImagesRequest(FileUtils.readUriBytes(getApplication(), frontImageUri),
                    FileUtils.readUriBytes(getApplication(), backImageUri));
        } catch (IOException e) {
            errorEvent.postValue(ErrorCode.SERVER_ERROR);
            return;
        }
        call(apiService.uploadDocumentImages(token, request), new Step<OnboardingUploadDocumentImagesResponse>() {
            @Override
            public void onSuccess(OnboardingUploadDocumentImagesResponse fields) {
                // The Uris are kept as strings for the review screen, which needs no uploaded
                // bytes.
                final Map<DocumentSide, String> imageUris = new EnumMap<>(DocumentSide.class);
                imageUris.put(DocumentSide.FRONT, frontImageUri.toString());
                imageUris.put(DocumentSide.BACK, backImageUri.toString());
                // Visual inspection fields become editable items and machine readable ones
                // read-only, through the flag passed to toItems.
                documentResult = new DocumentResult(imageUris, toItems(fields.getVisualInspectionZone(), false),
                        toItems(fields.getMachineReadableZone(), true));
                currentStep.postValue(2);
            }
        });
    }

    /**
     * Maps each server field, in order, to a review item: the key is passed as both the first and
     * second arguments, then the value and confidence, false for the fifth argument, and readOnly
     * as given. An empty list gives an empty result.
     */
    private static List<DocumentReviewFieldItem> toItems(List<OnboardingUploadDocumentImagesResponse.Field> fields, boolean readOnly) {
        final List<DocumentReviewFieldItem> items = new ArrayList<>();
        for (OnboardingUploadDocumentImagesResponse.Field field : fields) {
            items.add(new DocumentReviewFieldItem(field.getKey(), field.getKey(), field.getValue(), field.getConfidence(), false, readOnly));
        }
        return items;
    }

    public void submitReview(List<DocumentReviewedItem> items) {
        call(apiService.submitOnboardingReview(token, new OnboardingReviewRequest(items)), new Step<Void>() {
            @Override
            public void onSuccess(Void submitted) {
                currentStep.postValue(3);
            }
        });
    }

    /** Uploads the captured face, then fetches the liveness check's dot positions. */
    public void uploadFaceImage(DetectedFace face) {
        final byte[] image;
        try {
            // The cropped face is JPEG-encoded before anything is sent. If encoding fails,
            // SERVER_ERROR is posted and no request is made.
            image = FileUtils.toJpegBytes(face.createCroppedImage());
        } catch (IOException e) {
            errorEvent.postValue(ErrorCode.SERVER_ERROR);
            return;
        }
        call(apiService.uploadOnboardingFaceImage(token, new OnboardingUploadFaceImageRequest(image)), new Step<Void>() {
            @Override
            public void onSuccess(Void uploaded) {
                // Chained on upload success with the same token and enqueued directly, so no
                // second progressEvent is raised. Its errors still reach errorEvent through Step,
                // and the step stays at 3.
                apiService.generateLivenessPositions(token).enqueue(new ApiCallback<>(new Step<OnboardingGenerateLivenessPositionsResponse>() {
                    @Override
                    public void onSuccess(OnboardingGenerateLivenessPositionsResponse positions) {
                        // Stored before step 4 is posted, so the liveness screen can read the
                        // segments when it appears.
                        segments = positions.getSegments();
                        currentStep.postValue(4);
                    }
                }));
            }
        });
    }

    /**
     * Uploads the liveness check's photos, then verifies the onboarding and reads the onboarded
     * user. A verification that the server could not export to ABIS still completes.
     */
    public void uploadLivenessImages(List<SegmentPhoto> segmentPhotos) {
        // Each segment photo becomes one JPEG byte array, in list order. One failed encoding
        // aborts the whole upload with SERVER_ERROR, and an empty list sends an empty request.
        final List<byte[]> images = new ArrayList<>();
        try {
            for (SegmentPhoto segmentPhoto : segmentPhotos) {
                images.add(FileUtils.toJpegBytes(segmentPhoto.getPhoto().toBitmap()));
            }
        } catch (IOException e) {
            errorEvent.postValue(ErrorCode.SERVER_ERROR);
            return;
        }
        call(apiService.uploadLivenessImages(token, new OnboardingUploadLivenessImagesRequest(images)), new Step<Void>() {
            @Override
            public void onSuccess(Void uploaded) {
                // A plain ResultListener rather than a Step, because one verification error needs
                // its own handling.
                apiService.verifyOnboarding(token).enqueue(new ApiCallback<>(new ResultListener<Void>() {
                    @Override
                    public void onSuccess(Void verified) {
                        readUserDetail();
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        // Any other code is posted to errorEvent and leaves the step at 4.
                        // UNABLE_TO_EXPORT_TO_ABIS is remembered for complete, and the flow goes
                        // on to read the user as if verification had succeeded.
                        if (errorCode != ErrorCode.UNABLE_TO_EXPORT_TO_ABIS) {
                            errorEvent.postValue(errorCode);
                            return;
                        }
                        exportError = errorCode;
                        readUserDetail();
                    }
                }));
            }
        });
    }

    /**
     * Last request of the chain. It builds onboardingData from the server's user id and username
     * and only then posts step 5, so the completion screen finds it set. On error, errorEvent is
     * posted and the step stays at 4.
     */
    private void readUserDetail() {
        apiService.getUserDetail(token).enqueue(new ApiCallback<>(new Step<UserDetailResponse>() {
            @Override
            public void onSuccess(UserDetailResponse user) {
                onboardingData = new OnboardingData(user.getUserId(), user.getUsername());
                currentStep.postValue(5);
            }
        }));
    }
}
