// Replacement for the AMap track (猎鹰) SDK's AddTerminalRequest (not served by any registry): a new
// terminal's name and service.
package com.amap.api.track.query.model;

public class AddTerminalRequest {
    public final String name;
    public final long sid;

    public AddTerminalRequest(String name, long sid) {
        this.name = name;
        this.sid = sid;
    }
}
