package com.fenbelor.mylibrary.ui.utillib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenbelor.mylibrary.App;

/**
 * 当前网络状态
 */
public class DeviceHelper {
    public static boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileNetworkConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    //当前连着的网络是否为该类型
    private static boolean isConnected(int type) {
        ConnectivityManager cm = (ConnectivityManager) App.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
