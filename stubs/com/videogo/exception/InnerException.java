// Stand-in for the EZVIZ SDK's com.videogo.exception.InnerException (the SDK is not served by any
// registry): a call given arguments the player can't use.
package com.videogo.exception;

public class InnerException extends BaseException {
    public InnerException(String message, int errorCode) {
        super(message, errorCode);
    }
}
