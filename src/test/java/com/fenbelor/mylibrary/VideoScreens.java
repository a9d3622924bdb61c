/*
 * Shared base for the Robolectric tests of the video page. setUp points the ezviz.devices property
 * at a devices file and makes every MediaPlayer shadow created afterwards emulate invalid-state
 * errors. Subclasses then build option sets with options(), hand them to the module from module(),
 * and open the page with started(), which builds VideoPlayActivity from the Intent the host page
 * last started. Every page built is recorded, so closeScreens can take those still alive through
 * pause, stop and destroy after each test and then clear the property. waitFor drains the main
 * looper until a condition holds or five seconds of wall-clock time pass.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenbelor.mylibrary.ui.VideoPlayActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** 视频页测试的共同部分：设备文件、MediaPlayer、YSModule 的选项，页面由它启动的 Intent 打开。 */
public abstract class VideoScreens {
    /**
     * Every controller that started() builds, kept so that closeScreens can finish each page. The
     * list belongs to one test instance, and JUnit creates a new instance for each test.
     */
    private final List<ActivityController<VideoPlayActivity>> screens = new ArrayList<>();
    protected Activity page;

    /** 设备文件在 src/test/resources/ezviz/ 下 */
    protected void setUp(String devices) {
        // The path is relative, so it resolves against the directory the tests run from, with the
        // test's own file name appended.
        System.setProperty("ezviz.devices", "target/test-classes/ezviz/" + devices);
        // 和真机一样：MediaPlayer 在错误状态下调用报错误，不抛异常
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // module() and started() both use page, so setUp must run before either of them.
        page = Replies.page();
    }

    @After
    public void closeScreens() {
        for (ActivityController<VideoPlayActivity> screen : screens) {
            // Skips pages that a test already destroyed, so each page is destroyed at most once.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        System.clearProperty("ezviz.devices");
    }

    /** openYS / openYSHistory 的选项，和页面传的一样 */
    protected static JSONObject options(String platid, String channel, String right, String appSetStatus,
                                        String storagePermission, String preview) {
        JSONObject options = new JSONObject();
        options.put("devId", "dev1");
        options.put("platid", platid);
        options.put("cameraNo", "1");
        options.put("channel_name", channel);
        options.put("accid", "u1");
        // right is appended after 9002, so right "9003" gives the rights string "9002,9003".
        // userData is itself a JSON string, not a nested object.
        options.put("userData", "{\"accId\":\"u1\",\"right\":\"9002," + right + "\",\"accType\":2}");
        options.put("appSetStatus", appSetStatus);
        options.put("storagePermission", storagePermission);
        options.put("preview", preview);
        // Every option set names camera 1 of dev1 with playback on; only the six parameters vary.
        options.put("playback", "1");
        return options;
    }

    /** 模块放在 page 上 */
    protected YSModule module() {
        return Replies.hosted(new YSModule(), page);
    }

    /** 模块刚从 page 启动的视频页 */
    protected VideoPlayActivity started() {
        ActivityController<VideoPlayActivity> controller =
                Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        screens.add(controller);
        return controller.get();
    }

    protected static void waitFor(BooleanSupplier done) {
        // Deadline of five seconds of wall-clock time. When it passes, the method simply returns
        // and leaves the failure to the caller's assertions.
        long end = System.currentTimeMillis() + 5000;
        do {
            // Runs whatever has been posted to the main looper before checking the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                // Idles once more so that work posted by the last task also runs before the caller
                // asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // A condition that never holds costs the full five seconds.
            SystemClock.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    protected static String text(Activity screen, int id) {
        // Assumes that id names a TextView on the screen; any other view fails the cast, and a
        // missing one gives a NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
