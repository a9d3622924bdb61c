// Replacement for the AMap track (猎鹰) SDK's com.amap.api.track.TrackParam (not served by any
// registry): which service, terminal and track a tracking session belongs to.
package com.amap.api.track;

public class TrackParam {
    final long sid;
    final long tid;
    long trackId;

    public TrackParam(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}
