// Stand-in for JPush's push service (cn.jpush.android.service.PushService, JPush SDK, not served), which
// holds the connection to JPush's servers once JPushInterface.init has started it, and delivers each
// arriving message to the app as a broadcast to the app's declared receiver, sent with the app's
// permission <package>.permission.JPUSH_MESSAGE. No server here: a message arrives when a caller (the
// Huawei plugin, the example host's -Dpush) hands it to deliverMessage.
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

public class PushService {
    /** The application context once init has started the service; null before. */
    static Context sContext;

    public static void start(Context context) {
        // Only keeps the context: no connection is opened and no Android service is started,
        // unlike JPush's PushService.
        sContext = context.getApplicationContext();
    }

    public static void deliverMessage(Context context, String message) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(pkg);
        intent.addCategory(pkg);
        intent.putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent, pkg + ".permission.JPUSH_MESSAGE");
    }
}
