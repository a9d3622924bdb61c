// Replacement for the AMap track (猎鹰) SDK's QueryTrackRequest (not served by any registry): the tracks of
// a terminal (trid -1: all of them) with their points from startTime to endTime (ms), page `page`
// of pageSize tracks. The arguments in between are options of the server's processing of the
// points; the local store applies none of them and answers with the points as gathered.
package com.amap.api.track.query.model;

public class QueryTrackRequest {
    public final long sid;
    public final long tid;
    public final long trid;
    public final long startTime;
    public final long endTime;
    public final int page;
    public final int pageSize;

    public QueryTrackRequest(long sid, long tid, long trid, long startTime, long endTime,
                             int option1, int option2, int option3, int option4, int option5,
                             int option6, int option7, int page, int pageSize) {
        this.sid = sid;
        this.tid = tid;
        this.trid = trid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.page = page;
        this.pageSize = pageSize;
    }
}
