// Stand-in for JPush's Huawei channel plugin cn.jpush.android.service.PluginHuaweiPlatformsService
// (JPush's Huawei plugin, not served). The app's HMS messaging service hands it every HMS callback. It
// works inside JPush, so only once JPush is initialised: it keeps the HMS token with JPush's settings
// (SharedPreferences "jpush", huawei_token) and delivers a received message's data to the app as JPush
// delivers a message; the other callbacks are only logged. Before init an event is logged and dropped.
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.push.RemoteMessage;

public class PluginHuaweiPlatformsService {
    private static final String TAG = "PluginHuawei";

    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken " + token);
        if (running()) {
            // The token is only stored here; JPush's plugin also reports it to JPush's server so
            // that pushes can go through the Huawei channel.
            PushService.sContext.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                    .putString("huawei_token", token).apply();
        }
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "onMessageReceived " + message.getData());
        if (running()) {
            PushService.deliverMessage(PushService.sContext, message.getData());
        }
    }

    public void onMessageSent(String msgId) {
        Log.i(TAG, "onMessageSent " + msgId);
    }

    public void onSendError(String msgId, Exception exception) {
        Log.i(TAG, "onSendError " + msgId + " " + exception);
    }

    public void onDeletedMessages() {
        Log.i(TAG, "onDeletedMessages");
    }

    private static boolean running() {
        if (PushService.sContext == null) {
            Log.w(TAG, "JPush not initialised: event dropped");
        }
        return PushService.sContext != null;
    }
}
