/*
 * The state of one camera on a video page: its device and channel info, a lazily created player,
 * and flags for mode, playback status, sound, pan-tilt movement and traffic/Wi-Fi checks. The
 * player can be created only after both setEzDeviceInfo and setEzCameraInfo have been called.
 * isOffline also depends on the device info.
 */
package com.fenbelor.mylibrary.ui.module.bean;

import com.fenbelor.mylibrary.YSModule;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * 视频页面的一路摄像头：设备、通道、播放器和播放状态
 */
public class CameraInfo {

    public enum CameraMode {
        LIVE, PLAYBACK
    }

    public enum CameraStatus {
        LIVEPLAYING, LIVEPAUSE, LIVESTOP, PLAYBACKING, PLAYBACKPAUSE, PLAYBACKSTOP
    }

    /**
     * A new camera starts in live mode with playback stopped.
     */
    private CameraMode mode = CameraMode.LIVE;
    /**
     * The status values are split by mode, with LIVE* for live and PLAYBACK* for playback. They
     * are set independently of mode, so callers keep the two consistent.
     */
    private CameraStatus status = CameraStatus.LIVESTOP;
    private EZDeviceInfo ezDeviceInfo;
    private EZCameraInfo ezCameraInfo;
    private EZPlayer ezPlayer;
    private String cameraName;
    private String devId;
    private String deviceId;
    // 是否打开声音
    private boolean openSound;
    // 是否在云台控制
    private boolean moving;
    private boolean checkedFlow;
    private boolean checkedWifi;

    public CameraMode getMode() {
        return mode;
    }

    public void setMode(CameraMode mode) {
        this.mode = mode;
    }

    public CameraStatus getStatus() {
        return status;
    }

    public void setStatus(CameraStatus status) {
        this.status = status;
    }

    public EZDeviceInfo getEzDeviceInfo() {
        return ezDeviceInfo;
    }

    public void setEzDeviceInfo(EZDeviceInfo ezDeviceInfo) {
        this.ezDeviceInfo = ezDeviceInfo;
    }

    public EZCameraInfo getEzCameraInfo() {
        return ezCameraInfo;
    }

    public void setEzCameraInfo(EZCameraInfo ezCameraInfo) {
        this.ezCameraInfo = ezCameraInfo;
    }

    /**
     * 第一次调用时按设备序列号和通道号创建播放器，之后返回同一个
     */
    public EZPlayer getEzPlayer() {
        // Returns null while either info is missing and tries again on the next call. Once a
        // player is created, later info changes do not replace it.
        if (ezPlayer == null && ezDeviceInfo != null && ezCameraInfo != null) {
            ezPlayer = YSModule.getEzOpenSdkInstance().createPlayer(ezDeviceInfo.getDeviceSerial(), ezCameraInfo.getCameraNo());
        }
        return ezPlayer;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 设备状态不是 1（在线）即离线
     */
    public boolean isOffline() {
        // Missing device info counts as online, so isOffline is false until setEzDeviceInfo has
        // been called.
        return ezDeviceInfo != null && ezDeviceInfo.getStatus() != 1;
    }

    public boolean getOpenSound() {
        return openSound;
    }

    public void setOpenSound(boolean openSound) {
        this.openSound = openSound;
    }

    public boolean isMoving() {
        return moving;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    /**
     * Only a setter exists for this flag. checkedWifi has both a getter and a setter.
     */
    public void setCheckedFlow(boolean checkedFlow) {
        this.checkedFlow = checkedFlow;
    }

    public boolean isCheckedWifi() {
        return checkedWifi;
    }

    public void setCheckedWifi(boolean checkedWifi) {
        this.checkedWifi = checkedWifi;
    }
}
