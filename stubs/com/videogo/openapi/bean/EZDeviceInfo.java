// Stand-in for the EZVIZ SDK's com.videogo.openapi.bean.EZDeviceInfo (the SDK is not served by any
// registry): a device as EZOpenSDK.getDeviceInfo reads it from the devices file.
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import java.util.List;

public class EZDeviceInfo {
    private final String deviceSerial;
    private final int status;
    private final int isEncrypt;
    private final boolean supportPTZ;
    private final EZConstants.EZTalkbackCapability supportTalk;
    private final List<EZCameraInfo> cameraInfoList;

    public EZDeviceInfo(String deviceSerial, int status, int isEncrypt, boolean supportPTZ,
                        EZConstants.EZTalkbackCapability supportTalk, List<EZCameraInfo> cameraInfoList) {
        this.deviceSerial = deviceSerial;
        this.status = status;
        this.isEncrypt = isEncrypt;
        this.supportPTZ = supportPTZ;
        this.supportTalk = supportTalk;
        this.cameraInfoList = cameraInfoList;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    /** 1 在线，2 不在线 */
    public int getStatus() {
        return status;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }

    public EZConstants.EZTalkbackCapability isSupportTalk() {
        return supportTalk;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }
}
