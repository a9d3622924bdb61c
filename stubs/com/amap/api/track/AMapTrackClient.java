// Replacement for the AMap track (猎鹰) SDK's client com.amap.api.track.AMapTrackClient, which is
// not served by any registry and works against AMap's track server. Here the service's work is
// done on this machine: terminals (by service id and name), tracks and their points are kept in
// a JSON file under the app's files dir; while gathering, each fix of the device (Android's
// LocationManager) becomes a point of the current track; the queries answer from the stored
// points in the asked time range. Answers come later on the main thread, as the SDK's do.
// Lifecycle codes: 2005 track started, 2007 track already started, 2010 gathering started, 2009
// gathering already started, 2013 gathering stopped, 2014 track stopped; -1 for a refusal.
package com.amap.api.track;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.Track;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AMapTrackClient {
    private static final String TAG = "AMapTrackClient";
    private static final String STORE = "amap_track.json";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int gatherIntervalSeconds = 5;
    private long trackId;
    private TrackParam tracking;
    private LocationListener gatherer;

    public AMapTrackClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** 采集间隔与上传间隔（秒）；点存在本机，只用采集间隔 */
    public void setInterval(int gatherIntervalSeconds, int packIntervalSeconds) {
        this.gatherIntervalSeconds = gatherIntervalSeconds;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void startTrack(TrackParam param, final OnTrackLifecycleListener listener) {
        final int status;
        final String msg;
        if (tracking != null) {
            status = 2007;
            msg = "轨迹服务已经启动";
        } else if (!terminalExists(param.sid, param.tid)) {
            status = -1;
            msg = "终端不存在：" + param.tid;
        } else {
            tracking = param;
            status = 2005;
            msg = "轨迹服务启动成功";
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartTrackCallback(status, msg);
            }
        });
    }

    public void stopTrack(TrackParam param, final OnTrackLifecycleListener listener) {
        final boolean stopped = tracking != null && tracking.tid == param.tid;
        if (stopped) {
            tracking = null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTrackCallback(stopped ? 2014 : -1,
                        stopped ? "轨迹服务已停止" : "该终端的轨迹服务未启动");
            }
        });
    }

    public void startGather(final OnTrackLifecycleListener listener) {
        int status;
        String msg;
        if (tracking == null) {
            status = -1;
            msg = "轨迹服务未启动";
        } else if (gatherer != null) {
            status = 2009;
            msg = "定位采集已经开启";
        } else {
            final long tid = tracking.tid;
            final long trid = trackId != 0 ? trackId : tracking.trackId;
            gatherer = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    addPoint(tid, trid, location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : manager.getProviders(true)) {
                    if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        manager.requestLocationUpdates(provider, gatherIntervalSeconds * 1000L, 0f,
                                gatherer, Looper.getMainLooper());
                    }
                }
                status = 2010;
                msg = "定位采集开启成功";
            } catch (SecurityException e) {
                gatherer = null;
                status = -1;
                msg = "没有定位权限：" + e.getMessage();
            }
        }
        final int s = status;
        final String m = msg;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(s, m);
            }
        });
    }

    public void stopGather(final OnTrackLifecycleListener listener) {
        final boolean stopped = gatherer != null;
        if (stopped) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gatherer);
            gatherer = null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopGatherCallback(stopped ? 2013 : -1, stopped ? "定位采集已停止" : "定位采集未开启");
            }
        });
    }

    public void queryTerminal(QueryTerminalRequest request, final OnTrackListener listener) {
        JSONObject terminal = findTerminal(load(), request.sid, request.name);
        final QueryTerminalResponse response =
                new QueryTerminalResponse(null, terminal == null ? 0 : terminal.getLongValue("tid"));
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryTerminalCallback(response);
            }
        });
    }

    public void addTerminal(AddTerminalRequest request, final OnTrackListener listener) {
        final AddTerminalResponse response;
        synchronized (AMapTrackClient.class) {
            JSONObject store = load();
            if (findTerminal(store, request.sid, request.name) != null) {
                response = new AddTerminalResponse("终端已存在：" + request.name, 0);
            } else {
                long tid = nextId(store);
                JSONObject terminal = new JSONObject();
                terminal.put("sid", request.sid);
                terminal.put("tid", tid);
                terminal.put("name", request.name);
                store.getJSONArray("terminals").add(terminal);
                save(store);
                response = new AddTerminalResponse(null, tid);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onCreateTerminalCallback(response);
            }
        });
    }

    public void addTrack(AddTrackRequest request, final OnTrackListener listener) {
        final AddTrackResponse response;
        synchronized (AMapTrackClient.class) {
            JSONObject store = load();
            if (!terminalExists(request.sid, request.tid)) {
                response = new AddTrackResponse("终端不存在：" + request.tid, 0);
            } else {
                long trid = nextId(store);
                JSONObject track = new JSONObject();
                track.put("sid", request.sid);
                track.put("tid", request.tid);
                track.put("trid", trid);
                store.getJSONArray("tracks").add(track);
                save(store);
                response = new AddTrackResponse(null, trid);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAddTrackCallback(response);
            }
        });
    }

    /** 终端的轨迹（trid 为 -1 时全部），每条带时间范围内的点；没有点的轨迹不返回 */
    public void queryTerminalTrack(QueryTrackRequest request, final OnTrackListener listener) {
        final QueryTrackResponse response;
        if (!terminalExists(request.sid, request.tid)) {
            response = new QueryTrackResponse("终端不存在：" + request.tid, null);
        } else {
            JSONObject store = load();
            List<Track> tracks = new ArrayList<>();
            for (Object o : store.getJSONArray("tracks")) {
                JSONObject track = (JSONObject) o;
                long trid = track.getLongValue("trid");
                if (track.getLongValue("tid") == request.tid && (request.trid == -1 || request.trid == trid)) {
                    List<Point> points = points(store, request.tid, trid, request.startTime, request.endTime);
                    if (!points.isEmpty()) {
                        tracks.add(new Track(trid, points));
                    }
                }
            }
            response = new QueryTrackResponse(null, page(tracks, request.page, request.pageSize));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryTrackCallback(response);
            }
        });
    }

    /** 终端在时间范围内的所有点，按时间排序；count 为总数，points 为所请求的一页 */
    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        final HistoryTrackResponse response;
        if (!terminalExists(request.sid, request.tid)) {
            response = new HistoryTrackResponse("终端不存在：" + request.tid, null);
        } else {
            List<Point> points = points(load(), request.tid, null, request.startTime, request.endTime);
            response = new HistoryTrackResponse(null,
                    new HistoryTrack(points.size(), page(points, request.page, request.pageSize)));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onHistoryTrackCallback(response);
            }
        });
    }

    private void addPoint(long tid, long trid, Location location) {
        synchronized (AMapTrackClient.class) {
            JSONObject store = load();
            JSONObject point = new JSONObject();
            point.put("tid", tid);
            point.put("trid", trid);
            point.put("lat", location.getLatitude());
            point.put("lng", location.getLongitude());
            point.put("time", location.getTime());
            store.getJSONArray("points").add(point);
            save(store);
        }
    }

    private boolean terminalExists(long sid, long tid) {
        for (Object o : load().getJSONArray("terminals")) {
            JSONObject terminal = (JSONObject) o;
            if (terminal.getLongValue("sid") == sid && terminal.getLongValue("tid") == tid) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject findTerminal(JSONObject store, long sid, String name) {
        for (Object o : store.getJSONArray("terminals")) {
            JSONObject terminal = (JSONObject) o;
            if (terminal.getLongValue("sid") == sid && terminal.getString("name").equals(name)) {
                return terminal;
            }
        }
        return null;
    }

    private static List<Point> points(JSONObject store, long tid, Long trid, long start, long end) {
        List<Point> points = new ArrayList<>();
        for (Object o : store.getJSONArray("points")) {
            JSONObject p = (JSONObject) o;
            long time = p.getLongValue("time");
            if (p.getLongValue("tid") == tid && (trid == null || p.getLongValue("trid") == trid)
                    && time >= start && time <= end) {
                points.add(new Point(p.getDoubleValue("lat"), p.getDoubleValue("lng"), time));
            }
        }
        points.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        return points;
    }

    private static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * pageSize));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static long nextId(JSONObject store) {
        // Terminals and tracks draw ids from one counter kept in the file and starting at 1,
        // whereas AMap's track server assigns these ids itself.
        long id = store.getLongValue("lastId") + 1;
        store.put("lastId", id);
        return id;
    }

    private JSONObject load() {
        synchronized (AMapTrackClient.class) {
            // The store is one file per app install, so its terminals, tracks and points are not
            // shared with other devices and are lost when the app's data is cleared. On AMap's
            // track server, any client using the same service id sees them.
            File file = new File(context.getFilesDir(), STORE);
            JSONObject store = null;
            try {
                if (file.exists()) {
                    store = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                Log.e(TAG, "轨迹数据读取失败", e);
            }
            if (store == null) {
                store = new JSONObject();
            }
            for (String key : new String[]{"terminals", "tracks", "points"}) {
                if (store.getJSONArray(key) == null) {
                    store.put(key, new JSONArray());
                }
            }
            return store;
        }
    }

    private void save(JSONObject store) {
        try {
            Files.write(new File(context.getFilesDir(), STORE).toPath(),
                    store.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "轨迹数据保存失败", e);
        }
    }
}
