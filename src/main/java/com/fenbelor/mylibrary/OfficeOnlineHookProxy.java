/*
 * A hook proxy whose onCreate does nothing; initSdk only writes a log line and ignores its
 * arguments.
 */
package com.fenbelor.mylibrary;

import android.app.Application;
import android.util.Log;

import io.dcloud.weex.AppHookProxy;

public class OfficeOnlineHookProxy implements AppHookProxy {


    @Override
    public void onCreate(Application application) {

    }

    public void initSdk(Application application, String appId, String appKey) {

        Log.e("返回数据", "返回数据+初始化完成");



    }

}
