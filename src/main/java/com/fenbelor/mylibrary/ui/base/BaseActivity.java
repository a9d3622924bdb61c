/*
 * The base for this library's pages. It prepares a loading dialog and provides small helpers for
 * context, strings, empty checks and a one-button message dialog.
 */
package com.fenbelor.mylibrary.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbelor.mylibrary.ui.view.CustomDialog;

/**
 * 页面基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 加载中对话框，查询前显示，查询结束后关闭
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so subclasses must call super.onCreate before they use the dialog.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Both getContext and getActivity return this activity itself.
     */
    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public String getStringById(int resId) {
        return getString(resId);
    }

    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 提示框：只有一个确定按钮
     */
    public void showWarmingToastDialog(int resId) {
        // The message comes from a string resource, and the single button has no listener
        // attached.
        new CustomDialog.Builder(this)
                .setMessage(getString(resId))
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    /**
     * 下一步回调
     */
    public interface DoNext {
        void onNext();
    }
}
