/*
 * Maps the NetUtils state code to Wi-Fi-connected and mobile-connected checks.
 */
package com.fenbelor.mylibrary.ui.utillib;

import com.fenbelor.mylibrary.App;

/**
 * 当前网络状态
 */
public class DeviceHelper {
    public static boolean isWifiConnected() {
        return NetUtils.getNetWorkState(App.INSTANCE) == 1;
    }

    public static boolean isMobileNetworkConnected() {
        return NetUtils.getNetWorkState(App.INSTANCE) == 0;
    }
}
