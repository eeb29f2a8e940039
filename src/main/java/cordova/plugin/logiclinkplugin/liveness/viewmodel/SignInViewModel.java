/*
 * Each server call is enqueued from the previous call's success callback, so the three calls run
 * strictly in order and the token from the first is reused by the other two. A failure at any step
 * posts its ErrorCode through the shared Step base, and nothing further is sent. Results leave
 * only through the LiveData events, which observers receive on the main thread. cancel and finish
 * only post their events.
 */
package cordova.plugin.logiclinkplugin.liveness.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bribetra.android.dot.face.DetectedFace;

import cordova.plugin.logiclinkplugin.liveness.enums.ErrorCode;
import cordova.plugin.logiclinkplugin.liveness.http.ApiCallback;
import cordova.plugin.logiclinkplugin.liveness.http.ApiService;
import cordova.plugin.logiclinkplugin.liveness.http.ApiServiceFactory;
import cordova.plugin.logiclinkplugin.liveness.http.ResultListener;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInStartRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInStartResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInUploadFaceImageRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInVerifyResponse;
import cordova.plugin.logiclinkplugin.liveness.util.FileUtils;
import cordova.plugin.logiclinkplugin.liveness.util.SingleLiveEvent;

import java.io.IOException;

/**
 * Signs the user in on the server with a captured face: start, face image upload, verify. The
 * server's user name, or the failing call's ErrorCode, is raised as an event.
 */
public class SignInViewModel extends AndroidViewModel {

    private final String userId;
    private final ApiService apiService;
    private final MutableLiveData<Integer> currentStep = new MutableLiveData<>();
    private final SingleLiveEvent<ErrorCode> errorEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> finishEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> cancelEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> usernameEvent = new SingleLiveEvent<>();

    public SignInViewModel(@NonNull Application application, String appServerUrl, String userId) {
        super(application);
        this.userId = userId;
        // One ApiService per view model, built against appServerUrl; every request below goes
        // through it.
        this.apiService = ApiServiceFactory.createApiService(application, appServerUrl);
        // setValue runs synchronously, so the step reads 0 as soon as the constructor returns;
        // LiveData requires this call on the main thread, so the view model must be created there.
        currentStep.setValue(0);
    }

    public LiveData<Integer> currentStep() {
        return currentStep;
    }

    public LiveData<ErrorCode> errorEvent() {
        return errorEvent;
    }

    public LiveData<Void> finishEvent() {
        return finishEvent;
    }

    public LiveData<Void> cancelEvent() {
        return cancelEvent;
    }

    public LiveData<String> usernameEvent() {
        return usernameEvent;
    }

    /**
     * Only an event is posted; requests already enqueued by signIn keep running and may still post
     * their results.
     */
    public void cancel() {
        cancelEvent.postValue(null);
    }

    public void finish() {
        finishEvent.postValue(null);
    }

    /**
     * Base for every callback in the chain. onError is written once here, so a failure at any step
     * lands in errorEvent, and each anonymous subclass supplies only onSuccess, which starts the
     * next request. As an inner class it reaches this view model's errorEvent directly.
     */
    private abstract class Step<T> implements ResultListener<T> {
        @Override
        public void onError(ErrorCode errorCode) {
            errorEvent.postValue(errorCode);
        }
    }

    public void signIn(DetectedFace face) {
        // The face is encoded before any request, so an encoding failure never opens a sign-in on
        // the server; final so the nested callbacks can capture it.
        final byte[] image;
        try {
            image = FileUtils.toJpegBytes(face.createCroppedImage());
        } catch (IOException e) {
            // An IOException while producing the JPEG is reported as SERVER_ERROR, and no request
            // is sent.
            errorEvent.postValue(ErrorCode.SERVER_ERROR);
            return;
        }
        // Step one: the response's token is the value both later requests send back to the server.
        apiService.startSignIn(new SignInStartRequest(userId)).enqueue(new ApiCallback<>(new Step<SignInStartResponse>() {
            @Override
            public void onSuccess(SignInStartResponse started) {
                final String token = started.getToken();
                // Step two starts only after start succeeds and uploads the bytes captured above
                // under the same token.
                apiService.uploadSignInFaceImage(token, new SignInUploadFaceImageRequest(image)).enqueue(new ApiCallback<>(new Step<Void>() {
                    @Override
                    public void onSuccess(Void uploaded) {
                        // Step three starts only after the upload succeeds; the upload's Void
                        // result carries nothing to pass on.
                        apiService.verifySignIn(token).enqueue(new ApiCallback<>(new Step<SignInVerifyResponse>() {
                            @Override
                            public void onSuccess(SignInVerifyResponse verified) {
                                // The only success output is the user name the server returns;
                                // finishEvent is not raised here and is left to a finish() call.
                                usernameEvent.postValue(verified.getUsername());
                            }
                        }));
                    }
                }));
            }
        }));
    }
}
