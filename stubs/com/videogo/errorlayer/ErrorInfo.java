// Stand-in for the EZVIZ SDK's com.videogo.errorlayer.ErrorInfo (the SDK is not served by any
// registry): the error of a failed SDK call or player message, its code.
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }
}
