/*
 * Integer action codes that Event carries and receivers compare against.
 */
package com.fenbelor.mylibrary.ui.eventbus;

/**
 * 事件动作类型
 */
public class ActionType {
    public static class Photo {
        /** 删除了本地图片或录像 */
        public static final int LOCAL_DELETE = 1;
    }
}
