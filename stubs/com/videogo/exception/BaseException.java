// Stand-in for the EZVIZ SDK's com.videogo.exception.BaseException (the SDK is not served by any
// registry): what the SDK throws when a call fails, carrying an ErrorInfo.
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {
    private final ErrorInfo errorInfo;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorInfo = new ErrorInfo(errorCode);
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
