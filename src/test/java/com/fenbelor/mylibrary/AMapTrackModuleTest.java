/*
 * Robolectric tests for AMapTrackModule that call its methods with fastjson argument objects and
 * read its answers from a shared Replies recorder. Answers are posted to the main looper, so
 * reply() idles that looper before it takes the latest entry. The initTrack helper runs setup for
 * account a1 and returns the resolved terminal id, which later calls such as stopTrackService and
 * queryHistoryTrack take back as an argument. Location fixes go in through the shadow
 * LocationManager, point gathering is judged by whether a location-update listener is registered
 * there, and account and track ids are read back from the sp_user preferences.
 */
package com.fenbelor.mylibrary;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.query.entity.Track;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.fenbelor.mylibrary.location.LocationService;
import com.fenbelor.mylibrary.ui.listener.SimpleOnTrackListener;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.utillib.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AMapTrackModuleTest {
    /**
     * Service id used by the AMapTrackClient requests that these tests make themselves, outside
     * the module.
     */
    private static final long SID = 502498L;
    /**
     * JUnit builds a fresh test instance for each test, so every test starts with an empty
     * recorder.
     */
    private final Replies replies = new Replies();

    /**
     * Each call hosts a new module instance, so calling this twice gives the test a second,
     * independent caller.
     */
    private AMapTrackModule module() {
        return Replies.hosted(new AMapTrackModule());
    }

    private static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    /**
     * If no reply has been recorded at all, get(-1) throws; otherwise the last entry is returned,
     * even if an earlier call produced it.
     */
    private JSONObject reply() {
        shadowOf(Looper.getMainLooper()).idle();
        return (JSONObject) replies.invoked.get(replies.invoked.size() - 1);
    }

    private static LocationManager locationManager() {
        return (LocationManager) App.INSTANCE.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A registered update listener is the only sign of gathering that these tests check.
     */
    private static boolean gathering() {
        return !shadowOf(locationManager()).getRequestLocationUpdateListeners().isEmpty();
    }

    private static void fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        // The elapsed time is set from the same millisecond value scaled to nanoseconds, so 1000
        // ms gives 1,000,000,000 ns; the idle below delivers the fix before the method returns.
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        shadowOf(locationManager()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** initTrack for account a1 and its whole chain; answers the terminal id it came to. */
    private long initTrack(AMapTrackModule module) {
        // userData is itself a JSON string nested inside the argument. With no accLocusId the
        // reply code is 0; when accLocusId is given, the code is that terminal id instead.
        module.initTrack(json("{userData:'{\"accId\":\"a1\"}'}"), replies);
        assertEquals(0L, reply().getLongValue("code"));
        module.queryTerminal(json("{}"), replies);
        return reply().getLongValue("terminalId");
    }

    @Test
    public void initTrack_createsUnknownTerminalThenTrackAndGathers() {
        long tid = initTrack(module());
        assertTrue(tid > 0);
        assertEquals("a1", PrefUtils.read("sp_user", "userid", ""));
        // The track id is stored per account, under trackId followed by the account id, and it
        // must differ from the terminal id.
        long trackId = PrefUtils.read("sp_user", "trackIda1", 0L);
        assertTrue(trackId > 0 && trackId != tid);
        assertTrue(gathering());
        // 再查一次终端：按名称找到的是同一个
        AMapTrackModule other = module();
        // A second module sees the same terminal; no fixes have been sent yet, so its history is
        // the empty list.
        other.queryHistoryTrack(json("{terminalID:'" + tid + "'}"), replies);
        assertEquals("[]", reply().getString("points"));
        other.queryTerminal(json("{}"), replies);
        assertEquals(String.valueOf(tid), reply().getString("terminalId"));
    }

    @Test
    public void initTrack_knownTerminalReusesStoredTrackId() {
        // a1 的终端和轨迹由第一次 initTrack 建好后停下；再带着终端 id（accLocusId）初始化
        AMapTrackModule first = module();
        long tid = initTrack(first);
        long trackId = PrefUtils.read("sp_user", "trackIda1", 0L);
        first.stopTrackService(json("{TerminalID:'" + tid + "'}"), replies);

        module().initTrack(json("{userData:'{\"accId\":\"a1\",\"accLocusId\":\"" + tid + "\"}'}"), replies);
        // When an accLocusId is given, the reply code carries that terminal id back.
        assertEquals(tid, reply().getLongValue("code"));
        assertTrue(gathering());
        final Object[] got = new Object[1];
        fix(30.5, 120.25, 1000L);
        // This bypasses the module: the terminal's tracks are queried straight from the client,
        // and the listener captures them into got.
        new AMapTrackClient(App.INSTANCE).queryTerminalTrack(new QueryTrackRequest(SID, tid, -1L, 0, 2000, 0, 1, 0, 0, 0, 5000, 1, 1, 100),
                new SimpleOnTrackListener() {
                    @Override
                    public void onQueryTrackCallback(QueryTrackResponse response) {
                        got[0] = response.getTracks();
                    }
                });
        // The query answers through the main looper, so got stays empty until this idle runs.
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked") List<Track> tracks = (List<Track>) got[0];
        // 没有新建轨迹，点记在已存的 trackId 下
        assertEquals(1, tracks.size());
        assertEquals(trackId, PrefUtils.read("sp_user", "trackIda1", 0L));
        // The single recorded point is the fix sent above, identified by its longitude.
        assertEquals(120.25, tracks.get(0).getPoints().get(0).getLng(), 0);
    }

    @Test
    public void startTrackService_onlineStartsGatherOtherwiseStops() {
        AMapTrackModule module = module();
        initTrack(module);
        // With online set to '0', the module answers an empty object, drops the location listener
        // and stops LocationService.
        module.startTrackService(json("{online:'0'}"), replies);
        assertEquals(0, reply().size());
        assertTrue(!gathering());
        assertEquals(LocationService.class.getName(),
                shadowOf(App.INSTANCE).getNextStoppedService().getComponent().getClassName());
        // With online set to '1', the same module turns gathering back on.
        module.startTrackService(json("{online:'1'}"), replies);
        assertEquals(0, reply().size());
        assertTrue(gathering());
    }

    @Test
    public void startTrackService_beforeTheTerminalIsResolvedLaterStartsOnTheResolvedOne() {
        AMapTrackModule module = module();
        module.initTrack(json("{userData:'{\"accId\":\"a1\"}'}"), replies);
        module.startTrackService(json("{online:'1'}"), replies); // 终端 id 仍是 0
        // Idles the looper so that the start request, and anything it posts, has run before the
        // terminal is queried.
        reply();
        module.queryTerminal(json("{}"), replies);
        long tid = reply().getLongValue("terminalId");
        // Stopping and then starting again once the id is known must leave gathering running on
        // the resolved terminal.
        module.stopTrackService(json("{TerminalID:'" + tid + "'}"), replies);
        module.startTrackService(json("{online:'1'}"), replies);
        reply();
        assertTrue(gathering());
    }

    @Test
    public void startTrackService_afterInitTrackForAnotherTerminalRecordsThere() {
        AMapTrackModule module = module();
        long tid = initTrack(module);
        module.startTrackService(json("{online:'1'}"), replies);
        final long[] other = new long[1];
        // A second terminal, t2, is created directly through the client; its id arrives in
        // other[0] once the looper idles.
        new AMapTrackClient(App.INSTANCE).addTerminal(new AddTerminalRequest("t2", SID), new SimpleOnTrackListener() {
            @Override
            public void onCreateTerminalCallback(AddTerminalResponse response) {
                other[0] = response.getTid();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // 另一个账号、另一个终端：停下原终端的轨迹后再开启
        module.initTrack(json("{userData:'{\"accId\":\"a2\",\"accLocusId\":\"" + other[0] + "\"}'}"), replies);
        reply();
        module.stopTrackService(json("{TerminalID:'" + tid + "'}"), replies);
        module.startTrackService(json("{online:'1'}"), replies);
        reply();
        fix(30.5, 120.25, 1_600_000_000_000L);
        // The fix at 1,600,000,000,000 ms lies inside the 15-second window queried on t2, so
        // exactly one point is found there.
        module.queryHistoryTrack(json("{terminalID:'" + other[0] + "',startime:'1600000000000',endtime:'1600000015000'}"), replies);
        assertEquals(1, JSON.parseArray(reply().getString("points")).size());
    }

    @Test
    public void startGatherFailureIsRetriedOnceNotWithoutEnd() {
        AMapTrackModule module = module();
        long tid = initTrack(module);
        // 轨迹已开启时再开启并随即结束：开启采集时轨迹服务已停，采集失败
        module.startTrackService(json("{online:'1'}"), replies);
        module.stopTrackService(json("{TerminalID:'" + tid + "'}"), replies);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks are run; a retry that kept posting itself would leave the looper busy
        // and fail the idle check below.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertTrue(!gathering());
    }

    @Test
    public void stopTrackService_stopsTrackThenGather() {
        AMapTrackModule module = module();
        long tid = initTrack(module);
        module.stopTrackService(json("{TerminalID:'" + tid + "'}"), replies);
        assertEquals(0, reply().size());
        assertTrue(!gathering());
    }

    @Test
    public void queryHistoryTrack_pointsInRange() {
        AMapTrackModule module = module();
        long tid = initTrack(module);
        // Three fixes 10 s apart, at offsets 0, 10,000 and 20,000 ms. The window ends at 15,000,
        // so only the first two come back.
        fix(30.5, 120.25, 1_600_000_000_000L);
        fix(30.6, 120.35, 1_600_000_010_000L);
        fix(30.7, 120.45, 1_600_000_020_000L);
        module.queryHistoryTrack(json("{terminalID:'" + tid + "',startime:'1600000000000',endtime:'1600000015000'}"),
                replies);
        JSONArray points = JSON.parseArray(reply().getString("points"));
        assertEquals(2, points.size());
        // Index 1 is the second fix; its time is formatted by DateUtil.getDatetime and its
        // coordinates come back as strings.
        assertEquals(DateUtil.getDatetime(1_600_000_010_000L), points.getJSONObject(1).getString("locateTime"));
        assertEquals("30.6", points.getJSONObject(1).getString("latitude"));
        assertEquals("120.35", points.getJSONObject(1).getString("longitude"));
        // 未知终端：查询失败，回 "[]"；没有终端 id：不回
        module.queryHistoryTrack(json("{terminalID:'99999'}"), replies);
        assertEquals("[]", reply().getString("points"));
        // With no terminalID nothing is posted at all, so reply() cannot be used here; instead the
        // count of recorded replies must stay the same after idling.
        int count = replies.invoked.size();
        module.queryHistoryTrack(json("{}"), replies);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, replies.invoked.size());
    }

    @Test
    public void queryHistoryTrackID_defaultsToLastTwelveHours() {
        AMapTrackModule module = module();
        long tid = initTrack(module);
        // A fix 13 hours back falls outside the default twelve-hour window and one 1 hour back
        // falls inside it, so only the second fix is returned.
        fix(30.5, 120.25, System.currentTimeMillis() - 13 * 3600_000L);
        fix(30.6, 120.35, System.currentTimeMillis() - 3600_000L);
        module.queryHistoryTrackID(json("{terminalID:'" + tid + "'}"), replies);
        JSONArray points = JSON.parseArray(reply().getString("points"));
        assertEquals(1, points.size());
        assertEquals("120.35", points.getJSONObject(0).getString("longitude"));
    }

    @Test
    public void agreeUp_letsLocationClientBeCreated() throws Exception {
        // After consent the location client can be built; its constructor declares Exception,
        // which is why the test has a throws clause.
        module().agreeUp(json("{}"), replies);
        assertEquals(0, reply().size());
        assertNotNull(new AMapLocationClient(App.INSTANCE));
    }

    @Test
    public void setWorkersData_keptOnApplication() {
        // data is a JSON array string of two empty objects, which gives two WorkSpaceBeans; accid
        // is stored as userid.
        module().setWorkersData(json("{data:'[{},{}]',accid:'a3'}"), replies);
        assertEquals(0, reply().size());
        assertEquals(2, App.INSTANCE.WorkSpaceBeans.size());
        assertEquals("a3", PrefUtils.read("sp_user", "userid", ""));
    }

    @Test
    public void startUpdatingLocation_forwardsChangedFixesAtMostEveryFiveSeconds() throws Exception {
        AMapTrackModule module = module();
        module.agreeUp(json("{}"), replies);
        module.startUpdatingLocation(json("{}"), replies);
        // The module starts LocationService by intent; the test then builds that service itself
        // from the same intent and starts it.
        Intent intent = shadowOf(App.INSTANCE).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        LocationService service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1).get();
        // The private listener and lastSendTime fields are reached by reflection, so renaming
        // either field breaks this test.
        Field field = LocationService.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        AMapLocationListener listener = (AMapLocationListener) field.get(service);
        Field time = LocationService.class.getDeclaredField("lastSendTime");
        time.setAccessible(true);
        double[][] fixes = {{30.5, 120.25}, {30.6, 120.35}, {30.5, 120.25}, {30.7, 120.25}};
        for (double[] f : fixes) {
            AMapLocation location = new AMapLocation("gps");
            location.setLatitude(f[0]);
            location.setLongitude(f[1]);
            listener.onLocationChanged(location);
            if (f != fixes[0]) { // 此后每个定位都当作 6 秒后到达
                // The shift comes after each call. The second fix therefore still sees the first
                // fix's send time, while the third and fourth find it at least 6 s in the past.
                time.setLong(service, time.getLong(service) - 6000);
            }
        }
        // 第二个在 5 秒内被丢弃，第三个与上次发出的位置相同被丢弃；第四个只有纬度变了，照样发出
        assertEquals(2, replies.kept.size());
        assertEquals("120.25", ((java.util.Map<?, ?>) replies.kept.get(0)).get("longitude"));
        assertEquals("30.5", ((java.util.Map<?, ?>) replies.kept.get(0)).get("latitude"));
        assertEquals("30.7", ((java.util.Map<?, ?>) replies.kept.get(1)).get("latitude"));
    }

    @Test
    public void locationServiceWithoutPrivacyConsentStopsItselfAndWithoutCallbackForwardsNothing() throws Exception {
        // With privacy consent withdrawn, the service stops itself right after it starts.
        AMapLocationClient.updatePrivacyAgree(App.INSTANCE, false);
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // 系统重启的服务：还没有页面要定位
        module().agreeUp(json("{}"), replies);
        AMapTrackModule.callbackLocation = null;
        service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        Field field = LocationService.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        AMapLocation location = new AMapLocation("gps");
        location.setLongitude(120.25);
        ((AMapLocationListener) field.get(service)).onLocationChanged(location); // 不抛出
        // With consent given, the service keeps running even though no callback is set.
        assertTrue(!shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopUpdatingLocation_stopsService() {
        // This works on a fresh module with nothing started: it answers an empty object and stops
        // LocationService.
        module().stopUpdatingLocation(json("{}"), replies);
        assertEquals(0, reply().size());
        assertEquals(LocationService.class.getName(),
                shadowOf(App.INSTANCE).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void reStartLocation_stopsThenStartsThreeSecondsLater() throws Exception {
        module().reStartLocation();
        assertNotNull(shadowOf(App.INSTANCE).getNextStoppedService());
        assertEquals(null, shadowOf(App.INSTANCE).getNextStartedService());
        Intent started = null;
        // The test polls the real clock every 100 ms for up to 5 s instead of idling the main
        // looper, because the start it expects is delayed.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(App.INSTANCE).getNextStartedService();
        }
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }
}
