// Replacement for the AMap track (猎鹰) SDK's Track (not served by any registry): one track of a
// terminal with its stored points in the asked range.
package com.amap.api.track.query.entity;

import java.util.List;

public class Track {
    private final long trid;
    private final List<Point> points;

    public Track(long trid, List<Point> points) {
        this.trid = trid;
        this.points = points;
    }

    public List<Point> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "Track{trid=" + trid + ", points=" + points.size() + "}";
    }
}
