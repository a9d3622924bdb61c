// Stand-in for JCore's API cn.jiguang.api.JCoreInterface (JPush's core, not served by any registry):
// the wake-up switch, kept with JPush's settings in the SharedPreferences "jpush".
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static void setWakeEnable(Context context, boolean enable) {
        // Only records the switch; JCore itself acts on it.
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("wake_enable", enable).apply();
    }
}
