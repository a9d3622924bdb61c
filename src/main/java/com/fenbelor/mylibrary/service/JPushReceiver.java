/*
 * Receives JPush custom messages and forwards the message text in two ways. It goes to the kept JS
 * callback as {"data": message}, if one is set, and it always goes to JPushModule.setMessage.
 */
package com.fenbelor.mylibrary.service;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.fenbelor.mylibrary.JPushModule;

/**
 * 极光推送消息接收器（清单中声明为极光的消息接收器）：每条到达的消息交给 keepJPush 保存的回调，
 * 并通过 JPushModule.setMessage 以全局事件 myEvent 发给所有页面。
 */
public class JPushReceiver extends JPushMessageReceiver {

    /**
     * Static and shared by all receiver instances. While it is null, messages reach only the
     * JPushModule path.
     */
    public static JSCallback myCallback;

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e("返回数据", "收到极光消息=" + customMessage.message);
        if (myCallback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", customMessage.message);
            // invokeAndKeepAlive leaves the Weex callback usable, so the same callback receives
            // every later message too.
            myCallback.invokeAndKeepAlive(jsonObject);
        }
        // A fresh JPushModule is created for each message. This call runs whether or not a
        // callback is set.
        new JPushModule().setMessage(customMessage.message);
    }
}
