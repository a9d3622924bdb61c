/*
 * Treats null and whitespace-only text as empty and gives a fallback value for it.
 */
package com.fenbelor.mylibrary.ui.utillib;

/**
 * 字符串工具
 */
public class StringUtil {
    public static boolean empty(String str) {
        // trim removes characters at or below space. For example, " \t" counts as empty, but text
        // with other characters does not.
        return str == null || str.trim().length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !empty(str);
    }

    /**
     * 文本为空时用默认值
     */
    public static String setTextContent(String text, String defText) {
        // The fallback is used for whitespace-only text too, not only for null.
        return empty(text) ? defText : text;
    }
}
