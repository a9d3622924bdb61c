/*
 * Downloads an installer package through the system DownloadManager. The file goes into the app's
 * external files directory under the download folder, and the notification stays until the
 * download finishes.
 */
package com.fenbelor.mylibrary.ui.net.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.ymlibrary.R;

/**
 * 用系统 DownloadManager 下载安装包
 */
public class DownloadUtils {
    /**
     * The instance holds no state. downloadFile is static and does not need it.
     */
    private static final DownloadUtils INSTANCE = new DownloadUtils();

    public static DownloadUtils get() {
        return INSTANCE;
    }

    /**
     * 下载到应用外部存储的 ymlibrary/download/ 下，通知栏显示进度，返回下载 id
     */
    public static long downloadFile(String url, Context context) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(context.getString(R.string.app_name));
        request.setDescription("正在下载新版本");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is the last segment of the URL path. Two URLs ending in the same name give
        // the same target file.
        request.setDestinationInExternalFilesDir(context, Constants.downloadDir, uri.getLastPathSegment());
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is the one DownloadManager uses later to report completion or to look up
        // the file.
        return downloadManager.enqueue(request);
    }
}
