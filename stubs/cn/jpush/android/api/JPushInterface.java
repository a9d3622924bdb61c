// Stand-in for JPush's API cn.jpush.android.api.JPushInterface (JPush SDK, not served by any registry).
// JPush keeps its settings and this device's registration id in its own storage; here that is the
// SharedPreferences "jpush". No JPush server can be reached, so init gives the device its registration
// id on the device, once, and the device keeps it from then on; before that the id is empty.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.service.PushService;

import java.util.UUID;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit().putBoolean("debug_mode", debugMode);
        if (sp.getString("registration_id", "").isEmpty()) {
            editor.putString("registration_id", UUID.randomUUID().toString().replace("-", "").substring(0, 19));
        }
        editor.apply();
        PushService.start(context);
    }

    /**
     * Only records a flag; in JPush this call turns off the SDK's own crash-log reporting.
     */
    public static void stopCrashHandler(Context context) {
        prefs(context).edit().putBoolean("crash_handler", false).apply();
    }

    /**
     * Only records a flag; in JPush this switches the SDK's location-based features on or off.
     */
    public static void setLbsEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("lbs_enable", enable).apply();
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
