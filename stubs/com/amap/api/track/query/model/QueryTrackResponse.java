// Replacement for the AMap track (猎鹰) SDK's QueryTrackResponse (not served by any registry): the tracks
// found, each with its points in the range.
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.Track;

import java.util.List;

public class QueryTrackResponse extends BaseResponse {
    private final List<Track> tracks;

    public QueryTrackResponse(String errorMsg, List<Track> tracks) {
        super(errorMsg);
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
