package com.fenbelor.mylibrary.ui.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 页面基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 下一步回调
     */
    public interface DoNext {
        void onNext();
    }
}
