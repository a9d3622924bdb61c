// Stand-in for the EZVIZ SDK's com.videogo.exception.PlaySDKException (the SDK is not served by
// any registry): a player call made in a state where the player can't do it.
package com.videogo.exception;

public class PlaySDKException extends BaseException {
    public PlaySDKException(String message, int errorCode) {
        super(message, errorCode);
    }
}
