// Replacement for the AMap track (猎鹰) SDK's HistoryTrackResponse (not served by any registry): the points
// found.
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.HistoryTrack;

public class HistoryTrackResponse extends BaseResponse {
    private final HistoryTrack historyTrack;

    public HistoryTrackResponse(String errorMsg, HistoryTrack historyTrack) {
        super(errorMsg);
        this.historyTrack = historyTrack;
    }

    public HistoryTrack getHistoryTrack() {
        return historyTrack;
    }
}
