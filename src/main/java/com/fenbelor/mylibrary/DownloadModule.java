/*
 * Runs an in-app APK update from JS through the system DownloadManager. checkVersion and
 * queryStateDown set the shared downLoadCallback and mDownloadId fields, and then a polling loop
 * starts. queryState reads the download row and posts a progress message 2 s later. The handler
 * sends that progress to JS and schedules the next queryState 5 s later, until the downloaded
 * bytes equal the total. On completion the APK is installed only if its package name and
 * signatures match the running app. openBrowser starts a download that is not polled.
 */
package com.fenbelor.mylibrary;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.fenbelor.mylibrary.ui.module.bean.CheckVersionResponseBean;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.net.download.DownloadUtils;
import com.fenbelor.mylibrary.ui.utillib.AppUtil;
import com.fenbelor.mylibrary.ui.utillib.DeviceHelper;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;

import java.util.Arrays;

public class DownloadModule extends WXModule {

    /**
     * Fetched lazily in queryState from App.INSTANCE and reused for every later query.
     */
    public DownloadManager mDownloadManager = null;

    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }
    /**
     * Each checkVersion or queryStateDown call replaces this callback. A poll already running
     * reads the field when its message arrives, so its progress goes to the latest caller.
     */
    public JSCallback downLoadCallback= null;
    @JSMethod(uiThread = true)
    public void checkVersion(JSONObject options, JSCallback callback) {
        // Stored before the options check, so a call with null options still replaces the callback
        // even though no download starts.
        downLoadCallback =callback;
        if (options != null) {
            String data = options.getString("data");
            String pushSecret = options.getString("pushSecret");
            String accid = options.getString("accid");
            String accesstoken = options.getString("accesstoken");
//存入sp
            PrefUtils.write("sp_user", "token", accesstoken);
            PrefUtils.write("sp_user", "userid", accid);
            CheckVersionResponseBean responseBean = JSON.parseObject(data, CheckVersionResponseBean.class);
            // Wi-Fi and mobile data take the same path: start the download, keep its id for
            // queryState, and run the first query 2 s later. With neither connected, only a toast
            // is shown and no polling starts.
            if (DeviceHelper.isWifiConnected()) {
                String downUrl = responseBean.getData().getUrl();

                mDownloadId = DownloadUtils.downloadFile(downUrl, App.INSTANCE);
                ToastUtils.show("正在更新，请耐心等待");
                downloadHandler.postDelayed(mQueryProgressRunnable, 2000);

            } else if (DeviceHelper.isMobileNetworkConnected()) {
                String downUrl = responseBean.getData().getUrl();
                mDownloadId=DownloadUtils.downloadFile(downUrl, App.INSTANCE);
                ToastUtils.show("正在更新，请耐心等待");
                downloadHandler.postDelayed(mQueryProgressRunnable, 2000);
            } else {
                ToastUtils.show("请检查网络");
            }
        }

    }

    @JSMethod(uiThread = false)
    public void queryStateDown(JSONObject options, JSCallback callback) {
        downLoadCallback = callback;
        // fastjson's getLongValue gives 0 when the key is absent. One query runs on a non-UI
        // thread, and it restarts the poll loop if the row has a known size.
        mDownloadId = options.getLongValue("mDownloadId");
        queryState();
    }


    public long mDownloadId = 0;
    private final QueryRunnable mQueryProgressRunnable = new QueryRunnable();
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // arg1 holds the bytes so far and arg2 the total. invokeAndKeepAlive lets the
                    // same JS callback fire on every poll. For example, 3000 of 10000 bytes sends
                    // {mDownload_so_far:3000, mDownload_all:10000} and queues another query in 5
                    // s; at 10000 of 10000 the chain ends.
                    JSONObject object = new JSONObject();
                    object.put("mDownload_so_far", msg.arg1);
                    object.put("mDownload_all", msg.arg2);
                    downLoadCallback.invokeAndKeepAlive(object);
                    if (msg.arg1 != msg.arg2) {
                        Log.e("返回数据", "我要继续查询下载通知");
                        downloadHandler.postDelayed(mQueryProgressRunnable, 5000);
                    }
                    break;
            }
        }
    };

    private class QueryRunnable implements Runnable {

        QueryRunnable() {
        }

        @Override
        public void run() {
            queryState();
        }
    }

    private void queryState() {
        //查询下载状态代码
        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) App.INSTANCE.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        // The query is filtered by mDownloadId. If no row comes back, the cursor is closed and
        // polling stops.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // When the total is not yet known, no message is posted and the query runs again
                // after 5 s, unless the download has failed.
                if (totalBytes > 0) {

                    Log.e("返回数据", "下载通知" + bytesSoFar + "          " + totalBytes);
                    downloadHandler.sendMessageDelayed(downloadHandler.obtainMessage(1, bytesSoFar, totalBytes), 2000);

                    // When the download is complete, installation is tried right away in this
                    // pass. The delayed message still reports the final, equal values to JS.
                    if (bytesSoFar == totalBytes) {
                        try {
                            //安装代码
                            // 获取下载文件的Uri
                            Uri downIdUri = mDownloadManager.getUriForDownloadedFile(mDownloadId);

                            //获取下载的apk的路径
                            String apkPath = getRealFilePath(App.INSTANCE, downIdUri);
                            Log.e("返回数据", "下载路径" + apkPath);
                            // An archive that fails the check only produces a log line. Any
                            // exception while resolving or installing shows a toast asking the
                            // user to install from the notification.
                            if (isSignedAsThisApp(App.INSTANCE, apkPath)) {
                                AppUtil.installApk(apkPath, mWXSDKInstance);
                            } else {
                                Log.e("返回数据", "安装包签名不一致");
                            }
                        } catch (Exception e) {
                            ToastUtils.show("请点击通知栏下载的安装包手动安装");
                        }
                    }
                } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED) {
                    downloadHandler.postDelayed(mQueryProgressRunnable, 5000);
                }
            } else {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

    }
    //校验安装包的包名和签名与当前应用一致
    private static boolean isSignedAsThisApp(Context context, String apkPath) {
        // Returns false for a null path, an archive the package manager cannot read, no
        // signatures, a different package name, or this app's own info not being found. Otherwise
        // Arrays.equals compares the signature arrays element by element, so count and order must
        // match too.
        if (apkPath == null) return false;
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    //根据Uri获取apk路径
    public static String getRealFilePath(final Context context, final Uri uri ) {
        // File Uris and Uris with no scheme give their path. Content Uris are queried for the
        // MediaStore DATA column through CursorLoader.loadInBackground, which runs on the calling
        // thread. Any other scheme, a missing row or a missing column gives null.
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = new CursorLoader(context,uri,new String[] { MediaStore.Images.Media.DATA },null,null,null).loadInBackground();
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    @JSMethod(uiThread = true)
    public void openBrowser(JSONObject options, JSCallback callback) {
        // Stores accid in prefs and starts a download from a fixed address. mDownloadId is not
        // updated and no poll is scheduled, so JS gets no progress and the callback is never
        // invoked.
        if (options != null) {
            String accid = options.getString("accid");
            PrefUtils.write("sp_user", "userid", accid);
//存入sp
                String downUrl ="http://203.0.113.10/download/app.apk";
                DownloadUtils.get().downloadFile(downUrl, App.INSTANCE);
                ToastUtils.show("正在更新，请耐心等待");
        }

    }

}
