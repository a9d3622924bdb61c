/*
 * Exercises JPushModule and the receivers it connects to, passing options that carry key and
 * pushSecret. Outcomes are checked in the jpush SharedPreferences file, in the replies, and in the
 * global events seen by each live WXSDKInstance. Every page made by page() records its events into
 * one shared list and is destroyed in tearDown. tearDown also clears the static
 * JPushReceiver.myCallback, so a callback kept by one test cannot reach the next. Delivered
 * messages are asserted only after idling the main looper.
 */
package com.fenbelor.mylibrary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenbelor.huaanyun.huawei.MyHWPushService;
import com.fenbelor.mylibrary.service.JPushReceiver;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.huawei.hms.push.RemoteMessage;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.jpush.android.service.PushService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JPushModuleTest {
    private final Replies replies = new Replies();
    /**
     * Each entry is the event name followed by its params as JSON, for example
     * myEvent{"data":"开会通知"}.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every instance built by page(), so tearDown can destroy them all.
     */
    private final List<WXSDKInstance> pages = new ArrayList<>();
    private JPushModule module;

    @Before
    public void setUp() {
        module = new JPushModule();
        // The module's own host page goes through page() too, so it is registered for events and
        // destroyed like the others.
        module.mWXSDKInstance = page();
    }

    @After
    public void tearDown() {
        for (WXSDKInstance page : pages) {
            page.destroy();
        }
        // Static state that survives the test instance, so it is reset here.
        JPushReceiver.myCallback = null;
    }

    private WXSDKInstance page() {
        WXSDKInstance instance = new WXSDKInstance(Replies.page());
        instance.globalEventListener = new WXSDKInstance.GlobalEventListener() {
            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
                events.add(eventName + JSON.toJSONString(params));
            }
        };
        pages.add(instance);
        return instance;
    }

    private static JSONObject options() {
        return JSON.parseObject("{\"key\":\"k1\",\"pushSecret\":\"s1\"}");
    }

    private static SharedPreferences jpush() {
        return App.INSTANCE.getSharedPreferences("jpush", 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setAgreeSetsConsentOnWakeAndLbsOffWithoutInit() {
        // setAgree must store consent as auth true, with wake and lbs turned off. It must not
        // initialise the SDK, which the absent registration_id shows. The reply's code text
        // contains pushSecret s1 twice.
        module.setAgree(options(), replies);
        assertTrue(jpush().getBoolean("auth", false));
        assertFalse(jpush().getBoolean("wake_enable", true));
        assertFalse(jpush().getBoolean("lbs_enable", true));
        assertFalse(jpush().contains("registration_id"));
        assertEquals(Arrays.asList("{\"code\":\"s1返回数据极光=s1\"}"), Replies.json(replies.invoked));
    }

    @Test
    public void initJPushInitsWithDebugAndCrashHandlerOff() {
        module.initJPush(options(), replies);
        assertFalse(jpush().getBoolean("debug_mode", true));
        assertFalse(jpush().getBoolean("crash_handler", true));
        assertEquals(Arrays.asList("{\"code\":\"s1返回数据极光=s1\"}"), Replies.json(replies.invoked));
    }

    @Test
    public void pushIdFuncIsEmptyBeforeInitThenTheIdTheDeviceKeeps() {
        // Before init the id is the empty string; after the first init it is non-empty. A second
        // init yields the same id, so texts 1 and 2 are equal. initJPush gets a null callback so
        // that replies.invoked holds only the three pushIdFunc replies.
        module.pushIdFunc(new JSONObject(), replies);
        module.initJPush(options(), null);
        module.pushIdFunc(new JSONObject(), replies);
        module.initJPush(options(), null);
        module.pushIdFunc(new JSONObject(), replies);
        List<String> texts = Replies.json(replies.invoked);
        assertEquals("{\"code\":\"\"}", texts.get(0));
        String id = JSON.parseObject(texts.get(1)).getString("code");
        assertFalse(id.isEmpty());
        assertEquals(texts.get(1), texts.get(2));
    }

    @Test
    public void keepJPushStoresKeyAndKeepsCallbackButNullOptionsChangeNothing() {
        module.keepJPush(JSON.parseObject("{\"key\":\"u1\"}"), replies);
        // A second call with null options and a fresh callback must leave both the stored userid
        // and the callback kept by the first call unchanged.
        module.keepJPush(null, new Replies());
        assertEquals("u1", PrefUtils.read("sp_user", "userid", ""));
        assertSame(replies, JPushReceiver.myCallback);
    }

    @Test
    public void deliveredMessageReachesKeptCallbackAndEveryLivePage() {
        // This adds a second live page beside the module's own, so one message produces two
        // myEvent entries but only one kept reply.
        page();
        module.keepJPush(JSON.parseObject("{\"key\":\"u1\"}"), replies);
        PushService.deliverMessage(App.INSTANCE, "开会通知");
        idle();
        assertEquals(Arrays.asList("{\"data\":\"开会通知\"}"), Replies.json(replies.kept));
        assertEquals(Arrays.asList("myEvent{\"data\":\"开会通知\"}", "myEvent{\"data\":\"开会通知\"}"), events);
    }

    @Test
    public void huaweiServiceHandsEachCallbackToPluginAndMessageToReceiver() {
        module.initJPush(options(), null);
        module.keepJPush(JSON.parseObject("{\"key\":\"u1\"}"), replies);
        List<ResolveInfo> found = App.INSTANCE.getPackageManager().queryIntentServices(
                new Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(App.INSTANCE.getPackageName()), 0);
        assertEquals(MyHWPushService.class.getName(), found.get(0).serviceInfo.name);
        MyHWPushService service = Robolectric.buildService(MyHWPushService.class).create().get();
        service.onNewToken("hw-token");
        service.onMessageReceived(new RemoteMessage("华为通道消息"));
        service.onMessageSent("m1");
        service.onSendError("m2", new Exception("超时"));
        service.onDeletedMessages();
        idle();
        assertEquals("hw-token", jpush().getString("huawei_token", null));
        assertEquals(Arrays.asList("{\"data\":\"华为通道消息\"}"), Replies.json(replies.kept));
        assertEquals(Arrays.asList("myEvent{\"data\":\"华为通道消息\"}"), events);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginHuawei")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("onNewToken hw-token", "onMessageReceived 华为通道消息", "onMessageSent m1",
                "onSendError m2 java.lang.Exception: 超时", "onDeletedMessages"), logged);
    }
}
