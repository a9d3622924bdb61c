/*
 * Holds one entry of the video detail list: the device record plus the camera's channel number and
 * cover, all as strings. It is serialized back to JSON with fastjson.
 */
package com.fenbelor.mylibrary.ui.module.bean;

import com.alibaba.fastjson.JSON;

/**
 * 视频详情列表的一项：设备信息，加上通道号 cameraNum 和封面 cameraCover。
 */
public class VideoDetailBean {
    public String accId;
    public String demodelType;
    public String devAddress;
    public String devArm;
    public String devControlcode;
    public String devGpsx;
    public String devGpsy;
    public String devId;
    public String devInstdate;
    public String devIsprivate;
    public String devName;
    public String devOnline;
    public String devPhone;
    public String devPlatid;
    public String devPnlactid;
    public String devRemindTime;
    public String deviceIslocal;
    public String deviceUpdatetime;
    public String devmodelId;
    public String devmodelName;
    public String devtypeId;
    public String devtypeName;
    public String devtypeType;
    public String userId;
    public String userInstmen;
    public String userInstunitname;
    public String status;
    public String mCameraStatus;
    public String mPlayType;
    public String cameraNum;
    public String cameraCover;

    @Override
    public String toString() {
        // Prints every public field as one JSON object. The field names become the keys, so
        // renaming a field changes the text that consumers receive.
        return JSON.toJSONString(this);
    }
}
