// Stand-in for JCore's cn.jiguang.api.utils.JCollectionAuth (JPush's core, not served by any registry):
// the user's consent to data collection, kept with JPush's settings in the SharedPreferences "jpush".
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
        // Only records the consent, whereas JCore also starts or withholds its data collection by
        // it.
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("auth", auth).apply();
    }
}
