/*
 * Holds the relative folder names used under the app's storage, the tracking terminal name, and
 * the permission codes.
 */
package com.fenbelor.mylibrary.ui.utillib;

/**
 * 常量
 */
public class Constants {
    /**
     * Every folder below starts with this prefix and ends in a slash, so each can be joined
     * straight onto a base path or file name.
     */
    public static final String SdDirName = "ymlibrary/";
    public static final String picDir = SdDirName + "pic/";
    public static final String headimgDir = SdDirName + "headimg/";
    // photoDir、videoDir 后面还要跟账号 id 和 "/"
    public static final String photoDir = SdDirName + "photo/";
    public static final String videoDir = SdDirName + "video/";
    /**
     * DownloadUtils passes this as the subfolder of the app's external files directory.
     */
    public static final String downloadDir = SdDirName + "download/";
    // 猎鹰终端名称
    public static final String TERMINAL_NAME = "huaanyun";

    /**
     * 用户权限编码（userData.right 里逗号分隔）
     */
    public static class RightsList {
        // 云台控制
        public static final String CLOUD_OPERATE = "9003";
        // 语音对讲
        public static final String TALK = "9004";
    }
}
