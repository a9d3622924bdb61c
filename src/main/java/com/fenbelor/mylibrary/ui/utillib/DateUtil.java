/*
 * Formats millisecond times and parses date text. Each call creates its own SimpleDateFormat, so
 * no formatter is shared between threads.
 */
package com.fenbelor.mylibrary.ui.utillib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
    public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 毫秒时间转 yyyy-MM-dd HH:mm:ss */
    public static String getDatetime(long time) {
        // Uses the device's default time zone. For example, 0 in a UTC+8 zone gives 1970-01-01
        // 08:00:00.
        return new SimpleDateFormat(DEFAULT_DATETIME_FORMAT, Locale.CHINA).format(new Date(time));
    }

    /**
     * 按格式解析时间，解析不了返回 null
     */
    public static Date parseDate(String date, String format) {
        try {
            // Leading text that fits the pattern parses, even if extra characters follow it. A
            // null date is not a ParseException.
            return new SimpleDateFormat(format, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
