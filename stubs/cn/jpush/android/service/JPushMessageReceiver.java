// Stand-in for JPush's receiver base class cn.jpush.android.service.JPushMessageReceiver (JPush SDK,
// not served). The app declares its subclass in the manifest for the action RECEIVE_MESSAGE (category:
// the app's package); the push service delivers each message there as a broadcast, and this base turns
// that broadcast into the subclass's onMessage.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;

public class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages reach a callback here; JPush's receiver also dispatches
        // registration and notification events to their own methods.
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            CustomMessage customMessage = new CustomMessage();
            customMessage.message = intent.getStringExtra(EXTRA_MESSAGE);
            onMessage(context, customMessage);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
