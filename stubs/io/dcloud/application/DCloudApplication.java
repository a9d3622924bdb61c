// Stand-in for the uni-app (DCloud) host's Application. As the runtime does, at start it reads
// the plug-in registry assets/dcloud_uniplugins.json and runs each "hooksClass" it names.
package io.dcloud.application;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.weex.AppHookProxy;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Here start runs only the plug-in hooks, each made by its no-argument constructor and cast to
 * AppHookProxy; one try wraps the loop, so the first failure is logged and later hooks are
 * skipped.
 */
public class DCloudApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            JSONArray plugins = plugins(this);
            for (int i = 0; i < plugins.size(); i++) {
                String hooks = plugins.getJSONObject(i).getString("hooksClass");
                if (hooks != null && !hooks.isEmpty()) {
                    ((AppHookProxy) Class.forName(hooks).newInstance()).onCreate(this);
                }
            }
        } catch (Exception e) {
            Log.e("DCloudApplication", "plug-in hooks not run", e);
        }
    }

    /** The module class registered under a name in assets/dcloud_uniplugins.json. */
    public static String moduleClass(Application app, String name) throws Exception {
        JSONArray plugins = plugins(app);
        for (int i = 0; i < plugins.size(); i++) {
            JSONArray modules = plugins.getJSONObject(i).getJSONArray("plugins");
            for (int j = 0; modules != null && j < modules.size(); j++) {
                JSONObject module = modules.getJSONObject(j);
                if (name.equals(module.getString("name"))) {
                    return module.getString("class");
                }
            }
        }
        return null;
    }

    private static JSONArray plugins(Application app) throws Exception {
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return JSON.parseObject(text).getJSONArray("nativePlugins");
        }
    }
}
