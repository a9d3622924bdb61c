/*
 * Converts dp to pixels with the screen density.
 */
package com.fenbelor.mylibrary.ui.utillib;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
        // is 28 px.
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }
}
