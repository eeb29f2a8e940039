/*
 * Adapts a Retrofit callback to a ResultListener, so every outcome of a call ends in exactly one
 * listener call. A 2xx response passes its body to onSuccess. Any other status has its JSON error
 * body mapped to an ErrorCode. A transport failure reports SERVER_ERROR.
 */
package cordova.plugin.logiclinkplugin.liveness.http;

import android.util.Log;

import com.google.gson.Gson;

import cordova.plugin.logiclinkplugin.liveness.enums.ErrorCode;
import cordova.plugin.logiclinkplugin.liveness.http.dto.ErrorResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<RESPONSE> implements Callback<RESPONSE> {

    private static final String TAG = "ApiCallback";

    private final ResultListener<RESPONSE> callback;
    private final Gson gson;

    public ApiCallback(ResultListener<RESPONSE> callback) {
        this.callback = callback;
        this.gson = new Gson();
    }

    @Override
    public void onResponse(Call<RESPONSE> call, Response<RESPONSE> response) {
        // isSuccessful means a 2xx status, so any other status lands here even though the request
        // itself completed.
        if (!response.isSuccessful()) {
            Log.e(TAG, "Response error: " + response.toString());

            // Parse the error body and map its code to our own ErrorCode. A body that is empty,
            // not JSON or has no known code answers SERVER_ERROR.
            ErrorCode errorCode = ErrorCode.SERVER_ERROR;
            try {
                final ErrorResponse errorInfo = gson.fromJson(response.errorBody().charStream(), ErrorResponse.class);
                Log.e(TAG, "Response error code: " + errorInfo.getErrorCode().name());

                // The conversion goes through the constant's name, so a server code only maps when
                // ErrorCode has a constant with exactly that name.
                errorCode = ErrorCode.valueOf(errorInfo.getErrorCode().name());
            } catch (RuntimeException e) {
                Log.e(TAG, "Unreadable error body.", e);
            }

            callback.onError(errorCode);

            return;
        }

        // For Call<Void> endpoints the body passed on is null.
        callback.onSuccess(response.body());
    }

    @Override
    public void onFailure(Call<RESPONSE> call, Throwable t) {
        Log.e(TAG, "Webservice failed.", t);

        // Network errors and failures while converting the body both end here, and the listener
        // cannot tell them from an unreadable error body.
        callback.onError(ErrorCode.SERVER_ERROR);
    }
}
