/*
 * Lets JS prepare the X5 web kernel and open files in a native viewer. initOffice starts X5 setup,
 * downloads the kernel when it is not ready, retries after each failed download, and answers JS at
 * once without waiting. openYS passes a file path, watermark text and file type to
 * FileDisplayActivity.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.fenbelor.mylibrary.ui.FileDisplayActivity;

public class OfficeOnline extends WXModule {
    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }


    @JSMethod(uiThread = true)
    public void initOffice(JSONObject options, JSCallback callback) {
        // Allows the kernel download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        //x5內核初始化接口
        QbSdk.initX5Environment(App.INSTANCE, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("返回数据", " onViewInitFinished is " + isX5Core);

                // false means X5 did not load and the system WebView is used instead, so a kernel
                // download is started.
                if (!isX5Core) {
                    Log.d("返回数据", " 开始下载");
                    //下载内核
                    TbsDownloader.startDownload(App.INSTANCE);

                }

            }

            @Override
            public void onCoreInitFinished() {

            }
        });

        //x5内核下载结果监听
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int errCode) {
                Log.d("返回数据", " onDownloadFinish is " + errCode);
                // Any code other than DOWNLOAD_SUCCESS resets the kernel state and starts a fresh
                // download, so each failure leads to another attempt.
                if (errCode != TbsListener.ErrorCode.DOWNLOAD_SUCCESS) {
                    //重置内核,进行重新下载
                    QbSdk.reset(App.INSTANCE);
                    //下载x5内核
                    TbsDownloader.startDownload(App.INSTANCE);
                }

            }

            @Override
            public void onInstallFinish(int errCode) {
                Log.d("返回数据", " onInstallFinish is " + errCode);
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.d("返回数据", " onDownloadProgress is " + progress);
            }
        });
        // The reply goes out while X5 setup is still running, so it does not mean the kernel is
        // ready.
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "initOffice");
            callback.invoke(jsonObject);
        }
        Log.e("返回数据", "OfficeOnlineHookProxy");
    }


    @JSMethod(uiThread = true)
    public void openYS(JSONObject options, JSCallback callback) {
        if (options != null) {
            String path = options.getString("path");
            // The watermark text is read from the key "warter". The viewer opens only for an
            // Activity context, but the callback returns the path either way.
            String watermark = options.getString("warter");
            String fileType = options.getString("fileType");
            if (mWXSDKInstance != null) {
                if (mWXSDKInstance.getContext() instanceof Activity) {
                    FileDisplayActivity.show(mWXSDKInstance.getContext(),path,watermark,fileType);

                }
            }
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", path);
                Log.e("返回数据", "打开原生界面");
                callback.invoke(jsonObject);
            }
        }
    }
}
