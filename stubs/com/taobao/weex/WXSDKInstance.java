// Stand-in for the uni-app/Weex host's page instance: the page's Context and its global events.
// The host hands an event to the page's JS; here a listener set by the host (the example prints
// it) receives it. Each new instance is live until destroy().
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {
    /** What the page's JS side does with a global event; the host sets it. */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context mContext;
    public GlobalEventListener globalEventListener;

    public WXSDKInstance(Context context) {
        mContext = context;
        WXSDKManager.getInstance().getWXRenderManager().register(this);
    }

    public Context getContext() {
        return mContext;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (globalEventListener != null) {
            globalEventListener.onGlobalEvent(eventName, params);
        }
    }

    public void destroy() {
        WXSDKManager.getInstance().getWXRenderManager().unregister(this);
    }
}
