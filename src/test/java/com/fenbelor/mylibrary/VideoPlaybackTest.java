/*
 * Exercises the playback side of the video screen against a local EZOpenApiServer whose address
 * goes into the ezviz.api property. Each test opens the screen the way a page does:
 * setAccessToken, then openYS or openYSHistory called by reflection with a shared Replies, and the
 * Intent the module starts is built into the screen. Helpers then drive the screen as a user
 * would, with clicks followed by a main-looper idle and with drags and pinches on the time axis
 * made from synthesised MotionEvents. Other helpers search dialog and popup view trees for a view
 * by class or by text. AsyncTask work runs inline, so recording searches are done by the time the
 * looper is idled.
 */
package com.fenbelor.mylibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenbelor.mylibrary.ui.VideoPlayActivity;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.DataManager;
import com.fenbelor.mylibrary.ui.view.TimeAxisView;
import com.fenbelor.mylibrary.ui.view.pickerview.TimePickerView;
import com.fenbelor.ymlibrary.R;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.bridge.JSCallback;
import com.videogo.openapi.EZOpenApiServer;
import com.videogo.openapi.EZOpenSDK;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 视频页的回放、告警回放、云存储、对讲和验证码，页面由 YSModule 建的 Intent 打开。 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest extends VideoScreens {
    /**
     * Shared by every open call within a test, so replies from all the screens opened in one test
     * accumulate in order.
     */
    private final Replies replies = new Replies();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        setUp("playback-devices.json");
        // Port 0 lets the system pick a free port, and the actual port is read back for the
        // property.
        server = EZOpenApiServer.start(0);
        System.setProperty("ezviz.api", "http://localhost:" + server.getAddress().getPort() + "/");
        // 录像检索（AsyncTask）在调用处直接跑完，结果照常回主线程
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Stopping the server with no delay and clearing the property keep one test's server from
        // reaching the next test.
        server.stop(0);
        System.clearProperty("ezviz.api");
    }

    /** 页面先 setAccessToken，再 openYS / openYSHistory；页面由它启动的 Intent 打开，等设备查完。 */
    private VideoPlayActivity open(String method, String platid, String storagePermission) throws Exception {
        JSONObject options = options(platid, "通道1", Constants.RightsList.TALK, "1,0,0,1,1,30", storagePermission, "1");
        options.put("accesstoken", "at.u1");
        options.put("alarmtime", "2026-12-14 08:10:00");
        // setAccessToken runs first with a null callback, then the named method is called through
        // reflection, which lets one helper serve both openYS and openYSHistory; an unknown name
        // surfaces as NoSuchMethodException.
        YSModule module = module();
        module.setAccessToken(options, null);
        YSModule.class.getMethod(method, JSONObject.class, JSCallback.class).invoke(module, options, replies);
        VideoPlayActivity screen = started();
        // The device name is filled in once the device lookup has finished, so a non-empty name
        // marks the screen as ready.
        waitFor(() -> text(screen, R.id.tv_device_name).length() > 0);
        return screen;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling after each click runs what the click posted to the main thread before the test
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean playingBack(VideoPlayActivity screen) {
        // The pause button's tag is "0" while playback runs.
        return "0".equals(screen.findViewById(R.id.iv_replay_pause).getTag());
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // A local calendar day shifted by offset days, in the same format the date label shows.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** 拖动时间轴，让中线停在当天的 seconds 秒；松手即从那里回放 */
    private static void seek(TimeAxisView axis, int seconds) {
        // The axis is drawn once onto a bitmap of its own size before its current time is read.
        axis.draw(new Canvas(Bitmap.createBitmap(axis.getWidth(), axis.getHeight(), Bitmap.Config.ARGB_8888)));
        // Dragging right moves back in time. For example, a width of 600 and a centre at 10800
        // seconds, seeking to 29400, gives dx = (10800 − 29400) × 600 / 21600 ≈ −517, a drag to
        // the left.
        float dx = (axis.getCurrentTime() - seconds) * axis.getWidth() / (6 * 3600f); // 默认精度一屏 6 小时
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; the drag starts at x 0 and ends at dx, with y at
        // 10 throughout.
        axis.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        axis.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dx, 10, 0));
        axis.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, dx, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 两指在时间轴中间，先相距 100 像素，依次张到 spreads 再松开；没有 spreads 就是两指轻点 */
    private static void pinch(View axis, float... spreads) {
        long t = SystemClock.uptimeMillis();
        float spread = 100;
        axis.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_DOWN, axis, spread, 1));
        // POINTER_DOWN with index 1 in the pointer-index bits adds the second finger, and the
        // spread stays at 100 until a move changes it.
        axis.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), axis, spread, 2));
        for (float s : spreads) {
            spread = s;
            axis.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, axis, spread, 2));
        }
        // The second finger is released at the last spread and then the first, so the gesture ends
        // at the final distance.
        axis.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), axis, spread, 2));
        axis.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_UP, axis, spread, 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent twoFingers(long t, int action, View axis, float spread, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit symmetrically about the centre: a width of 600 and a spread of 100
            // put pointer 0 at x 250 and pointer 1 at x 350.
            coords[i].x = axis.getWidth() / 2f + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 10;
        }
        // The long form of obtain, with meta state, button state, device, edge flags, source and
        // flags all 0 and both precisions 1.
        return MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static View withClass(View view, Class<?> type) {
        // Searches depth-first in child order and returns the first match, or null if there is
        // none.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withClass(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // The whole text must match exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void recordedPlaybackShowsTheDaySeeksPausesChangesDayAndRate() throws Exception {
        VideoPlayActivity screen = open("openYS", "PB0000001", "1");
        TimeAxisView axis = screen.findViewById(R.id.timeShaftView);
        click(screen, R.id.iv_replay);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_replay).getVisibility());
        // Replay opens on today's date.
        assertEquals(day(0), text(screen, R.id.tv_date));

        click(screen, R.id.iv_date_left);
        assertEquals(day(-1), text(screen, R.id.tv_date));
        click(screen, R.id.iv_date_right);
        click(screen, R.id.iv_date_right); // 不会过今天
        assertEquals(day(0), text(screen, R.id.tv_date));
        click(screen, R.id.tv_date);
        // Tapping the date shows the TimePickerView as the newest dialog; its DatePicker is set
        // two days back and then confirmed with the button labelled 确定.
        TimePickerView picker = (TimePickerView) ShadowDialog.getLatestDialog();
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        ((DatePicker) picker.getTimepickerview()).updateDate(twoDaysAgo.get(Calendar.YEAR),
                twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals(day(-2), text(screen, R.id.tv_date));

        click(screen, R.id.iv_replay_pause); // 从 03:00 播：没有录像
        assertEquals("当前时间没有可播放录像", ShadowToast.getTextOfLatestToast());
        // 8 × 3600 + 10 × 60 = 29400 seconds; the axis must land within one second of it, and
        // playback must start.
        seek(axis, 8 * 3600 + 10 * 60);
        assertEquals(8 * 3600 + 10 * 60, axis.getCurrentTime(), 1);
        assertTrue(playingBack(screen));

        click(screen, R.id.btn_change_playback_rate);
        // The rate menu is a PopupWindow tracked on the application's shadow.
        PopupWindow popup = shadowOf(App.INSTANCE).getLatestPopupWindow();
        withText(popup.getContentView(), "4x").performClick();
        assertEquals("4x", ((Button) screen.findViewById(R.id.btn_change_playback_rate)).getText().toString());

        // Two presses of the pause button turn playback off and then back on.
        click(screen, R.id.iv_replay_pause);
        assertFalse(playingBack(screen));
        click(screen, R.id.iv_replay_pause);
        assertTrue(playingBack(screen));
    }

    @Test
    public void timelinePinchKeepsTheTimeAndStaysWithinItsScales() throws Exception {
        VideoPlayActivity screen = open("openYS", "PB0000001", "1");
        TimeAxisView axis = screen.findViewById(R.id.timeShaftView);
        click(screen, R.id.iv_replay);
        seek(axis, 6 * 3600);
        int time = axis.getCurrentTime();
        // For example, a width of 600 gives zoomIn = 100 + 150 + 20 = 270, which is 20 pixels
        // beyond a quarter width past the starting spread of 100.
        float zoomIn = 100 + axis.getWidth() / 4f + 20;

        pinch(axis, zoomIn, 100); // 张开过了门槛又收回：精度不变
        seek(axis, time);
        // After each gesture, seeking to the same second still lands within one second of it, so
        // the scale change did not shift where times fall on the axis.
        assertEquals(time, axis.getCurrentTime(), 1);

        pinch(axis, zoomIn); // 放大一级
        pinch(axis); // 两指轻点不再放大
        pinch(axis);
        seek(axis, time);
        assertEquals(time, axis.getCurrentTime(), 1);
    }

    @Test
    public void alarmPlaybackStartsAtTheAlarmLessTheSetSeconds() throws Exception {
        VideoPlayActivity screen = open("openYSHistory", "PB0000001", "1");
        assertEquals("2026-12-14", text(screen, R.id.tv_date));
        // 8 × 3600 + 9 × 60 + 30 = 29370 seconds, thirty seconds before the alarm time that open
        // put in the options, and playback is already running without a click.
        assertEquals(8 * 3600 + 9 * 60 + 30, ((TimeAxisView) screen.findViewById(R.id.timeShaftView)).getCurrentTime());
        assertTrue(playingBack(screen));

        open("openYSHistory", "PB0000002", "1"); // 那天没有录像：只报没有录像
        assertEquals("当前没有设备存储录像", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudStorageAsksItsStatusThenSearchesTheCloud() throws Exception {
        VideoPlayActivity screen = open("openYS", "PB0000001", "1");
        click(screen, R.id.iv_replay);
        click(screen, R.id.rb_center_storage);
        // Choosing cloud storage shows a dialog while the status is fetched, and the test waits
        // for it to close before checking.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_center_storage)).isChecked());
        click(screen, R.id.iv_replay_pause);
        // SDK logging is switched on only here, so the seek's jump line can be found in ShadowLog.
        EZOpenSDK.showSDKLog(true);
        TimeAxisView axis = screen.findViewById(R.id.timeShaftView);
        seek(axis, 12 * 3600 + 10 * 60); // 云录像 12:00-12:20，从中线的时间放
        assertTrue(playingBack(screen));
        // The axis time in seconds written as hh:mm:ss, so 43800 becomes 12:10:00; it must match a
        // logged jump line that carries the serial, camera 1 and today's date.
        String at = String.format("%02d:%02d:%02d", axis.getCurrentTime() / 3600, axis.getCurrentTime() / 60 % 60, axis.getCurrentTime() % 60);
        assertTrue(ShadowLog.getLogsForTag("EZOpenSDK").stream().anyMatch(l -> l.msg.equals("回放跳到 PB0000001 1 " + day(0) + " " + at)));

        VideoPlayActivity none = open("openYS", "PB0000002", "1"); // 云存储正常，没有云录像
        click(none, R.id.iv_replay);
        click(none, R.id.rb_center_storage);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前没有云存储录像", ShadowToast.getTextOfLatestToast());

        VideoPlayActivity closed = open("openYS", "PB0000004", "1"); // 未开通：提示，退回设备存储
        click(closed, R.id.iv_replay);
        click(closed, R.id.rb_center_storage);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("该设备未开通云存储", ShadowToast.getTextOfLatestToast());
        // After the prompt, the screen falls back to device storage.
        assertTrue(((RadioButton) closed.findViewById(R.id.rb_front_storage)).isChecked());
    }

    /**
     * Presses a button of the newest dialog by its DialogInterface constant; that dialog must be
     * an AlertDialog.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 系统权限框的回答：AndPermission 开两次 PermissionActivity（先问要不要解释，再申请），按当前授权回结果 */
    private static void answerPermission(VideoPlayActivity screen) {
        // The first PermissionActivity is only built and left; the second is the one that
        // requested the permission.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest last = shadowOf(asking).getLastRequestedPermission();
        // The answer matches whatever the shadow application currently grants, so denyPermissions
        // and grantPermissions decide the outcome.
        int result = App.INSTANCE.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        asking.onRequestPermissionsResult(last.requestCode, last.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void talkAsksConsentThenMicrophoneThenHoldsToSpeak() throws Exception {
        VideoPlayActivity screen = open("openYS", "PB0000001", "2");
        click(screen, R.id.iv_live_talk);
        // Declining and then accepting the consent dialog yield replies with code "2" and then
        // "1", in that order in replies.all.
        press(DialogInterface.BUTTON_NEGATIVE);
        click(screen, R.id.iv_live_talk);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[{\"code\":\"2\"}, {\"code\":\"1\"}]", Replies.json(replies.all).toString());

        // With the microphone denied, the screen must show the failure dialog; once it is granted,
        // videoPermission is stored in sp_user.
        shadowOf(App.INSTANCE).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(screen, R.id.iv_live_talk);
        answerPermission(screen);
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "麦克风权限获取失败") != null);
        click(screen, R.id.iv_live_talk);
        shadowOf(App.INSTANCE).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answerPermission(screen);
        assertTrue(App.INSTANCE.getSharedPreferences("sp_user", 0).getBoolean("videoPermission", false));

        click(screen, R.id.iv_live_talk); // 半双工：按住说话
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_talk).getVisibility());
        View speak = screen.findViewById(R.id.iv_speak_icon);
        long t = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holding for one second of looper time moves the talk timer to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("对讲中 00:00:01", text(screen, R.id.tv_talk_time));
        speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // Closing the talk panel hides it.
        click(screen, R.id.iv_delete_talk);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_talk).getVisibility());

        VideoPlayActivity full = open("openYS", "PB0000002", "1"); // 全双工：点一下开始说
        click(full, R.id.iv_live_talk);
        click(full, R.id.iv_speak_icon);
        assertEquals(View.VISIBLE, full.findViewById(R.id.tv_talk_time).getVisibility());
    }

    @Test
    public void encryptedStreamAsksTheVerifyCodeKeepsItAndPlays() throws Exception {
        VideoPlayActivity screen = open("openYS", "PB0000003", "1");
        // The verify-code dialog opens by itself for this device, and the first EditText in its
        // view tree takes the code.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) dialog.getWindow().getDecorView();
        ((EditText) withClass(content, EditText.class)).setText("HJKLMN");
        withText(content, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The code is kept per serial in DataManager, and with the cover gone the stream is
        // playing.
        assertEquals("HJKLMN", DataManager.getInstance().getDeviceSerialVerifyCode("PB0000003"));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_cover_play).getVisibility());
    }
}
