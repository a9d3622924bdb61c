/*
 * Robolectric tests for DownloadModule's update download. checkVersion stores the account and
 * token, enqueues the APK with the system DownloadManager, then polls it on the main looper and
 * answers with bytes so far over the total. The tests stand in for the system by writing progress
 * into the shadow request and advancing the looper clock with idle(). On success, the archive's
 * package name and signature are compared with the installed package set up in setUp, and only a
 * match starts the install view intent through the FileProvider.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.net.download.DownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadModuleTest.SystemDownloads.class)
public class DownloadModuleTest {
    /** Robolectric 的下载记录只按 long 给字节数；系统的记录也能按 int 读（模块这样读） */
    @Implements(DownloadManager.class)
    public static class SystemDownloads extends ShadowDownloadManager {
        /**
         * Every column except status is read as a long and narrowed to int, which holds for the
         * 4194304-byte totals used here.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    /**
     * The installed package whose signature setUp fixes; completed archives report this same
     * package name.
     */
    private static final String PKG = "com.fenbelor.huaanyun";
    private final Replies replies = new Replies();
    private Activity page;
    private DownloadModule module;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        // Each test gets a fresh page with the module hosted on it, a Wi-Fi connection and the
        // installed signature.
        page = Replies.page();
        module = Replies.hosted(new DownloadModule(), page);
        downloads = shadowOf((DownloadManager) App.INSTANCE.getSystemService(Context.DOWNLOAD_SERVICE));
        network(ConnectivityManager.TYPE_WIFI);
        // A downloaded archive must match this installed signature to be installed.
        shadowOf(App.INSTANCE.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures =
                new Signature[]{new Signature("0a0b")};
    }

    private static void network(int type) {
        // A negative type clears the active network, which models having no connection.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) App.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private String reply(int i) {
        JSONObject reply = replies.reply(i);
        // Joins the progress fields as so-far/total, for example 1048576/4194304.
        return reply.get("mDownload_so_far") + "/" + reply.get("mDownload_all");
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs every task due within that span, such as the
        // module's progress polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void checkVersion() {
        // data is a JSON string whose inner data.url field is the APK address.
        module.checkVersion(JSONObject.parseObject("{\"data\":\"{\\\"data\\\":{\\\"url\\\":\\\"http://localhost/app/new.apk\\\"}}\","
                + "\"accid\":\"u1\",\"accesstoken\":\"t1\"}"), replies);
    }

    /** 像系统那样写下载进度；完成时下载记录的 _data 指向安装包，安装包的包名和签名由系统读出 */
    private File progress(long id, long soFar, String signature) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The total is 4194304 bytes. A null signature leaves the download running; any other
        // value marks it successful.
        request.setTotalSize(4194304);
        request.setBytesSoFar(soFar);
        File apk = new File(request.getDestination().getPath());
        if (signature != null) {
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The file must exist at the request's destination, and the downloads provider answers
            // the lookup of its path.
            apk.getParentFile().mkdirs();
            apk.createNewFile();
            ShadowContentResolver.registerProviderInternal("downloads", downloadsProvider(apk.getPath()));
            PackageInfo archive = new PackageInfo();
            archive.packageName = PKG;
            archive.signatures = new Signature[]{new Signature(signature)};
            // Tells the package manager what the archive holds, so the module's check sees the
            // signature given here.
            shadowOf(App.INSTANCE.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        }
        return apk;
    }

    /** 系统下载记录的 provider：给出下载文件的 _data */
    private static ContentProvider downloadsProvider(final String path) {
        return new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Returns one row holding only the path, which serves a single-column query such
                // as _data, whatever projection is asked for.
                MatrixCursor row = new MatrixCursor(projection);
                row.addRow(new Object[]{path});
                return row;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
    }

    @Test
    public void checkVersionDownloadsReportsProgressAndInstallsTheApkSignedAsThisApp() throws Exception {
        checkVersion();
        assertEquals("t1", PrefUtils.read("sp_user", "token", ""));
        assertEquals("u1", PrefUtils.read("sp_user", "userid", ""));
        assertEquals("http://localhost/app/new.apk", shadowOf(downloads.getRequest(module.mDownloadId)).getUri().toString());
        // A quarter done after 4 s: the module shows a toast and answers 1048576/4194304.
        progress(module.mDownloadId, 1048576, null);
        idle(4);
        assertEquals("正在更新，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertEquals("1048576/4194304", reply(0));

        File apk = progress(module.mDownloadId, 4194304, "0a0b");
        idle(7);
        // Once the download is complete, the same poll answers the full size.
        assertEquals("4194304/4194304", reply(1));
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the FileProvider's download path, not at the raw file.
        assertEquals("content://" + PKG + ".fileprovider/download/" + apk.getName(), install.getData().toString());
        // Ten more seconds bring no further reply, so polling has ended after completion.
        idle(10);
        assertEquals(2, replies.all.size());
    }

    @Test
    public void aSizeNotYetKnownAtTheFirstQueryIsQueriedAgain() throws Exception {
        checkVersion();
        // No size has been written yet, so nothing is answered within the first 4 s.
        idle(4);
        assertEquals(0, replies.all.size());
        progress(module.mDownloadId, 1048576, null);
        // Once progress has been written, a later poll reports it.
        idle(7);
        assertEquals("1048576/4194304", reply(0));
    }

    @Test
    public void anApkSignedOtherwiseIsNotInstalled() throws Exception {
        checkVersion();
        // With a different signature, completion is still answered once, but no install starts.
        progress(module.mDownloadId, 4194304, "0c0d");
        idle(4);
        assertEquals(1, replies.all.size());
        assertNull(shadowOf(page).getNextStartedActivity());
        // 文档阅读器的内核下载线程也会写这个标签，所以查找而不取最后一条
        assertTrue(ShadowLog.getLogsForTag("返回数据").stream().anyMatch(log -> "安装包签名不一致".equals(log.msg)));
    }

    @Test
    public void mobileDataAlsoDownloadsAndNoNetworkOnlyToasts() {
        network(ConnectivityManager.TYPE_MOBILE);
        checkVersion();
        // Mobile data enqueues the download just as Wi-Fi does.
        assertEquals(1, downloads.getRequestCount());

        network(-1);
        // With no network no request is added; only a toast appears, and no replies follow.
        checkVersion();
        idle(10);
        assertEquals(1, downloads.getRequestCount());
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(0, replies.all.size());
    }

    @Test
    public void queryStateDownReportsThatDownloadToTheGivenCallback() throws Exception {
        // 先前的一次下载在前，要查的这次的 id 不是字段的初值
        DownloadUtils.downloadFile("http://localhost/app/old.apk", App.INSTANCE);
        // downloadFile returns the new download's id, which the test then passes to
        // queryStateDown.
        long id = DownloadUtils.downloadFile("http://localhost/app/new.apk", App.INSTANCE);
        progress(id, 2097152, null);
        module.queryStateDown(JSONObject.parseObject("{\"mDownloadId\":" + id + "}"), replies);
        // queryStateDown adopts the given id as mDownloadId and reports that download after 2 s.
        assertEquals(id, module.mDownloadId);
        idle(2);
        assertEquals("2097152/4194304", reply(0));
    }

    @Test
    public void openBrowserEnqueuesTheFixedAddressWithoutPolling() {
        // openBrowser stores accid as userid and enqueues a single download at a fixed address.
        module.openBrowser(JSONObject.parseObject("{\"accid\":\"u2\"}"), replies);
        idle(10);
        assertEquals("u2", PrefUtils.read("sp_user", "userid", ""));
        Cursor recorded = ((DownloadManager) App.INSTANCE.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertEquals(1, recorded.getCount());
        recorded.moveToFirst();
        assertEquals("http://203.0.113.10/download/app.apk", recorded.getString(recorded.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("正在更新，请耐心等待", ShadowToast.getTextOfLatestToast());
    }
}
