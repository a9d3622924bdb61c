/*
 * Collects what a module sends through its JSCallback, and builds the hosted page and
 * WXSDKInstance that a module expects. Every reply goes into one list in arrival order and into a
 * second list chosen by whether it came through invoke or invokeAndKeepAlive. Both invoke methods
 * add under the object's lock and then call notifyAll, so await, which waits on the same lock,
 * wakes as each reply lands.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** 测试里的 JSCallback：记下每个回复（all 按到达顺序，invoked / kept 按调用方式），和宿主给模块的页面。 */
public class Replies implements JSCallback {
    public final List<Object> all = new ArrayList<>();
    public final List<Object> invoked = new ArrayList<>();
    public final List<Object> kept = new ArrayList<>();

    @Override
    public synchronized void invoke(Object data) {
        invoked.add(data);
        all.add(data);
        notifyAll();
    }

    @Override
    public synchronized void invokeAndKeepAlive(Object data) {
        kept.add(data);
        all.add(data);
        notifyAll();
    }

    /** 第 i 个回复 */
    public JSONObject reply(int i) {
        // The reply is cast to JSONObject, so a reply of any other type fails here with
        // ClassCastException.
        return (JSONObject) all.get(i);
    }

    /** 最后一个回复 */
    public JSONObject last() {
        // With no replies this asks for index -1 and throws.
        return reply(all.size() - 1);
    }

    /** 在自己线程上回复的任务稍后才回：最多等 5 秒，到有 n 个回复 */
    public synchronized Replies await(int n) throws InterruptedException {
        // Returns after 5 seconds even with fewer than n replies, so callers must check the count
        // themselves. wait(100) releases the lock, which lets the invoke methods add replies while
        // this waits.
        long end = System.currentTimeMillis() + 5000;
        while (all.size() < n && System.currentTimeMillis() < end) {
            wait(100);
        }
        return this;
    }

    /** 各回复的 JSON 文本 */
    public static List<String> json(List<?> replies) {
        List<String> texts = new ArrayList<>();
        for (Object reply : replies) {
            texts.add(JSON.toJSONString(reply));
        }
        return texts;
    }

    /** 宿主的页面：一个已启动的 Activity */
    public static Activity page() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 模块放在页面的 WXSDKInstance 上，像宿主那样 */
    public static <T extends WXModule> T hosted(T module, Context page) {
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    public static <T extends WXModule> T hosted(T module) {
        return hosted(module, page());
    }
}
