/*
 * Shows toasts from any thread by posting the work to a main-looper Handler. The most recent toast
 * is kept in sToast so that clear can cancel it. All reads and writes of sToast happen inside
 * posted runnables on the main thread, and they run in the order they were posted.
 */
package com.fenbelor.mylibrary.ui.utillib;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenbelor.mylibrary.App;

/**
 * Toast 工具，任意线程可调用
 */
public class ToastUtils {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    // 最近一次的 Toast，clear 时取消
    private static Toast sToast;

    public static void show(final String msg) {
        // The message is captured at call time. The toast is made later on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new toast replaces the reference. The earlier one is not cancelled and may
                // still be on screen.
                sToast = Toast.makeText(App.INSTANCE, msg, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }

    public static void show(int resId) {
        // The resource is resolved right away on the calling thread, then passed on as text.
        show(App.INSTANCE.getString(resId));
    }

    /**
     * 指定时长（0 短，1 长）和位置显示
     */
    public static void show(final int resId, final int duration, final int gravity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so the duration value is passed
                // straight through.
                sToast = Toast.makeText(App.INSTANCE, resId, duration);
                // Sets the gravity with no x or y offset. On newer Android versions, text toasts
                // may ignore setGravity.
                sToast.setGravity(gravity, 0, 0);
                sToast.show();
            }
        });
    }

    /**
     * 取消正在显示的 Toast
     */
    public static void clear() {
        // Posted like show, so a clear called after show runs after that toast has been created.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                    sToast = null;
                }
            }
        });
    }
}
