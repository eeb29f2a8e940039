/*
 * Declares the backend HTTP endpoints that Retrofit turns into request methods; each returns a
 * Call that the caller runs, for example with an ApiCallback. Paths have no leading slash, so they
 * resolve against the base URL given to ApiServiceFactory. The two start endpoints take only a
 * request body. Every other endpoint takes the Authorization header value as a string, which is
 * sent as given. Endpoints typed Call<Void> have their response body ignored by Retrofit.
 */
package cordova.plugin.logiclinkplugin.liveness.http;

import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingGenerateLivenessPositionsResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingReviewRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingStartRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingStartResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadDocumentImagesRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadDocumentImagesResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadFaceImageRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.OnboardingUploadLivenessImagesRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInStartRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInStartResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInUploadFaceImageRequest;
import cordova.plugin.logiclinkplugin.liveness.http.dto.SignInVerifyResponse;
import cordova.plugin.logiclinkplugin.liveness.http.dto.UserDetailResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * No Authorization header is sent here; request bodies go through the factory's Gson, which
     * writes byte arrays as Base64 strings.
     */
    @POST("onboarding/start")
    Call<OnboardingStartResponse> startOnboarding(@Body OnboardingStartRequest request);

    @POST("sign-in/start")
    Call<SignInStartResponse> startSignIn(@Body SignInStartRequest request);

    /**
     * Sends only the header and no body; the positions come back in the parsed response.
     */
    @POST("onboarding/generate/liveness-positions")
    Call<OnboardingGenerateLivenessPositionsResponse> generateLivenessPositions(@Header("Authorization") String authorization);

    @POST("onboarding/review")
    Call<Void> submitOnboardingReview(@Header("Authorization") String authorization, @Body OnboardingReviewRequest request);

    /**
     * Unlike the other upload endpoints, this one returns a parsed response body.
     */
    @POST("onboarding/upload/document-images")
    Call<OnboardingUploadDocumentImagesResponse> uploadDocumentImages(@Header("Authorization") String authorization, @Body OnboardingUploadDocumentImagesRequest request);

    @POST("onboarding/upload/face-image")
    Call<Void> uploadOnboardingFaceImage(@Header("Authorization") String authorization, @Body OnboardingUploadFaceImageRequest request);

    @POST("onboarding/upload/liveness-images")
    Call<Void> uploadLivenessImages(@Header("Authorization") String authorization, @Body OnboardingUploadLivenessImagesRequest request);

    @POST("sign-in/upload/face-image")
    Call<Void> uploadSignInFaceImage(@Header("Authorization") String authorization, @Body SignInUploadFaceImageRequest request);

    @POST("onboarding/verify")
    Call<Void> verifyOnboarding(@Header("Authorization") String authorization);

    @POST("sign-in/verify")
    Call<SignInVerifyResponse> verifySignIn(@Header("Authorization") String authorization);

    /**
     * The only GET endpoint; like the others after the start calls, it needs the header value
     * supplied on each call.
     */
    @GET("user/detail")
    Call<UserDetailResponse> getUserDetail(@Header("Authorization") String authorization);
}
