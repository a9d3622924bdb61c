// Stand-in for HMS Push's com.huawei.hms.push.RemoteMessage (HMS Push SDK, not served): a data message
// HMS Core hands to the app; it carries the data payload it was made with.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
