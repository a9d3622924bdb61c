/*
 * Checks OfficeOnline's two host calls. initOffice replies at once and starts the X5 kernel
 * download in the background. openYS starts FileDisplayActivity with the file type and watermark
 * text, and replies with the path. Results the SDK reports on its own threads are read back from
 * log lines tagged 返回数据 through the logged helper.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenbelor.mylibrary.ui.FileDisplayActivity;
import com.fenbelor.ymlibrary.R;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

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

    /**
     * Takes a Context rather than an Activity, so openYS can also be hosted on the Application.
     */
    private OfficeOnline module(Context context) {
        return Replies.hosted(new OfficeOnline(), context);
    }

    /**
     * Substring match against every message logged under the tag, in any order.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("返回数据")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void initOfficeRepliesAtOnceAndStartsTheKernelDownload() throws Exception {
        // X5 SDK 的联网请求全部指向本机一个关闭的端口，测试不连外网
        ProxySelector old = ProxySelector.getDefault();
        // The previous default selector is restored in finally, so later tests are not left
        // pointing every request at a refused port.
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
            // The reply must arrive synchronously, before any download result.
            assertEquals("{\"code\":\"initOffice\"}", replies.all.get(0).toString());
            assertTrue(QbSdk.getDownloadWithoutWifi());
            // 内核下载已发起，连不上，SDK 把这次失败（110）报给监听
            for (int i = 0; i < 200 && !logged("onDownloadFinish is 110"); i++) Thread.sleep(50);
            // The loop above polls up to 200 times at 50 ms, about ten seconds, because the
            // download result is reported on another thread; this assert fails if the line never
            // appeared.
            assertTrue(logged("onDownloadFinish is 110"));
        } finally {
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void openYSOpensTheReaderUnderTheWatermarkAndRepliesThePathEvenWithoutAnActivity() {
        // The watermark text is passed under the key warter and must come out unchanged as the
        // tv_watermark text.
        JSONObject options = JSONObject.parseObject("{\"path\":\"/sdcard/a.docx\",\"warter\":\"张三 0417\",\"fileType\":\"docx\"}");
        Activity page = Replies.page();
        module(page).openYS(options, replies);
        assertEquals("{\"path\":\"/sdcard/a.docx\"}", replies.all.get(0).toString());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("docx", intent.getStringExtra("fileType"));

        // The started Intent is replayed to build the screen; the reader frame's first child must
        // be a TbsReaderView.
        FileDisplayActivity screen = Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();
        assertEquals("张三 0417", ((TextView) screen.findViewById(R.id.tv_watermark)).getText().toString());
        ViewGroup reader = screen.findViewById(R.id.fl_reader);
        assertTrue(reader.getChildAt(0) instanceof TbsReaderView);
        // 没有 X5 内核，阅读器对 docx 回答打不开
        assertTrue(logged("阅读器打开 docx：false"));

        // 不是 Activity 时不打开页面，照样回 path
        module(App.INSTANCE).openYS(options, replies);
        // With the Application as context, only the reply is added and no Activity is started.
        assertEquals(2, replies.all.size());
        assertNull(shadowOf(App.INSTANCE).getNextStartedActivity());
    }
}
