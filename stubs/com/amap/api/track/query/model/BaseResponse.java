// Replacement for the AMap track (猎鹰) SDK's BaseResponse (not served by any registry): an answer of the
// track service, a success or a failure with its message.
package com.amap.api.track.query.model;

public class BaseResponse {
    private final String errorMsg;

    /** errorMsg null: 成功 */
    BaseResponse(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return errorMsg == null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
