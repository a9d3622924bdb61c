// Stand-in for the EZVIZ SDK's com.videogo.openapi.bean.EZCloudRecordFile (the SDK is not served
// by any registry): a recorded segment in the EZVIZ cloud (a "records" entry of the devices file
// with "cloud": true) of one camera.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZCloudRecordFile extends RecordFile {

    public EZCloudRecordFile(Calendar startTime, Calendar stopTime) {
        super(startTime, stopTime);
    }
}
