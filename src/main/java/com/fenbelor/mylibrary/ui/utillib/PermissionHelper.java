/*
 * Checks whether notifications are enabled for the app and opens the app's notification settings
 * page.
 */
package com.fenbelor.mylibrary.ui.utillib;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知栏权限
 */
public class PermissionHelper {
    public static boolean isNotificationPermission(Activity activity) {
        // Reflects the app-wide switch. A single channel can still be turned off while this
        // returns true.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * 打开本应用的系统通知设置页
     */
    public static void inputSystemNotificationPermissionPage(Activity activity) {
        // This action and the package extra come from the API 26 settings. On older systems,
        // startActivity may find no screen to handle the intent.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
