// Replacement for the AMap track (猎鹰) SDK's HistoryTrackRequest (not served by any registry): all points of
// a terminal from startTime to endTime (ms), page `page` of pageSize points. The other arguments
// are options of the server's processing of the points; the local store applies none of them.
package com.amap.api.track.query.model;

public class HistoryTrackRequest {
    public final long sid;
    public final long tid;
    public final long startTime;
    public final long endTime;
    public final int page;
    public final int pageSize;

    public HistoryTrackRequest(long sid, long tid, long startTime, long endTime, int option1,
                               int option2, int option3, int option4, int page, int pageSize,
                               String option5) {
        this.sid = sid;
        this.tid = tid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.page = page;
        this.pageSize = pageSize;
    }
}
