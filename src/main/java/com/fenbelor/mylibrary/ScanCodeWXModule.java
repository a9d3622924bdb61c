/*
 * Weex module for code scanning. scanCode has an empty body; scanCodeMake logs the content value
 * from params and replies with an empty JSON object, sending no reply when params is null.
 */
package com.fenbelor.mylibrary;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 * As a DestroyableModule it must implement destroy, which has nothing to release here.
 */
public class ScanCodeWXModule extends WXSDKEngine.DestroyableModule {
    @Override
    public void destroy() {

    }   //必须覆盖的方法

    @JSMethod(uiThread = true)
    public void scanCode(JSCallback callback) {

    }
    @JSMethod(uiThread = false)
    public void scanCodeMake(JSONObject params, JSCallback callback) {
        if (params!=null){
            Log.e("返回数据","返回数据"+params.getString("content"));
            JSONObject object = new JSONObject();
            if(callback != null) {
                callback.invoke(object);
            }
        }
    }

}
