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

import retrofit2.b.a;
import retrofit2.b.f;
import retrofit2.b.i;
import retrofit2.b.o;
import retrofit2.b_2;

/**
 * Methods typed Void give the caller no payload. Only the typed responses return data.
 */
public interface ApiService {

    /**
     * Only the two start calls take no authorization string. Every other method takes it as its
     * first argument.
     */
    @o(a = "onboarding/start")
    b_2<OnboardingStartResponse> startOnboarding(@a OnboardingStartRequest request);

    @o(a = "sign-in/start")
    b_2<SignInStartResponse> startSignIn(@a SignInStartRequest request);

    @o(a = "onboarding/generate/liveness-positions")
    b_2<OnboardingGenerateLivenessPositionsResponse> generateLivenessPositions(@i(a = "Authorization") String authorization);

    @o(a = "onboarding/review")
    b_2<Void> submitOnboardingReview(@i(a = "Authorization") String authorization, @a OnboardingReviewRequest request);

    @o(a = "onboarding/upload/document-images")
    b_2<OnboardingUploadDocumentImagesResponse> uploadDocumentImages(@i(a = "Authorization") String authorization, @a OnboardingUploadDocumentImagesRequest request);

    @o(a = "onboarding/upload/face-image")
    b_2<Void> uploadOnboardingFaceImage(@i(a = "Authorization") String authorization, @a OnboardingUploadFaceImageRequest request);

    @o(a = "onboarding/upload/liveness-images")
    b_2<Void> uploadLivenessImages(@i(a = "Authorization") String authorization, @a OnboardingUploadLivenessImagesRequest request);

    @o(a = "sign-in/upload/face-image")
    b_2<Void> uploadSignInFaceImage(@i(a = "Authorization") String authorization, @a SignInUploadFaceImageRequest request);

    @o(a = "onboarding/verify")
    b_2<Void> verifyOnboarding(@i(a = "Authorization") String authorization);

    @o(a = "sign-in/verify")
    b_2<SignInVerifyResponse> verifySignIn(@i(a = "Authorization") String authorization);

    @f(a = "user/detail")
    b_2<UserDetailResponse> getUserDetail(@i(a = "Authorization") String authorization);
}
