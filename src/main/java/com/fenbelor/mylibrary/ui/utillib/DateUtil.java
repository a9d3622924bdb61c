package com.fenbelor.mylibrary.ui.utillib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
    /** 毫秒时间转 yyyy-MM-dd HH:mm:ss */
    public static String getDatetime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
