// Stand-in for the EZVIZ SDK's com.videogo.openapi.bean.EZCloudRecordFile (the SDK is not served
// by any registry): a recorded segment in the EZVIZ cloud (a "records" entry of the devices file
// with "cloud": true) of one camera.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZCloudRecordFile {
    private final String deviceSerial;
    private final int cameraNo;
    private Calendar startTime;
    private Calendar stopTime;

    public EZCloudRecordFile(String deviceSerial, int cameraNo, Calendar startTime, Calendar stopTime) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(Calendar stopTime) {
        this.stopTime = stopTime;
    }
}
