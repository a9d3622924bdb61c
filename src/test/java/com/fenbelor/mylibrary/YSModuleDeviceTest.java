/*
 * Checks YSModule's EZVIZ device jobs under Robolectric against a devices file that each test
 * writes fresh into a temporary folder and names through the ezviz.devices property, which
 * tearDown clears. Each test calls a job with small JSONObject options and a shared Replies
 * collector. It waits with replies.await(n) until n answers exist, then parses the videoDic or
 * code string those answers carry. The tests pin down which fields each job overwrites, keeps or
 * empties for online, offline and unknown devices, and how many replies each job sends.
 */
package com.fenbelor.mylibrary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * YSModule's EZVIZ device jobs as the host calls them, against a devices file of this test:
 * 000007FCC online with cameras 1 and 2, B2 offline with camera 1 (ZZ is on no account).
 */
@RunWith(RobolectricTestRunner.class)
public class YSModuleDeviceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private YSModule module;
    /**
     * One collector per test: reply(i) indexes every answer across all calls so far, so later
     * calls in a test are read at higher indexes.
     */
    private final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        File devices = folder.newFile("devices.json");
        // The expectations below read this file as follows. Status 1 (000007FCC) comes back as
        // status 1 with mCameraStatus 2, and status 2 (B2) comes back as status 2 with
        // mCameraStatus 4.
        Files.write(devices.toPath(), ("[{\"serial\":\"000007FCC\",\"status\":1,\"cameras\":[{\"cameraNo\":1},{\"cameraNo\":2}]},"
                + "{\"serial\":\"B2\",\"status\":2,\"cameras\":[{\"cameraNo\":1}]}]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("ezviz.devices", devices.getPath());
        module = Replies.hosted(new YSModule());
    }

    @After
    public void tearDown() {
        System.clearProperty("ezviz.devices");
    }

    /**
     * Single-key options: each job gets only the key it reads, such as VideoList or dev_info.
     */
    private JSONObject options(String key, String value) {
        JSONObject options = new JSONObject();
        options.put(key, value);
        return options;
    }

    /**
     * Three entries, all on channel 1: the online device with a name, the offline one, and ZZ. ZZ
     * carries its own status 9 and mCameraStatus 7 so the test can show that they survive. Every
     * cover starts as "old" so that any change shows.
     */
    private static final String LIST = "[{\"channel_number\":\"1\",\"dev_platid\":\"000007FCC\",\"cameraCover\":\"old\",\"dev_name\":\"大门\"},"
            + "{\"channel_number\":\"1\",\"dev_platid\":\"B2\",\"cameraCover\":\"old\"},"
            + "{\"channel_number\":\"1\",\"dev_platid\":\"ZZ\",\"status\":\"9\",\"mCameraStatus\":\"7\",\"cameraCover\":\"old\"}]";

    @Test
    public void initSetTokenAndTestLookUp() {
        // Clears earlier logs so that the emptiness check below sees only what happens after init.
        ShadowLog.clear();
        module.initYSSDK(options("servicespYS7AppKey2", "key1"), replies);
        // The reply code is the app key followed by a fixed text.
        assertEquals("key1萤石初始化完成", replies.reply(0).getString("code"));
        // 日志已关：SDK 不再写日志
        module.test();
        assertTrue(ShadowLog.getLogsForTag("EZOpenSDK").isEmpty());

        module.setAccessToken(options("accesstoken", "tok-9"), replies);
        assertEquals("tok-9", replies.reply(1).getString("code"));
        // The token must reach the EZOpenSDK singleton, not only the reply.
        assertEquals("tok-9", EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
        // Each call answers exactly once: one reply for init, one for the token.
        assertEquals(2, replies.all.size());
    }

    @Test
    public void statusJobsSetStatusAndKeepOtherFields() throws Exception {
        // The VideoImage job is expected to copy status and mCameraStatus from the devices file,
        // add mPlayType 0, keep other fields such as dev_name, and empty every cameraCover,
        // including the one for ZZ.
        module.getVideoImageToEZOpenSDKAsyncFunc(options("VideoList", LIST), replies);
        // The job answers later, so the test waits for one reply before reading videoDic.
        JSONArray list = JSON.parseArray(replies.await(1).reply(0).getString("videoDic"));
        assertEquals("1", list.getJSONObject(0).getString("status"));
        assertEquals("2", list.getJSONObject(0).getString("mCameraStatus"));
        assertEquals("0", list.getJSONObject(0).getString("mPlayType"));
        assertEquals("大门", list.getJSONObject(0).getString("dev_name"));
        assertEquals("2", list.getJSONObject(1).getString("status"));
        assertEquals("4", list.getJSONObject(1).getString("mCameraStatus"));
        // 查不到的设备保持原样，只有封面清空
        assertEquals("9", list.getJSONObject(2).getString("status"));
        assertEquals("7", list.getJSONObject(2).getString("mCameraStatus"));
        for (int i = 0; i < 3; i++) {
            assertEquals("", list.getJSONObject(i).getString("cameraCover"));
        }

        // The Info job updates the same status fields but leaves cameraCover as "old".
        module.getEZOpenSDKAsyncFuncInfo(options("VideoList", LIST), replies);
        // The first job's answer still sits at index 0, so this one is reply 1 and await waits for
        // two.
        list = JSON.parseArray(replies.await(2).reply(1).getString("videoDic"));
        assertEquals("4", list.getJSONObject(1).getString("mCameraStatus"));
        assertEquals("old", list.getJSONObject(0).getString("cameraCover"));
    }

    @Test
    public void imageJobCapturesOnlineCameras() throws Exception {
        // The init reply becomes reply 0, so the image job's answer is reply 1.
        module.initYSSDK(options("servicespYS7AppKey2", ""), replies);
        module.getEZOpenSDKAsyncFuncImage(options("VideoList", LIST), replies);
        JSONArray list = JSON.parseArray(replies.await(2).reply(1).getString("videoDic"));
        // For the online camera the cover becomes the path of a file that exists on disk.
        assertTrue(new File(list.getJSONObject(0).getString("cameraCover")).isFile());
        // 离线和查不到的设备抓图失败，封面不变
        assertEquals("old", list.getJSONObject(1).getString("cameraCover"));
        assertEquals("old", list.getJSONObject(2).getString("cameraCover"));
    }

    @Test
    public void detailJobGivesOneEntryPerCamera() throws Exception {
        // Detail entries use camelCase keys. 000007FCC has cameras 1 and 2, so it expands into two
        // entries numbered 1 and 2. Both copy devName and get status 1 and an empty cover. The
        // unknown ZZ yields nothing, so the list holds two entries.
        module.getVideoDetailImageToEZOpenSDKAsyncFunc(options("VideoList",
                "[{\"devPlatid\":\"000007FCC\",\"devName\":\"大门\",\"cameraCover\":\"x\"},{\"devPlatid\":\"ZZ\"}]"), replies);
        JSONArray list = JSON.parseArray(replies.await(1).reply(0).getString("videoDic"));
        assertEquals(2, list.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("大门", list.getJSONObject(i).getString("devName"));
            assertEquals("1", list.getJSONObject(i).getString("status"));
            assertEquals(String.valueOf(i + 1), list.getJSONObject(i).getString("cameraNum"));
            assertEquals("", list.getJSONObject(i).getString("cameraCover"));
        }
    }

    @Test
    public void indexJobRepliesTwiceOrOnceWhenTheLookUpFails() throws Exception {
        // B2 is offline: both answers carry status 2 and mCameraStatus 4 inside a code string that
        // is itself JSON.
        module.getIndexVideoImageToEZOpenSDKAsyncFunc(options("dev_info", "[{\"channel_number\":\"1\",\"dev_platid\":\"B2\"}]"), replies);
        replies.await(2);
        assertEquals(2, replies.all.size());
        for (int i = 0; i < 2; i++) {
            JSONObject bean = JSON.parseObject(replies.reply(i).getString("code"));
            assertEquals("2", bean.getString("status"));
            assertEquals("4", bean.getString("mCameraStatus"));
        }

        // Cleared so that the second call's replies start again at index 0.
        replies.all.clear();
        module.getIndexVideoImageToEZOpenSDKAsyncFunc(options("dev_info", "[{\"channel_number\":\"1\",\"dev_platid\":\"ZZ\"}]"), replies);
        replies.await(1);
        // Waits past the first reply so that a late second reply would break the count of one.
        Thread.sleep(200);
        assertEquals(1, replies.all.size());
        JSONObject bean = JSON.parseObject(replies.reply(0).getString("code"));
        assertEquals("ZZ", bean.getString("dev_platid"));
        // The unknown device comes back as it was sent, with no looked-up fields added.
        assertNull(bean.getString("mCameraStatus"));
    }

    @Test
    public void jobsAnswerWithoutAChannelNumberOrAnEntry() throws Exception {
        // 没有通道号：首页查询照样回两次
        module.getIndexVideoImageToEZOpenSDKAsyncFunc(options("dev_info", "[{\"dev_platid\":\"B2\"}]"), replies);
        assertEquals(2, replies.await(2).all.size());
        // The second reply carries the looked-up mCameraStatus 4 even though no channel number was
        // given.
        assertEquals("4", JSON.parseObject(replies.reply(1).getString("code")).getString("mCameraStatus"));

        // 抓图：没有通道号的一条封面不变，其余照抓
        module.initYSSDK(options("servicespYS7AppKey2", ""), replies);
        // The first entry lacks channel_number and keeps its cover. The second asks for camera 2
        // of the online device and gets a cover file.
        module.getEZOpenSDKAsyncFuncImage(options("VideoList", "[{\"dev_platid\":\"000007FCC\",\"cameraCover\":\"old\"},"
                + "{\"channel_number\":\"2\",\"dev_platid\":\"000007FCC\"}]"), replies);
        JSONArray list = JSON.parseArray(replies.await(4).reply(3).getString("videoDic"));
        assertEquals("old", list.getJSONObject(0).getString("cameraCover"));
        assertTrue(new File(list.getJSONObject(1).getString("cameraCover")).isFile());

        // 空的 dev_info：回一次，没有 code
        module.getIndexVideoImageToEZOpenSDKAsyncFunc(options("dev_info", "[]"), replies);
        // The fifth reply is an empty JSON object.
        assertEquals("{}", replies.await(5).reply(4).toJSONString());
    }
}
