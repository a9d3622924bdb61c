// Replacement for the AMap track (猎鹰) SDK's OnTrackListener (not served by any registry): the answers of
// the track service's queries.
package com.amap.api.track.query.model;

public interface OnTrackListener {
    void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse);

    void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse);

    void onDistanceCallback(DistanceResponse distanceResponse);

    void onLatestPointCallback(LatestPointResponse latestPointResponse);

    void onAddTrackCallback(AddTrackResponse addTrackResponse);

    void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse);

    void onParamErrorCallback(ParamErrorResponse paramErrorResponse);

    void onQueryTrackCallback(QueryTrackResponse queryTrackResponse);
}
