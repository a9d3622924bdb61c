package com.fenbelor.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenbelor.mylibrary.ui.FileDisplayActivity;
import com.fenbelor.ymlibrary.R;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfficeOnlineTest {
    private final Replies replies = new Replies();

    private OfficeOnline module(Context context) {
        return Replies.hosted(new OfficeOnline(), context);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("返回数据")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void initOfficeRepliesAtOnceAndTheListenerRestartsTheKernelDownload() throws Exception {
        // X5 SDK 的联网请求全部指向本机一个关闭的端口，测试不连外网
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            module(App.INSTANCE).initOffice(new JSONObject(), replies);
            assertEquals("{\"code\":\"initOffice\"}", replies.all.get(0).toString());
            assertTrue(QbSdk.getDownloadWithoutWifi());
            // 内核配置取不到，SDK 报下载结果 != 100，监听重置后重新 startDownload；
            // SDK 对重复下载的回答 127（STARTDOWNLOAD_OUT_OF_MAXTIME）说明下载确实又发起了
            for (int i = 0; i < 200 && !logged("onDownloadFinish is 127"); i++) Thread.sleep(50);
            assertTrue(logged("onDownloadFinish is 127"));
        } finally {
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void openYSOpensTheViewerWithTheWatermarkAndRepliesThePathEvenWithoutAnActivity() {
        JSONObject options = JSONObject.parseObject("{\"path\":\"/sdcard/a.pdf\",\"warter\":\"张三 0417\",\"fileType\":\"pdf\"}");
        Activity page = Replies.page();
        module(page).openYS(options, replies);
        assertEquals("{\"path\":\"/sdcard/a.pdf\"}", replies.all.get(0).toString());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pdf", intent.getStringExtra("fileType"));

        FileDisplayActivity screen = Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();
        assertEquals("张三 0417", ((TextView) screen.findViewById(R.id.tv_watermark)).getText().toString());
        assertTrue(logged("Current SDK not support TbsReaderView"));

        // 不是 Activity 时不打开页面，照样回 path
        module(App.INSTANCE).openYS(options, replies);
        assertEquals(2, replies.all.size());
        assertNull(shadowOf(App.INSTANCE).getNextStartedActivity());
    }
}
