/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds.
 */
package com.fenbelor.mylibrary.ui.utillib;

import java.util.Locale;

/**
 * 时长工具
 */
public class TimeUtil {

    /**
     * 毫秒时长转 HH:mm:ss，例如 75000 为 00:01:15
     */
    public static String getHMSTime(long time) {
        // Leftover milliseconds are dropped, and hours are not wrapped at 24. For example,
        // 90,000,000 ms gives 25:00:00.
        long seconds = time / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
