// Replacement for the AMap track (猎鹰) SDK's com.amap.api.track.OnTrackLifecycleListener (not
// served by any registry): answers of the tracking and gathering lifecycle, a status code and a
// message each (see AMapTrackClient for the codes).
package com.amap.api.track;

public interface OnTrackLifecycleListener {
    void onBindServiceCallback(int status, String msg);

    void onStartTrackCallback(int status, String msg);

    void onStopTrackCallback(int status, String msg);

    void onStartGatherCallback(int status, String msg);

    void onStopGatherCallback(int status, String msg);
}
