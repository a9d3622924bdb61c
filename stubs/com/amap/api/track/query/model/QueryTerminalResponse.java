// Replacement for the AMap track (猎鹰) SDK's QueryTerminalResponse (not served by any registry): the id of
// the terminal found, 0 when none has that name.
package com.amap.api.track.query.model;

public class QueryTerminalResponse extends BaseResponse {
    private final long tid;

    public QueryTerminalResponse(String errorMsg, long tid) {
        super(errorMsg);
        this.tid = tid;
    }

    public boolean isTerminalExist() {
        return tid != 0;
    }

    public long getTid() {
        return tid;
    }
}
