package cordova.plugin.logiclinkplugin.liveness.enums;

import com.riyadbank.strategic.R;

/**
 * Errors of the onboarding and sign-in calls. Apart from SERVER_ERROR (no answer or no code), each
 * name is a code that the server sends in its error body.
 */
public enum ErrorCode {
    SERVER_ERROR(R.drawable.ic_error_server, R.string.error_server),
    UNAUTHORIZED(R.drawable.ic_error_server, R.string.error_unauthorized),
    INVALID_REQUEST(R.drawable.ic_error_server, R.string.error_invalid_request),
    USER_NOT_FOUND(R.drawable.ic_error_user, R.string.error_user_not_found),
    ONBOARDING_INCOMPLETE(R.drawable.ic_error_document, R.string.error_onboarding_incomplete),
    SIGN_IN_INCOMPLETE(R.drawable.ic_error_user, R.string.error_sign_in_incomplete),
    UNABLE_TO_EXPORT_TO_ABIS(R.drawable.ic_error_server, R.string.error_unable_to_export_to_abis);

    private final int iconResourceId;
    private final int messageResourceId;

    ErrorCode(int iconResourceId, int messageResourceId) {
        this.iconResourceId = iconResourceId;
        this.messageResourceId = messageResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public int getMessageResourceId() {
        return messageResourceId;
    }
}
