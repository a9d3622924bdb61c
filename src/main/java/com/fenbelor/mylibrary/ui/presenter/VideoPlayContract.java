/*
 * Declares the callback that the video play page receives when a device lookup ends.
 */
package com.fenbelor.mylibrary.ui.presenter;

import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;

/**
 * 视频播放页面与其 Presenter 的约定
 */
public interface VideoPlayContract {

    interface View {
        /**
         * 设备信息查询结果（UI 线程）
         */
        void showHttpYsInfoResult(boolean isOK, CameraInfo cameraInfo);
    }
}
