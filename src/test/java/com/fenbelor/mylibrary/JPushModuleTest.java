package com.fenbelor.mylibrary;

import android.app.Activity;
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
import com.taobao.weex.bridge.JSCallback;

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
    private final List<String> replies = new ArrayList<>();
    private final List<String> kept = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final List<WXSDKInstance> pages = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            replies.add(JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            kept.add(JSON.toJSONString(data));
        }
    };
    private JPushModule module;

    @Before
    public void setUp() {
        module = new JPushModule();
        module.mWXSDKInstance = page();
    }

    @After
    public void tearDown() {
        for (WXSDKInstance page : pages) {
            page.destroy();
        }
        JPushReceiver.myCallback = null;
    }

    private WXSDKInstance page() {
        WXSDKInstance instance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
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
        module.setAgree(options(), callback);
        assertTrue(jpush().getBoolean("auth", false));
        assertFalse(jpush().getBoolean("wake_enable", true));
        assertFalse(jpush().getBoolean("lbs_enable", true));
        assertFalse(jpush().contains("registration_id"));
        assertEquals(Arrays.asList("{\"code\":\"s1返回数据极光=s1\"}"), replies);
    }

    @Test
    public void initJPushSetsFlagsThenInitsWithDebugAndCrashHandlerOff() {
        module.initJPush(options(), callback);
        assertTrue(jpush().getBoolean("auth", false));
        assertFalse(jpush().getBoolean("wake_enable", true));
        assertFalse(jpush().getBoolean("lbs_enable", true));
        assertFalse(jpush().getBoolean("debug_mode", true));
        assertFalse(jpush().getBoolean("crash_handler", true));
        assertEquals(Arrays.asList("{\"code\":\"s1返回数据极光=s1\"}"), replies);
    }

    @Test
    public void pushIdFuncIsEmptyBeforeInitThenTheIdTheDeviceKeeps() {
        module.pushIdFunc(new JSONObject(), callback);
        module.initJPush(options(), null);
        module.pushIdFunc(new JSONObject(), callback);
        module.initJPush(options(), null);
        module.pushIdFunc(new JSONObject(), callback);
        assertEquals("{\"code\":\"\"}", replies.get(0));
        String id = JSON.parseObject(replies.get(1)).getString("code");
        assertFalse(id.isEmpty());
        assertEquals(replies.get(1), replies.get(2));
    }

    @Test
    public void keepJPushStoresKeyAndKeepsCallbackButNullOptionsChangeNothing() {
        module.keepJPush(JSON.parseObject("{\"key\":\"u1\"}"), callback);
        module.keepJPush(null, new JSCallback() {
            @Override
            public void invoke(Object data) {
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
            }
        });
        assertEquals("u1", PrefUtils.read("sp_user", "userid", ""));
        assertSame(callback, JPushReceiver.myCallback);
    }

    @Test
    public void deliveredMessageReachesKeptCallbackAndEveryLivePage() {
        page();
        module.keepJPush(JSON.parseObject("{\"key\":\"u1\"}"), callback);
        PushService.deliverMessage(App.INSTANCE, "开会通知");
        idle();
        assertEquals(Arrays.asList("{\"data\":\"开会通知\"}"), kept);
        assertEquals(Arrays.asList("myEvent{\"data\":\"开会通知\"}", "myEvent{\"data\":\"开会通知\"}"), events);
    }

    @Test
    public void huaweiServiceHandsEachCallbackToPluginAndMessageToReceiver() {
        module.initJPush(options(), null);
        module.keepJPush(JSON.parseObject("{\"key\":\"u1\"}"), callback);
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
        assertEquals(Arrays.asList("{\"data\":\"华为通道消息\"}"), kept);
        assertEquals(Arrays.asList("myEvent{\"data\":\"华为通道消息\"}"), events);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginHuawei")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("onNewToken hw-token", "onMessageReceived 华为通道消息", "onMessageSent m1",
                "onSendError m2 java.lang.Exception: 超时", "onDeletedMessages"), logged);
    }
}
