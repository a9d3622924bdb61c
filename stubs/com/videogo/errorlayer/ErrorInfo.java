// Stand-in for the EZVIZ SDK's com.videogo.errorlayer.ErrorInfo (the SDK is not served by any
// registry): the error of a failed SDK call or player message, its code and description.
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}
