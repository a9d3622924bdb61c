/*
 * A no-op implementation of every AMap track query callback. A listener can subclass it and
 * override only the responses it handles. Every response it does not override is silently dropped.
 */
package com.fenbelor.mylibrary.ui.listener;

import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackResponse;

/**
 * 猎鹰查询回调的空实现，只重写需要的回调
 */
public class SimpleOnTrackListener implements OnTrackListener {
    /**
     * Empty like the others, so a terminal query result is ignored unless a subclass handles it.
     */
    @Override
    public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
    }

    @Override
    public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {
    }

    @Override
    public void onDistanceCallback(DistanceResponse distanceResponse) {
    }

    @Override
    public void onLatestPointCallback(LatestPointResponse latestPointResponse) {
    }

    @Override
    public void onAddTrackCallback(AddTrackResponse addTrackResponse) {
    }

    @Override
    public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
    }

    /**
     * Parameter errors are dropped too, so a subclass that sends queries should override this to
     * see why a request was rejected.
     */
    @Override
    public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {
    }

    @Override
    public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {
    }
}
