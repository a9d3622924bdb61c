/*
 * On application creation, ensures six directories exist under FileUtils.getExternalPath(), one
 * for each Constants directory entry. Each path is built by plain string concatenation of that
 * root and the entry. initSdk has an empty body and is not called from onCreate.
 */
package com.fenbelor.mylibrary;

import android.app.Application;
import android.util.Log;

import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;

import io.dcloud.weex.AppHookProxy;

/**
 * Apphook代理类
 * */
public class YMModuleHookProxy implements AppHookProxy {
    // Application 启动时触发
    @Override
    public void onCreate(Application application) {
        // Logs at error level so the startup hook shows up in the log regardless of the verbosity
        // filter.
        Log.e("返回数据","返回数据"+"Application");
        //初始化创建文件夹
        FileUtils.createDirs(FileUtils.getExternalPath() + Constants.SdDirName);
        FileUtils.createDirs(FileUtils.getExternalPath() + Constants.picDir);
        FileUtils.createDirs(FileUtils.getExternalPath() + Constants.headimgDir);
        FileUtils.createDirs(FileUtils.getExternalPath() + Constants.photoDir);
        FileUtils.createDirs(FileUtils.getExternalPath() + Constants.videoDir);
        FileUtils.createDirs(FileUtils.getExternalPath() + Constants.downloadDir);
    }

    public void initSdk(Application application, String appId, String appKey) {

    }
}
