// Replacement for the AMap track (猎鹰) SDK's AddTrackResponse (not served by any registry): the id of the
// track created.
package com.amap.api.track.query.model;

public class AddTrackResponse extends BaseResponse {
    private final long trid;

    public AddTrackResponse(String errorMsg, long trid) {
        super(errorMsg);
        this.trid = trid;
    }

    public long getTrid() {
        return trid;
    }
}
