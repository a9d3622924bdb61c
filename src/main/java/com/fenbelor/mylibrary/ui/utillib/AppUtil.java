package com.fenbelor.mylibrary.ui.utillib;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 应用工具
 */
public class AppUtil {
    /** 服务（完整类名）是否正在运行 */
    public static boolean isServiceAlive(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }
}
