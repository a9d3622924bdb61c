/*
 * Checks whether an Activity is gone and reads the status bar height from system resources.
 */
package com.fenbelor.mylibrary.ui.utillib;

import android.app.Activity;
import android.content.Context;

/**
 * 页面和视图工具
 */
public class ViewUtils {

    /**
     * 页面已销毁（或为空）
     */
    public static boolean isDestroyed(Activity activity) {
        // A null activity also counts as destroyed, so callers can use one check for both.
        return activity == null || activity.isDestroyed();
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system has no status_bar_height dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
