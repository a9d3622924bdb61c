package com.fenbelor.mylibrary.ui;

import android.app.Activity;

/**
 * TestActivity、webviewActivity 的基类
 */
public class BaeACtivity extends Activity {
}
