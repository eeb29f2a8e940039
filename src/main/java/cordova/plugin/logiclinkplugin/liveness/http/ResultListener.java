/*
 * Receives the outcome of one call: either the parsed body or a mapped error code.
 */
package cordova.plugin.logiclinkplugin.liveness.http;

import cordova.plugin.logiclinkplugin.liveness.enums.ErrorCode;

public interface ResultListener<RESPONSE> {

    void onSuccess(RESPONSE response);

    void onError(ErrorCode errorCode);
}
