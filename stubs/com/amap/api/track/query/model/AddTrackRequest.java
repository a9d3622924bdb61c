// Replacement for the AMap track (猎鹰) SDK's AddTrackRequest (not served by any registry): a new track
// of a terminal.
package com.amap.api.track.query.model;

public class AddTrackRequest {
    public final long sid;
    public final long tid;

    public AddTrackRequest(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }
}
