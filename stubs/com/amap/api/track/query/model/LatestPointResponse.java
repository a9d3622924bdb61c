// Replacement for the AMap track (猎鹰) SDK's LatestPointResponse (not served by any registry): only the type
// of an OnTrackListener callback; no query this replacement answers produces it.
package com.amap.api.track.query.model;

public class LatestPointResponse {
}
