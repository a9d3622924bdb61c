// Replacement for the AMap track (猎鹰) SDK's Point (not served by any registry): one stored fix.
package com.amap.api.track.query.entity;

public class Point {
    private final double lat;
    private final double lng;
    private final long time;

    public Point(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** 定位时间（ms） */
    public long getTime() {
        return time;
    }
}
