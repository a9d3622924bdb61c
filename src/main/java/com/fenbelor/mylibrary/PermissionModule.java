/*
 * Gives JS access to notification and battery-optimisation settings and to two stored flags. Every
 * JS method does nothing when options is null. The request methods answer the callback with a
 * fixed code at once, without waiting for the user's choice. Several methods cast the instance's
 * context to Activity, so they need an Activity context. setPriority builds the high-importance
 * channel for work-order alerts.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.utillib.PermissionHelper;
import com.fenbelor.mylibrary.ui.view.CustomDialog;
import com.fenbelor.ymlibrary.R;

public class PermissionModule extends WXModule {
    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }


    @JSMethod(uiThread = true)
    public void requestNotificationPermission(JSONObject options, JSCallback callback) {
        if (options != null) {
            // The dialog shows only when permission is missing. Allowing opens the system
            // notification settings page, and prohibiting just closes it. show() does not block,
            // so the callback below fires before the user chooses.
            if (!PermissionHelper.isNotificationPermission((Activity)mWXSDKInstance.getContext())) {
                new CustomDialog.Builder((Activity)mWXSDKInstance.getContext())
                        .setTitle(R.string.prompt)
                        .setMessage("警视云需要使用通知栏权限，是否允许？")
                        .setPositiveButton(R.string.always_allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PermissionHelper.inputSystemNotificationPermissionPage((Activity)mWXSDKInstance.getContext());
                            }
                        })
                        .setNegativeButton(R.string.prohibit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "返回数据=");
                callback.invoke(jsonObject);
            }


        }
    }



    @JSMethod(uiThread = true)
    public void clearPrefUtils(JSONObject options, JSCallback callback) {
        if (options != null) {
            // Resets both video permission flags to false in the sp_user prefs; no other key is
            // touched.
            PrefUtils.write("sp_user", "videoPermission", false);
            PrefUtils.write("sp_user", "videoPermissionFirst", false);
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "返回数据=");
                callback.invoke(jsonObject);
            }


        }
    }


    @JSMethod(uiThread = true)
    public void isotificationPermission(JSONObject options, JSCallback callback) {
        if (options != null) {

            if (callback != null) {
                // Runs only when a callback is given. code holds true or false from
                // PermissionHelper.
                boolean isNotificationPermission =PermissionHelper.isNotificationPermission((Activity)mWXSDKInstance.getContext());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", isNotificationPermission);
                callback.invoke(jsonObject);
            }


        }
    }

    @JSMethod(uiThread = true)
    public void requestIgnoreBatteryOptimizationsPermission(JSONObject options, JSCallback callback) {
        if (options != null) {

            // The system request screen opens only when the app is not already exempt, so later
            // calls after exemption show nothing.
            if (!isIgnoringBatteryOptimizations()) {
                requestIgnoreBatteryOptimizations();
            }

            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "返回数据=");
                callback.invoke(jsonObject);
            }


        }
    }


    public boolean isIgnoringBatteryOptimizations() {
        // Defaults to false when no PowerManager is available, which leads
        // requestIgnoreBatteryOptimizationsPermission to open the request screen.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) App.INSTANCE.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(App.INSTANCE.getPackageName());
        }
        return isIgnoring;
    }
    public void requestIgnoreBatteryOptimizations() {
        // The package: Uri names this app so the system dialog asks about it. Starting the dialog
        // needs the instance context to be an Activity.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + App.INSTANCE.getPackageName()));
        ((Activity) mWXSDKInstance.getContext()).startActivity(intent);
    }



        /**
         * 设置notification的消息优先级
         */
        public void setPriority() {
            // NotificationChannel needs Android 8.0 or later. Once a channel with this id exists,
            // Android keeps its sound, vibration and light settings, and a later call only updates
            // the name and description.
            NotificationManager mNotificationManager = (NotificationManager) App.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE);
            //通知渠道的id
            String id = "channel_id_order";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "工单提醒";
            int importance = NotificationManager.IMPORTANCE_HIGH;//重要级：警报声、横幅、消息列表都有，可抬头通知，此优先级应用于重要的通信，例如短信或即时消息。
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // The sound Uri is built from this app's package name, so the raw file must ship
            // inside this app.
            Uri uri = Uri.parse("android.resource://" + App.INSTANCE.getPackageName() + "/raw/ivmsacalarm0");//raw目录下的ivmsacalarm0文件

            mChannel.setSound(uri, null);//设置声音

            // The pattern alternates off and on in milliseconds, starting with off. That gives a 0
            // ms wait, then six 40 ms pulses separated by 20 ms gaps, about 340 ms in all.
            mChannel.setVibrationPattern(new long[]{0, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40});//震动序列，振动时间，禁用时间

            mChannel.enableLights(true);//闪光灯

            mChannel.setLightColor(Color.RED);//闪光灯颜色，需要设备支持

            mChannel.setDescription("工单提醒、消息提醒等通知");//通知渠道的描述，显示在应用程序的通知设置中

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


            mNotificationManager.createNotificationChannel(mChannel);
        }

}
