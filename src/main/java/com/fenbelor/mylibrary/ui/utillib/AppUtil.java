/*
 * Launches the system installer for an APK file and checks whether a service is running. From
 * Android 7.0 on, the APK is shared through FileProvider, because file URIs are refused there.
 */
package com.fenbelor.mylibrary.ui.utillib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.taobao.weex.WXSDKInstance;

import java.io.File;

/**
 * 应用工具
 */
public class AppUtil {
    /**
     * 打开系统安装界面安装 apkPath 处的安装包；7.0 起经 FileProvider 给出文件
     */
    public static void installApk(String apkPath, WXSDKInstance instance) {
        Context context = instance.getContext();
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The context may not be an Activity. Starting an activity from such a context needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest with the package
            // name plus .fileprovider. The path must also fall inside that provider's configured
            // paths, or this throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Without this flag, the installer cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** 服务（完整类名）是否正在运行 */
    public static boolean isServiceAlive(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Every running service the system returns is checked. The name must match exactly, full
        // package included.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }
}
