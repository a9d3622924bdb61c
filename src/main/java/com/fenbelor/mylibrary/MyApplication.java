/*
 * An Application class that sets itself as App.INSTANCE before the parent onCreate runs, so code
 * started during DCloud's own setup can already reach it. It also holds a location callback and a
 * work-space list.
 */
package com.fenbelor.mylibrary;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.bridge.JSCallback;
import com.fenbelor.mylibrary.ui.module.bean.location.WorkSpaceBean;

import io.dcloud.application.DCloudApplication;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends DCloudApplication {

    private static final String TAG = "返回数据";
    public   JSCallback myLocationCallback;
    public List<WorkSpaceBean> WorkSpaceBeans=new ArrayList<WorkSpaceBean>();
    @Override
    public void onCreate() {
        App.INSTANCE = this;
        super.onCreate();



        Log.e(TAG, "MyApplication11开始执行了");


    }

    public void initSdk(Application app) {
    }
}
