/*
 * Looks up a device by serial number on an IO thread. It finds the requested channel and delivers
 * a CameraInfo, or a failure, to the attached page on the main thread. The page reference comes
 * from RootPresenter and is null once the page detaches.
 */
package com.fenbelor.mylibrary.ui.presenter;

import android.content.Context;

import com.fenbelor.mylibrary.YSModule;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.root.RootPresenter;
import com.fenbelor.mylibrary.ui.utillib.RxUtil;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.subscribers.ResourceSubscriber;

/**
 * 视频播放页面的 Presenter：查询萤石设备信息
 */
public class VideoPlayPresenter extends RootPresenter<VideoPlayContract.View> {

    /**
     * 按序列号查询设备，找到对应通道后组装 CameraInfo，在 UI 线程回调页面
     */
    public void loadHttpYsInfo(Context context, final String deviceSerial, final int cameraNo, final String deviceId, final String cameraName) {
        // The SDK call inside blocks. The RxUtil transformer runs it on the IO scheduler and
        // delivers the result on the main thread. The subscription is neither kept nor disposed,
        // so a late result is caught only by the mView check.
        Flowable.create(new FlowableOnSubscribe<CameraInfo>() {
            @Override
            public void subscribe(FlowableEmitter<CameraInfo> e) throws Exception {
                // This is a blocking network call. It can throw, and the Flowable then routes the
                // exception to onError.
                EZDeviceInfo deviceInfo = YSModule.getEzOpenSdkInstance().getDeviceInfo(deviceSerial);
                CameraInfo cameraInfo = null;
                if (deviceInfo != null && deviceInfo.getCameraInfoList() != null) {
                    for (EZCameraInfo ezCameraInfo : deviceInfo.getCameraInfoList()) {
                        // The first camera whose number matches cameraNo is used. If the device
                        // reports no camera with that number, the result is an error.
                        if (ezCameraInfo.getCameraNo() == cameraNo) {
                            cameraInfo = new CameraInfo();
                            cameraInfo.setMode(CameraInfo.CameraMode.LIVE);
                            cameraInfo.setEzDeviceInfo(deviceInfo);
                            cameraInfo.setEzCameraInfo(ezCameraInfo);
                            cameraInfo.setDevId(deviceId);
                            // The same deviceId is stored in both id fields of CameraInfo.
                            cameraInfo.setDeviceId(deviceId);
                            cameraInfo.setCameraName(cameraName);
                            break;
                        }
                    }
                }
                // A null device, a null camera list or no matching channel all end here as an
                // IllegalStateException.
                if (cameraInfo == null) {
                    e.onError(new IllegalStateException("没有找到通道 " + deviceSerial + "/" + cameraNo));
                } else {
                    e.onNext(cameraInfo);
                    e.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER).compose(RxUtil.<CameraInfo>rxScheduleHelper()).subscribeWith(new ResourceSubscriber<CameraInfo>() {
            @Override
            public void onNext(CameraInfo cameraInfo) {
                // mView is null once detachView has run. A result that arrives after the page is
                // destroyed is dropped.
                if (mView != null) {
                    mView.showHttpYsInfoResult(true, cameraInfo);
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                if (mView != null) {
                    // Every failure reaches the page as false with a null CameraInfo. The
                    // exception is only printed.
                    mView.showHttpYsInfoResult(false, null);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
