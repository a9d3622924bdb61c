package com.fenbelor.huaanyun.huawei;

import android.util.Log;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MyHWPushService extends HmsMessageService {

    /**
     * Each HMS callback below hands its arguments to this one plugin instance, so JPush receives
     * tokens, messages and send results; a callback that skips forwarding hides that event from
     * JPush.
     */
    final PluginHuaweiPlatformsService service = new PluginHuaweiPlatformsService();
    private static String TAG = "返回数据";

    public MyHWPushService() {
    }

    @Override
    public void onNewToken(String s) {
        Log.e(TAG, "onNewToken=>" + s);
        service.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e(TAG, "onMessageReceived");
        service.onMessageReceived(message);
    }

    @Override
    public void onMessageSent(String s) {
        Log.e(TAG, "onMessageSent");
        service.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        service.onSendError(s,e);
    }

    @Override
    public void onDeletedMessages() {
        service.onDeletedMessages();
    }
}
