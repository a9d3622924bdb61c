/*
 * Drives PermissionModule, PushInfoModule, TestModule, ScanCodeWXModule and YSModule as the host
 * does, and checks two things: the replies collected in one shared Replies callback, and the
 * effects on shadowed system services (dialogs, started Intents, notification channels,
 * preferences and folders). Every module in a test is attached to the same Activity, built fresh
 * in setUp. The NotificationManager and PowerManager shadows are switched between calls, so one
 * test covers both branches of a module method. Reply counts therefore accumulate across those
 * calls within a test.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenbelor.huaanyun.wxapi.WXEntryActivity;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.mylibrary.ui.TestActivity;
import com.fenbelor.mylibrary.ui.webviewActivity;
import com.fenbelor.ymlibrary.R;
import com.taobao.weex.common.WXModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The small modules' jobs, each called as the uni-app host calls it: the module on an
 * Activity-backed WXSDKInstance, JSON options and a JSCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class HostModulesTest {
    /**
     * The Activity every module in a test is hosted on; started Intents and dialogs are read back
     * from its shadow.
     */
    private Activity page;
    /**
     * Passed as the callback to every call in a test, so replies.all grows across calls and the
     * counts asserted below include earlier calls.
     */
    private final Replies replies = new Replies();

    @Before
    public void setUp() {
        // ShadowMediaPlayer only prepares data sources it has MediaInfo for; the 500 is the
        // duration in milliseconds and 0 the preparation delay.
        page = Replies.page();
        // The device's default notification sound, as a phone has one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Attaches the module to the page the way the host does and returns it with its own type, so
     * module-specific methods can be called on the result.
     */
    private <T extends WXModule> T module(T module) {
        return Replies.hosted(module, page);
    }

    /**
     * Notifications off shows the prompt dialog, whose positive button opens the app's
     * notification settings; notifications on shows nothing. A reply is sent in both cases, so
     * exactly two exist at the end.
     */
    @Test
    public void notificationPermissionDialogOpensSettingsAndRepliesEitherWay() {
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        module(new PermissionModule()).requestNotificationPermission(new JSONObject(), replies);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.prompt),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The click must start ACTION_APP_NOTIFICATION_SETTINGS with this package in
        // EXTRA_APP_PACKAGE, as the next two asserts check.
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(page.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The code is this fixed text, not the permission state.
        assertEquals("返回数据=", replies.last().getString("code"));

        // With notifications on there is no dialog, and the same reply.
        shadowOf(nm).setNotificationsEnabled(true);
        // Without clearing, getLatestDialog would still return the dialog from the first call and
        // the null check could not pass.
        ShadowDialog.reset();
        module(new PermissionModule()).requestNotificationPermission(new JSONObject(), replies);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, replies.all.size());
    }

    /**
     * code is compared as a boxed Boolean, so a reply carrying the string "false" would fail these
     * asserts.
     */
    @Test
    public void isotificationPermissionRepliesTheRealState() {
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        module(new PermissionModule()).isotificationPermission(new JSONObject(), replies);
        assertEquals(false, replies.last().get("code"));
        shadowOf(nm).setNotificationsEnabled(true);
        module(new PermissionModule()).isotificationPermission(new JSONObject(), replies);
        assertEquals(true, replies.last().get("code"));
    }

    /**
     * Both flags start true and are read back with default true. The asserts pass only if
     * clearPrefUtils stores false; removing the keys would return the default true.
     */
    @Test
    public void clearPrefUtilsResetsBothVideoFlags() {
        App.INSTANCE.getSharedPreferences("sp_user", Context.MODE_PRIVATE).edit()
                .putBoolean("videoPermission", true).putBoolean("videoPermissionFirst", true).commit();
        module(new PermissionModule()).clearPrefUtils(new JSONObject(), replies);
        assertFalse(App.INSTANCE.getSharedPreferences("sp_user", Context.MODE_PRIVATE).getBoolean("videoPermission", true));
        assertFalse(App.INSTANCE.getSharedPreferences("sp_user", Context.MODE_PRIVATE).getBoolean("videoPermissionFirst", true));
        assertEquals(1, replies.all.size());
    }

    /**
     * First call: the shadow PowerManager does not yet exempt the package, so a request Intent
     * with data package:<name> is started. Once exempt, nothing is started, but a reply is still
     * sent, giving two in total.
     */
    @Test
    public void batteryExemptionIsAskedOnlyWhenNotExempt() {
        module(new PermissionModule()).requestIgnoreBatteryOptimizationsPermission(new JSONObject(), replies);
        Intent request = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + page.getPackageName(), request.getDataString());
        assertEquals(1, replies.all.size());

        PowerManager pm = (PowerManager) page.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(page.getPackageName(), true);
        module(new PermissionModule()).requestIgnoreBatteryOptimizationsPermission(new JSONObject(), replies);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(2, replies.all.size());
    }

    @Test
    public void setPriorityCreatesTheOrderChannelWithItsSound() throws Exception {
        // Called on a bare module that was never hosted, so channel creation cannot depend on a
        // WXSDKInstance; the channel is then read back by its id.
        new PermissionModule().setPriority();
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = nm.getNotificationChannel("channel_id_order");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("android.resource://" + page.getPackageName() + "/raw/ivmsacalarm0", channel.getSound().toString());
        // openRawResource succeeds only if the raw resource behind the sound URI exists in the
        // package.
        assertNotNull(page.getResources().openRawResource(R.raw.ivmsacalarm0));
    }

    /**
     * Three channels are created, but only two entries come back; the channel with id "other" is
     * not among them. The empty-named JPush channel is reported as 普通(在线推送), and the named channel
     * as its name plus (离线推送). Its null sound shows as 无 and its vibration as 开启.
     */
    @Test
    public void getPushInfoListsTheChannelsAsJson() {
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("JPush_3_7", "", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationChannel named = new NotificationChannel("com.x", "工单提醒", NotificationManager.IMPORTANCE_HIGH);
        named.enableVibration(true);
        named.setSound(null, null);
        nm.createNotificationChannel(named);
        nm.createNotificationChannel(new NotificationChannel("other", "消息推送", NotificationManager.IMPORTANCE_LOW));

        module(new PushInfoModule()).getPushInfo(new JSONObject(), replies);
        JSONObject reply = replies.last();
        assertTrue(reply.containsKey("maxVolume") && reply.containsKey("currentVolume"));
        assertEquals("响铃", reply.getString("phoneModel"));
        List<JSONObject> channels = JSON.parseArray(reply.getString("notifyData"), JSONObject.class);
        assertEquals(2, channels.size());
        // The order of the two entries is not fixed, so each is picked by whether its type starts
        // with 普通.
        JSONObject jpush = channels.get(0).getString("type").startsWith("普通") ? channels.get(0) : channels.get(1);
        JSONObject order = jpush == channels.get(0) ? channels.get(1) : channels.get(0);
        assertEquals("普通(在线推送)", jpush.getString("type"));
        assertEquals("工单提醒(离线推送)", order.getString("type"));
        assertEquals("开启", order.getString("vibration"));
        assertEquals("无", order.getString("name"));
    }

    /**
     * initYMSDK runs once with no channels and once with three; neither call may throw, and
     * neither replies.
     */
    @Test
    public void initYMSDKRunsWithoutReplying() {
        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        module(new TestModule()).initYMSDK(new JSONObject(), replies); // 还没有通知通道也不抛出
        for (int i = 0; i < 3; i++) {
            nm.createNotificationChannel(new NotificationChannel("c" + i, "c" + i, NotificationManager.IMPORTANCE_DEFAULT));
        }
        module(new TestModule()).initYMSDK(new JSONObject(), replies);
        assertTrue(replies.all.isEmpty());
    }

    /**
     * Content abc gets an empty JSON object back. A second call with null options adds no reply,
     * so the total stays at one.
     */
    @Test
    public void scanCodeMakeRepliesAnEmptyObject() {
        JSONObject options = new JSONObject();
        options.put("content", "abc");
        ScanCodeWXModule module = module(new ScanCodeWXModule());
        module.scanCodeMake(options, replies);
        assertEquals("{}", JSON.toJSONString(replies.last()));
        module.scanCodeMake(null, replies);
        assertEquals(1, replies.all.size());
    }

    @Test
    public void appStartCreatesTheAppFolders() {
        for (String dir : new String[]{Constants.SdDirName, Constants.picDir, Constants.headimgDir,
                Constants.photoDir, Constants.videoDir, Constants.downloadDir}) {
            assertTrue(dir, new File(FileUtils.getExternalPath() + dir).isDirectory());
        }
    }

    @Test
    public void webviewActivityLoadsItsAddress() {
        // Only the URL prefix is checked.
        webviewActivity activity = Robolectric.buildActivity(webviewActivity.class).setup().get();
        WebView webview = activity.findViewById(R.id.webview);
        assertTrue(shadowOf(webview).getLastLoadedUrl().startsWith("https://qr.alipay.com/"));
    }

    @Test
    public void wxEntryActivityIsDeclaredExportedAndStarts() throws Exception {
        Intent intent = new Intent().setClassName(page, WXEntryActivity.class.getName());
        // exported is read through the PackageManager from the manifest. The looper is idled after
        // setup so work the activity posts runs inside the test.
        assertTrue(page.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        assertNotNull(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openYS2OpensTheTestScreen() {
        // openYS2 takes no arguments. Its started Intent is replayed to build TestActivity and
        // confirm the layout contains both fields.
        module(new YSModule()).openYS2();
        Intent intent = shadowOf(page).getNextStartedActivity();
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertNotNull(screen.findViewById(R.id.editTextTextPersonName));
        assertNotNull(screen.findViewById(R.id.userName));
    }
}
