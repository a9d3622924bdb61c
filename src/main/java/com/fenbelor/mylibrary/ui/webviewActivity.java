/*
 * Shows the WebView layout and, in onCreate, loads one fixed URL string into it; this class
 * changes no WebView settings and sets no client.
 */
package com.fenbelor.mylibrary.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.ymlibrary.R;

import java.net.URLEncoder;

public class webviewActivity extends BaseActivity {
    WebView webview;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webview=findViewById(R.id.webview);

        // 进行url编码
        String url="https://qr.alipay.com/PAYMENT_CODE_PLACEHOLDER";
        String urlEncode = URLEncoder.encode(url);
        webview.loadUrl(url);

    }
}
