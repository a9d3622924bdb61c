/*
 * Gives the active network as an integer code taken from the legacy ConnectivityManager network
 * info.
 */
package com.fenbelor.mylibrary.ui.utillib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtils {

    /**
     * 当前网络：1 Wi-Fi，0 移动数据，-1 无网络
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service, no active network or a network that is not connected all give -1.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Other kinds of connected network, such as Ethernet or VPN, also give -1, the same as
        // offline.
        return -1;
    }
}
