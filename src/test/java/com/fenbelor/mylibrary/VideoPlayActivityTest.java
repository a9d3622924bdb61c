/*
 * Exercises the live-view screen along the same path a page uses. Each test has YSModule.openYS
 * start the screen, builds the started Activity, and waits until it either plays or shows a toast.
 * It then clicks the screen's controls and checks views, toasts and lines logged under the
 * EZOpenSDK tag. The device data comes from the file loaded in setUp, which also switches SDK
 * logging on so that tests can match the SDK's log lines. Screenshots and recordings are looked
 * for as files under the external path.
 */
package com.fenbelor.mylibrary;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.fenbelor.mylibrary.ui.VideoPlayActivity;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.ymlibrary.R;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video screen's live view and its controls, started from the Intent YSModule.openYS builds. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest extends VideoScreens {
    /**
     * The serial the tests expect to open and play; D12345678 and NOPE are used for the offline
     * and unknown cases.
     */
    private static final String KNOWN = "000007FCC";

    @Before
    public void setUp() {
        setUp("video-devices.json");
        EZOpenSDK.showSDKLog(true);
    }

    /** YSModule.openYS as the page calls it, then the screen from the Intent it starts. */
    private VideoPlayActivity open(String platid, String preview, String appSetStatus) {
        // The callback is null, so nothing here reads replies; only the started screen is checked.
        module().openYS(options(platid, "前门通道1", Constants.RightsList.CLOUD_OPERATE, appSetStatus, "1", preview), null);
        VideoPlayActivity screen = started();
        // Returns once either a toast has appeared or the cover is gone, so both the failing and
        // the playing outcomes end the wait.
        waitFor(() -> ShadowToast.shownToastCount() > 0 || playing(screen));
        return screen;
    }

    private static boolean playing(VideoPlayActivity screen) {
        // The play cover is hidden while the stream runs, so GONE means playing.
        return screen.findViewById(R.id.rl_cover_play).getVisibility() == View.GONE;
    }

    private static File[] files(String dir) {
        // Files are looked for in a u1 folder under the photo or video directory, and a missing
        // directory gives an empty array instead of null.
        File[] files = new File(FileUtils.getExternalPath() + dir + "u1/").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void opensKnownCameraAndClosesOnOfflineOrUnknownDevice() {
        VideoPlayActivity screen = open(KNOWN, "1", "1,0,0,1,1,5");
        assertEquals("前门通道1", text(screen, R.id.tv_device_name));

        VideoPlayActivity offline = open("D12345678", "1", "1,0,0,1,1,5");
        assertTrue(ShadowToast.showedToast("设备不在线"));
        assertTrue(offline.isFinishing());

        VideoPlayActivity unknown = open("NOPE", "1", "1,0,0,1,1,5");
        assertEquals("获取不到数据信息", ShadowToast.getTextOfLatestToast());
        // Advances the main looper's clock by 1.6 seconds, since the unknown device's screen
        // finishes only after a delay, whereas the offline one is finishing at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void unmatchedCameraNumberPlaysTheIntentsCameraOnceLoaded() {
        JSONObject options = options(KNOWN, "前门通道1", Constants.RightsList.CLOUD_OPERATE, "1,0,0,1,1,5", "1", "1");
        // The options ask for camera 2, but the Intent is rewritten to camera 1 before the screen
        // is built, so the screen must play the Intent's camera and stay open.
        options.put("cameraNo", "2");
        module().openYS(options, null);
        // getNextStartedActivity removes the Intent from the queue, so this screen is built by
        // hand instead of through started().
        Intent intent = shadowOf(page).getNextStartedActivity().putExtra("DEVICE_SERIAL", KNOWN).putExtra("CAMERA_NO", 1);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity screen = controller.get();
        waitFor(() -> playing(screen));
        // The 1.6-second wait covers a delayed close like the unknown-device one before the test
        // checks that the screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(playing(screen));
        assertFalse(screen.isFinishing());
        // Takes the hand-built screen through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void liveViewStartsWithPreviewRightOnly() {
        assertTrue(playing(open(KNOWN, "1", "1,0,0,1,1,5")));
        // With preview "0" the screen shows the no-permission toast and keeps its cover up.
        VideoPlayActivity screen = open(KNOWN, "0", "1,0,0,1,1,5");
        assertEquals("您没有此操作权限", ShadowToast.getTextOfLatestToast());
        assertTrue(!playing(screen));
    }

    @Test
    public void stopAndPlayAgainAsksFirstOnMobileData() {
        ConnectivityManager cm = page.getSystemService(ConnectivityManager.class);
        // The active network is mobile data, so playing again must first be confirmed in a dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        VideoPlayActivity screen = open(KNOWN, "1", "1,1,0,1,1,5");
        // Stopping needs no confirmation; only starting again on mobile data asks first.
        screen.findViewById(R.id.iv_stop).performClick();
        assertTrue(!playing(screen));
        screen.findViewById(R.id.iv_play).performClick();
        assertTrue(!playing(screen));
        // The dialog's positive button is what starts the stream.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(playing(screen));
    }

    @Test
    public void qualityListOffersCameraLevelsAndPickRestartsStream() {
        VideoPlayActivity screen = open(KNOWN, "1", "1,0,0,1,1,5");
        screen.findViewById(R.id.tv_quality).performClick();
        // For this camera the top quality level is hidden and the high level is offered.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_quality_chaoqing).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_quality_gaoqing).getVisibility());
        // Clearing the log first makes index 0 the first SDK line caused by the pick.
        ShadowLog.clear();
        screen.findViewById(R.id.tv_quality_gaoqing).performClick();
        // Waits until more than two SDK lines have been logged after the pick.
        waitFor(() -> ShadowLog.getLogsForTag("EZOpenSDK").size() > 2);
        assertEquals("高清", text(screen, R.id.tv_quality));
        // The line starts with the serial, camera 1 and level 2 for the high-quality pick.
        assertTrue(ShadowLog.getLogsForTag("EZOpenSDK").get(0).msg.startsWith("setVideoLevel " + KNOWN + " 1 2"));
        assertTrue(playing(screen));
    }

    @Test
    public void soundOnAndOff() {
        VideoPlayActivity screen = open(KNOWN, "1", "1,0,0,1,1,5");
        View volume = screen.findViewById(R.id.iv_volume);
        volume.performClick();
        // The tag holds the sound state: "1" after the first click and "0" after the second.
        assertEquals("1", volume.getTag());
        volume.performClick();
        assertEquals("0", volume.getTag());
    }

    @Test
    public void screenshotIsSavedUnderPhotoDirAndShown() {
        VideoPlayActivity screen = open(KNOWN, "1", "1,0,0,1,1,5");
        screen.findViewById(R.id.iv_live_screenshot).performClick();
        // The thumbnail appears when the capture finishes, which may come later than the click.
        waitFor(() -> screen.findViewById(R.id.iv_thumbnail).getVisibility() == View.VISIBLE);
        // The file name is all digits followed by .jpg.
        assertTrue(files(Constants.photoDir)[0].getName().matches("\\d+\\.jpg"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_thumbnail).getVisibility());
    }

    @Test
    public void localRecordingIsSavedUnderVideoDir() {
        VideoPlayActivity screen = open(KNOWN, "1", "1,0,0,1,1,5");
        // The first click starts recording and the second stops it, which must leave exactly one
        // non-empty mp4.
        screen.findViewById(R.id.iv_live_record).performClick();
        screen.findViewById(R.id.iv_live_record).performClick();
        File[] records = files(Constants.videoDir);
        assertEquals(1, records.length);
        assertTrue(records[0].getName().matches("\\d+\\.mp4") && records[0].length() > 0);
    }

    @Test
    public void joystickSendsPtzStartAndStop() {
        VideoPlayActivity screen = open(KNOWN, "1", "1,0,0,1,1,5");
        screen.findViewById(R.id.iv_move).performClick();
        View steer = screen.findViewById(R.id.st_cloud_icon);
        // Idling lets the steering view lay out, so getWidth is nonzero before the touches are
        // placed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        // The touch lands at the top centre of the view (x at half the width, y at 1), which the
        // assertions expect to map to the up direction; the down event sends START and the up
        // event sends STOP.
        steer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, steer.getWidth() / 2f, 1, 0));
        steer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, steer.getWidth() / 2f, 1, 0));
        waitFor(() -> ShadowLog.getLogsForTag("EZOpenSDK").size() >= 2);
        assertEquals("controlPTZ " + KNOWN + " 1 EZPTZCommandUp EZPTZActionSTART 1", ShadowLog.getLogsForTag("EZOpenSDK").get(0).msg);
        assertEquals("controlPTZ " + KNOWN + " 1 EZPTZCommandUp EZPTZActionSTOP 1", ShadowLog.getLogsForTag("EZOpenSDK").get(1).msg);
    }

    @Test
    public void fullScreenAndBack() {
        VideoPlayActivity screen = open(KNOWN, "1", "1,0,0,1,1,5");
        screen.findViewById(R.id.iv_scale).performClick();
        // Full screen switches to landscape and hides the title bar.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_title).getVisibility());
        // Back in full screen only returns to portrait and shows the title again, without
        // finishing the screen.
        screen.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_title).getVisibility());
        assertTrue(!screen.isFinishing());
    }
}
