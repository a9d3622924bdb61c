// Stand-in for the EZVIZ SDK's com.videogo.openapi.bean.EZCameraInfo (the SDK is not served by any
// registry): one camera (channel) of a device, built by EZOpenSDK.getDeviceInfo from the devices
// file: its number, the video levels it offers and its current level.
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import java.util.ArrayList;

public class EZCameraInfo {
    private final String deviceSerial;
    private final int cameraNo;
    private final ArrayList<EZVideoQualityInfo> videoQualityInfos;
    private int videoLevel;

    public EZCameraInfo(String deviceSerial, int cameraNo, ArrayList<EZVideoQualityInfo> videoQualityInfos, int videoLevel) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.videoQualityInfos = videoQualityInfos;
        this.videoLevel = videoLevel;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public ArrayList<EZVideoQualityInfo> getVideoQualityInfos() {
        return videoQualityInfos;
    }

    public EZConstants.EZVideoLevel getVideoLevel() {
        for (EZConstants.EZVideoLevel level : EZConstants.EZVideoLevel.values()) {
            if (level.getVideoLevel() == videoLevel) {
                return level;
            }
        }
        return EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }
}
