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

    public static void show(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.INSTANCE, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int resId) {
        show(App.INSTANCE.getString(resId));
    }
}
