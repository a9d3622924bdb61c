// Replacement for the AMap track (猎鹰) SDK's AddTerminalResponse (not served by any registry): the id of
// the terminal created.
package com.amap.api.track.query.model;

public class AddTerminalResponse extends BaseResponse {
    private final long tid;

    public AddTerminalResponse(String errorMsg, long tid) {
        super(errorMsg);
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }
}
