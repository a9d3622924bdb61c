// Stand-in for Huawei HMS Push's service base class com.huawei.hms.push.HmsMessageService (HMS Push SDK,
// not served). The app declares its subclass for HMS Core's action com.huawei.push.action.MESSAGING_EVENT;
// HMS Core calls these callbacks on it. Here they do nothing unless the subclass overrides them.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onDeletedMessages() {
    }
}
