// Part of the EZVIZ SDK stand-in (the SDK is not served by any registry): what the device's and the
// cloud's recorded segments share, their start and stop times.
package com.videogo.openapi.bean;

import java.util.Calendar;

class RecordFile {
    private Calendar startTime;
    private Calendar stopTime;

    RecordFile(Calendar startTime, Calendar stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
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
