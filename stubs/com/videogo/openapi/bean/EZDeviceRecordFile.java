// Stand-in for the EZVIZ SDK's com.videogo.openapi.bean.EZDeviceRecordFile (the SDK is not served
// by any registry): a recorded segment on the device's own storage (a "records" entry of the
// devices file with "cloud": false).
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZDeviceRecordFile extends RecordFile {

    public EZDeviceRecordFile(Calendar startTime, Calendar stopTime) {
        super(startTime, stopTime);
    }
}
