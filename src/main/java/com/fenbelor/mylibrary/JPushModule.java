/*
 * Connects JPush setup and messaging to Weex JS. setAgree and initJPush both grant JPush
 * collection consent and turn off wake-up and location features. Only initJPush then starts the
 * SDK, through the private overload. pushIdFunc reports the registration id, keepJPush hands a
 * callback to JPushReceiver, and setMessage broadcasts a string to the live Weex instances.
 */
package com.fenbelor.mylibrary;

import android.app.Application;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.fenbelor.mylibrary.service.JPushReceiver;
import com.fenbelor.mylibrary.ui.net.PrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JPushModule extends WXSDKEngine.DestroyableModule {

    @Override
    public void onActivityStart() {
        super.onActivityStart();

    }

    /**
     * Applies the same switches as initJPush but does not initialise the SDK. The reply's code is
     * pushSecret, the literal text, and pushSecret again. A missing pushSecret shows up as "null"
     * through string concatenation.
     */
    @JSMethod(uiThread = true)
    public void setAgree(JSONObject options, JSCallback callback) {

        if (options != null) {

            String key = options.getString("key");
            String pushSecret =options.getString("pushSecret");
            Log.e("返回数据","返回数据极光");
            JCollectionAuth.setAuth(App.INSTANCE,true);
            JCoreInterface.setWakeEnable(App.INSTANCE,false);
            JPushInterface.setLbsEnable(App.INSTANCE,false);
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", pushSecret+"返回数据极光="+pushSecret);
                Log.e("返回数据","返回数据极光");
                callback.invoke(jsonObject);
            }
        }

    }

    /**
     * 初始化JPush。
     */
    @JSMethod(uiThread = true)
    public void initJPush(JSONObject options, JSCallback callback) {
        if (options != null) {
            String key = options.getString("key");
            String pushSecret =options.getString("pushSecret");
            Log.e("返回数据","返回数据极光");
            JCollectionAuth.setAuth(App.INSTANCE,true);
            JCoreInterface.setWakeEnable(App.INSTANCE,false);
            JPushInterface.setLbsEnable(App.INSTANCE,false);
            // Runs after the three switches above, so they are set before the SDK starts.
            initJPush(App.INSTANCE);
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", pushSecret+"返回数据极光="+pushSecret);
                Log.e("返回数据","返回数据极光");
                callback.invoke(jsonObject);
            }


        }
    }
    @JSMethod(uiThread = true)
    public void pushIdFunc(JSONObject options, JSCallback callback) {
        if (options != null) {
            Log.e("返回数据","获取pushid");
            // Nothing is returned unless both options and callback are non-null. The id is read
            // from JPushInterface at call time.
            if (callback != null) {

                String registrationID =JPushInterface.getRegistrationID(App.INSTANCE);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",registrationID);
                Log.e("返回数据","激光id="+registrationID);
                callback.invoke(jsonObject);
            }


        }
    }

    @JSMethod(uiThread = true)
    public void keepJPush(JSONObject options, JSCallback myCallback) {
        try {

            // The key is written under the prefs key userid, the same key DownloadModule writes
            // accid to, so the last write wins. Null options throws inside the try and only a log
            // line results.
            String jPushId = options.getString("key");

            PrefUtils.write("sp_user", "userid", jPushId);

            JPushReceiver.myCallback = myCallback;

        } catch (Exception e) {
            Log.e("返回数据","数据保持失败");
        }
    }

    public void setMessage(String messageStr){
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("data", messageStr);
            //获取所有实例并进行事件分发
            List<WXSDKInstance> allInstances = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
            if (allInstances != null && allInstances.size() > 0) {
                for (WXSDKInstance instance : allInstances) {
                    instance.fireGlobalEventCallback("myEvent", param);
                    Log.e("返回数据","==============eeeeeeeeee");
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Turns debug logging off, initialises JPush with the application, and stops JPush's crash
     * handler.
     */
    private void initJPush(Application application) {

        //init JPush
        JPushInterface.setDebugMode(false);
        JPushInterface.init(application);
        JPushInterface.stopCrashHandler(application);

        Log.e("返回数据","返回数据激光推送完成");
    }
    @Override
    public void destroy() {

    }
}
