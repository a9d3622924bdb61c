/*
 * Implements IWifiAutoCloseDelegate by logging the service start and each locate success or
 * failure, without changing Wi-Fi. isUseful limits it to devices that report the Wi-Fi system
 * feature.
 */
package com.fenbelor.mylibrary.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * wifi自动关闭的业务代理：只记录定位结果
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {

    @Override
    public void initOnServiceStarted(Context context) {
        Log.e("返回数据", "定位服务已启动");
    }

    @Override
    public boolean isUseful(Context context) {
        // 有 wifi 的设备才适用
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    @Override
    public void onLocateSuccess(Context context, boolean isWifiEnable, boolean isCloseable) {
        Log.e("返回数据", "定位成功，wifi开启：" + isWifiEnable + "，可关闭：" + isCloseable);
    }

    @Override
    public void onLocateFail(Context context, int resultCode, boolean isWifiEnable, boolean isResart) {
        // The result code and both flags only go to the log, so nothing here reacts to a failure
        // or a restart.
        Log.e("返回数据", "定位失败：" + resultCode + "，wifi开启：" + isWifiEnable + "，重启：" + isResart);
    }
}
