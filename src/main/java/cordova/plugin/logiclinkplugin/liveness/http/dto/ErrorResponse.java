/*
 * Error body from the server; only its ErrorCode is kept.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

import cordova.plugin.logiclinkplugin.liveness.enums.ErrorCode;

public class ErrorResponse {

    private ErrorCode errorCode;

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
