// Stand-in for the EZVIZ SDK's com.videogo.openapi.bean.EZVideoQualityInfo (the SDK is not served
// by any registry): one video level a camera offers (its "videoLevels" in the devices file).
package com.videogo.openapi.bean;

public class EZVideoQualityInfo {
    private final int videoLevel;

    public EZVideoQualityInfo(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    public int getVideoLevel() {
        return videoLevel;
    }
}
