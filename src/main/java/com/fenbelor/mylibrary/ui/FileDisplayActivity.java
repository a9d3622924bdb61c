/*
 * Shows a document in the X5 TbsReaderView with a watermark TextView over it. show packs the path,
 * the watermark and the file type as extras, and onCreate reads them back under the same keys.
 * preOpen checks the type before openFile loads the file. A type the reader rejects still leaves
 * an open page with the watermark. The reader is stopped in onDestroy.
 */
package com.fenbelor.mylibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.ymlibrary.R;
import com.tencent.smtt.sdk.TbsReaderView;

/**
 * 文档预览：X5 文档阅读器（TbsReaderView）打开 path 处的文件，上面盖一层水印文字。
 * 阅读器加载不了时（没有 X5 内核）页面照样打开、显示水印，阅读器的回答写进日志。
 */
public class FileDisplayActivity extends BaseActivity {
    private TbsReaderView mTbsReaderView;

    /**
     * The extra keys here must match the getStringExtra keys in onCreate, or the page gets null
     * values.
     */
    public static void show(Context context, String path, String watermark, String fileType) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("watermark", watermark);
        intent.putExtra("fileType", fileType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        String path = getIntent().getStringExtra("path");
        String fileType = getIntent().getStringExtra("fileType");
        ((TextView) findViewById(R.id.tv_watermark)).setText(getIntent().getStringExtra("watermark"));
        FrameLayout readerLayout = findViewById(R.id.fl_reader);
        // The callback only logs the reader's actions, so reader errors show up in the log but not
        // on screen.
        mTbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                Log.e("返回数据", "阅读器回调 " + actionType + " " + args + " " + result);
            }
        });
        readerLayout.addView(mTbsReaderView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //阅读器能否打开该类型的文件
        boolean canOpen = mTbsReaderView.preOpen(fileType, false);
        Log.e("返回数据", "阅读器打开 " + fileType + "：" + canOpen);
        // When canOpen is false, no file is loaded and the reader area stays empty under the
        // watermark.
        if (canOpen) {
            Bundle bundle = new Bundle();
            bundle.putString(TbsReaderView.KEY_FILE_PATH, path);
            // Gives the reader a temporary directory under the external path for its working files
            // while it opens the document.
            bundle.putString(TbsReaderView.KEY_TEMP_PATH, FileUtils.getExternalPath() + "TbsReaderTemp");
            mTbsReaderView.openFile(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that follows an onCreate which stopped before the
        // reader was created.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }
}
