// Replacement for the AMap track (猎鹰) SDK's QueryTerminalRequest (not served by any registry): a terminal
// looked up by its name in a service.
package com.amap.api.track.query.model;

public class QueryTerminalRequest {
    public final long sid;
    public final String name;

    public QueryTerminalRequest(long sid, String name) {
        this.sid = sid;
        this.name = name;
    }
}
