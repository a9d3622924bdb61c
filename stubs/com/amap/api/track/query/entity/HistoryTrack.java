// Replacement for the AMap track (猎鹰) SDK's HistoryTrack (not served by any registry): the points
// of a terminal in the asked range (count is all of them, points the asked page).
package com.amap.api.track.query.entity;

import java.util.List;

public class HistoryTrack {
    private final int count;
    private final List<Point> points;

    public HistoryTrack(int count, List<Point> points) {
        this.count = count;
        this.points = points;
    }

    public int getCount() {
        return count;
    }

    public List<Point> getPoints() {
        return points;
    }
}
