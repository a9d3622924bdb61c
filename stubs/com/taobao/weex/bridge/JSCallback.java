// Stand-in for the uni-app/Weex host's JS callback: the host implements it to hand a reply to JS.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Replies once; the JS side drops the callback after it. */
    void invoke(Object data);

    /** Replies and keeps the callback for later replies. */
    void invokeAndKeepAlive(Object data);
}
