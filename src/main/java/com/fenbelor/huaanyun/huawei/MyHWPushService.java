/*
 * Receives Huawei HMS push callbacks and hands each one, with its arguments unchanged, to a JPush
 * plugin object, so JPush handles Huawei tokens and messages. Token, received and sent callbacks
 * log at error level before forwarding.
 */
package com.fenbelor.huaanyun.huawei;

import android.util.Log;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MyHWPushService extends HmsMessageService {

    /**
     * One plugin instance per service object receives every forwarded callback.
     */
    final PluginHuaweiPlatformsService service = new PluginHuaweiPlatformsService();
    private static String TAG = "返回数据";

    public MyHWPushService() {
    }

    @Override
    public void onNewToken(String token) {
        // The whole token goes to the device log before forwarding.
        Log.e(TAG, "onNewToken=>" + token);
        service.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e(TAG, "onMessageReceived");
        service.onMessageReceived(message);
    }

    @Override
    public void onMessageSent(String msgId) {
        Log.e(TAG, "onMessageSent");
        service.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        service.onSendError(msgId,e);
    }

    @Override
    public void onDeletedMessages() {
        service.onDeletedMessages();
    }
}
