/*
 * Exposes the AMap track service and location collection to Weex JavaScript, with most @JSMethod
 * calls answering through a JSCallback. initTrack first resolves a terminal from the login data,
 * or looks one up or creates it by name. It then finds a track id, either stored per account in
 * preferences or newly created, and starts the track service. When that service reports a start,
 * the lifecycle listener starts location gathering and retries a failed gather start once.
 * terminalId, trackId and accid are shared across calls, so startTrackService and queryTerminal
 * depend on earlier calls having filled them and created the client. Other methods start and stop
 * a LocationService, query history points for a time window and record privacy consent.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.Track;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.fenbelor.mylibrary.location.LocationService;
import com.fenbelor.mylibrary.ui.listener.SimpleOnTrackLifecycleListener;
import com.fenbelor.mylibrary.ui.listener.SimpleOnTrackListener;
import com.fenbelor.mylibrary.ui.module.bean.LoginResponseBean;
import com.fenbelor.mylibrary.ui.module.bean.location.HistoryTrackBean;
import com.fenbelor.mylibrary.ui.module.bean.location.WorkSpaceBean;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.utillib.AppUtil;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.DateUtil;
import com.fenbelor.mylibrary.ui.utillib.StringUtil;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.ymlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class AMapTrackModule extends WXModule {
    /**
     * Created lazily, with a 3 to 15 second location interval, by initTrack and both history
     * queries. queryTerminal, startTrackService and stopTrackService use it as it stands, so one
     * of those creators must have run first.
     */
    public AMapTrackClient aMapTrackClient;
    /**
     * Only startTrackService assigns this field; createTrack builds its own local TrackParam with
     * the same service id and the current terminal and track ids.
     */
    public TrackParam trackParam;


    /**
     * 0 means no terminal is known yet. initTrack fills it from the login data's accLocusId, and
     * the lookup-or-create chains in startTrack and queryTerminal fill it from the service's
     * response.
     */
    private long terminalId ;
    /**
     * 0 means no track exists yet. The id is persisted in the "sp_user" preferences under
     * "trackId" plus accid, so with accid "A1" the key is "trackIdA1" and each account keeps its
     * own track.
     */
    private long trackId =0;

    /**
     * Static and public, so the callback stored by startUpdatingLocation outlives this module
     * instance and can be reached from other classes without a reference to it.
     */
    public static JSCallback callbackLocation;

    public List<WorkSpaceBean> WorkSpaceBeans;
    /**
     * Account id taken from the login data or from setWorkersData. It is also the suffix of the
     * track id preference key, so changing it switches which stored track id a later reload reads.
     */
    private String accid;
    private boolean isServiceRunning;
    /**
     * Set by a successful or already-active gather start, and cleared by a failed gather start or
     * a status 2014 stop of the track; startTrackService calls stopGather only while it is true.
     */
    private boolean isGatherRunning;
    // 采集开启失败后是否已重试过一次；开启成功后清除
    private boolean isGatherRetried;

    private static final String CHANNEL_ID_SERVICE_RUNNING = "CHANNEL_ID_SERVICE_RUNNING";

    private static final String TAG = "返回数据";

    /**
     * Activity生命周期方法onStart
     */
    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }

    /**
     * Entry point of the tracking chain. A null options object does nothing and never invokes the
     * callback. When userData is empty, a loginResponseBean parsed by an earlier call is reused.
     */
    @JSMethod(uiThread = true)
    public void initTrack(JSONObject optionsData, JSCallback jsCallback) {
        if (optionsData != null){
            if (aMapTrackClient == null){
                aMapTrackClient = new AMapTrackClient(App.INSTANCE);
                // 设置定位的最小时间间隔为3秒，最大时间间隔为15秒
                aMapTrackClient.setInterval(3, 15);

            }


            String userData = optionsData.getString("userData");
            if (StringUtil.notEmpty(userData)){
                loginResponseBean = JSONObject.parseObject(userData, LoginResponseBean.class);
            }
            // Without login data, accid and terminalId keep their earlier values. An empty
            // accLocusId leaves terminalId as it was, so a 0 there makes startTrack look the
            // terminal up by name. A non-numeric accLocusId throws NumberFormatException before
            // anything starts.
            if (loginResponseBean!=null){
                accid = loginResponseBean.accId;
                if (StringUtil.notEmpty(loginResponseBean.accLocusId)) {
                    terminalId = Long.parseLong(loginResponseBean.accLocusId);

                }
            }
            PrefUtils.write("sp_user","userid",accid);
            // The track id is read only after accid is settled, because the key depends on it; a
            // null accid gives the key "trackIdnull" by Java string concatenation.
            trackId =PrefUtils.read("sp_user", "trackId"+accid, 0L);

            Log.e(TAG, "获取accid==》"+accid);
            Log.e(TAG, "获取terminalId==》"+terminalId);
            Log.e(TAG, "获取trackId==》"+trackId);
            // startTrack may resolve the terminal and track asynchronously, and the callback below
            // is sent right after it returns. Its "code" therefore carries terminalId as it stands
            // then, which is 0 if the terminal was unknown and the lookup has not answered yet.
            startTrack();
            if (jsCallback != null){
                JSONObject result = new JSONObject();
                result.put("code",terminalId);
                jsCallback.invoke(result);
            }


        }
    }

    /**
     * Starts or stops uploading according to the "online" option: only the string "1" starts, and
     * any other value, a missing one included, takes the stop branch. With non-null options the
     * callback always gets an empty object, even when nothing was started.
     */
    @JSMethod(uiThread = true)
    public void startTrackService(JSONObject optionsData, JSCallback jsCallback) {
        if (optionsData != null){
            String online = optionsData.getString("online");

            // Only a zero field is refreshed from preferences; a nonzero trackId is kept even if
            // accid has changed since it was loaded.
            if (trackId ==0){
                trackId =PrefUtils.read("sp_user", "trackId"+accid, 0L);
            }
            Log.e(TAG, "我来判断是否开启服务"+terminalId);
            // A terminal id of 0 is not resolved yet: tracking is then left to the chain that
            // initTrack started, which starts it once the terminal is known. Stopping needs no
            // terminal.
            if (terminalId>0 || !"1".equals(online)) {
                // trackParam is built on every call with the terminal id known at that moment, so
                // a terminal resolved or changed by a later initTrack is used.
                trackParam = new TrackParam(502498l, terminalId);
                Log.e(TAG, "获取trackId==》"+trackId);
                trackParam.setTrackId(trackId);

                if ("1".equals(online)) {
                    // The track id is set on the client as well as on the parameter, and the
                    // lifecycle listener sets it again before gathering starts.
                    aMapTrackClient.setTrackId(trackId);

                    aMapTrackClient.startTrack(trackParam, trackLifecycleListener);
                    // isServiceRunning only selects the log message here; startTrack is called
                    // whether or not the service already runs.
                    if (isServiceRunning) {
                        Log.e(TAG, "开启猎鹰服务1" + terminalId);
                    } else {
                        Log.e(TAG, "开启猎鹰服务2" + terminalId);
                    }

                    Log.e(TAG, "开启猎鹰服务" + terminalId);
                } else {
                    //结束轨迹
                    if (isGatherRunning) {
                        // stopTrack is not called on this path, and isGatherRunning stays true
                        // afterwards because onStopGatherCallback does not change it.
                        aMapTrackClient.stopGather(trackLifecycleListener);


                    }
                    Log.e(TAG, "结束猎鹰服务");

                    // The LocationService is stopped only when the Weex context is an Activity;
                    // with any other context only gathering is stopped.
                    if (mWXSDKInstance!=null && mWXSDKInstance.getContext() instanceof Activity) {
                        Intent intent = new Intent(mWXSDKInstance.getContext(), LocationService.class);
                        mWXSDKInstance.getContext().stopService(intent);
                        Log.e(TAG,"我停止了定位服务");
                    }

                }
            }

            if (jsCallback != null){
                jsCallback.invoke(new JSONObject());
            }
        }
    }

    /**
     * Stops the track service for the terminal named in the options rather than the stored
     * terminalId, and a non-numeric TerminalID throws NumberFormatException before stopTrack.
     * Without a TerminalID only the track id may be reloaded, and the callback still gets an empty
     * object. Success arrives in the lifecycle listener as status 2014, which clears both running
     * flags and stops gathering.
     */
    @JSMethod(uiThread = true)
    public void stopTrackService(JSONObject optionsData, JSCallback jsCallback) {
        if (optionsData != null){
            String terminalID = optionsData.getString("TerminalID");

            if (trackId ==0){
                trackId =PrefUtils.read("sp_user", "trackId"+accid, 0L);
            }
            if (StringUtil.notEmpty(terminalID)) {
                TrackParam param = new TrackParam(502498l, Long.parseLong(terminalID));

                Log.e(TAG, "结束猎鹰服务");
                param.setTrackId(trackId);
                aMapTrackClient.stopTrack(param, trackLifecycleListener);

            }

            if (jsCallback != null){
                jsCallback.invoke(new JSONObject());
            }
        }
    }


    /**
     * Starts the LocationService unless AppUtil reports it alive, and keeps the callback for later
     * use; this method never invokes it. The callback is stored even when the context is not an
     * Activity and no service was started.
     */
    @JSMethod(uiThread = true)
    public void startUpdatingLocation(JSONObject optionsData, JSCallback jsCallback) {
        if (optionsData != null){


            if (mWXSDKInstance!=null && mWXSDKInstance.getContext() instanceof Activity) {
                // The liveness check goes by this class name string, so moving or renaming
                // LocationService means changing the string too.
                if (!AppUtil.isServiceAlive(App.INSTANCE, "com.fenbelor.mylibrary.location.LocationService")) {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), LocationService.class);
                    mWXSDKInstance.getContext().startService(intent);
                    Log.e(TAG,"我开启了定位服务");

                } else {
                    Log.e(TAG,"我已经开启了定位服务");

                }
            }

            callbackLocation = jsCallback;

        }
    }

    /**
     * Stops the LocationService and answers with an empty object. callbackLocation is left as it
     * was, and a later startUpdatingLocation replaces it.
     */
    @JSMethod(uiThread = true)
    public void stopUpdatingLocation(JSONObject optionsData, JSCallback jsCallback) {
        if (optionsData != null){



            if (mWXSDKInstance!=null && mWXSDKInstance.getContext() instanceof Activity) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), LocationService.class);
                mWXSDKInstance.getContext().stopService(intent);
                Log.e(TAG,"我停止了定位服务");
            }



            if (jsCallback != null){
                jsCallback.invoke(new JSONObject());
            }
        }
    }

    /**
     * Returns a terminal's points over a time window, taken from queryTerminalTrack with track id
     * -1L, as the string form of a list under "points". An empty terminalID returns at once
     * without invoking the callback, and a non-numeric terminalID or time throws
     * NumberFormatException.
     */
    @JSMethod(uiThread = true)
    public void queryHistoryTrack(JSONObject optionsData, final JSCallback jsCallback) {
        if (optionsData != null){

            final String terminalID = optionsData.getString("terminalID");
            final  String startime= optionsData.getString("startime");
            final   String endtime= optionsData.getString("endtime");
            if (StringUtil.empty(terminalID)){
                return;
            }
            long tid = Long.parseLong(terminalID);
            long queryStartTime;
            long queryEndTime;
            // Without a start time the window is the last 12 hours: 12*60*60*1000 = 43,200,000 ms,
            // which fits in an int, subtracted from the current time. With a start time the end
            // time is required too, because Long.parseLong(null) throws.
            if (StringUtil.empty(startime)){
                // 默认查询最近12小时
                queryStartTime = System.currentTimeMillis() - 12*60 * 60 * 1000;
                queryEndTime = System.currentTimeMillis();
            }else {
                queryStartTime = Long.parseLong(startime);
                queryEndTime = Long.parseLong(endtime);
            }


            // 轨迹查询参数类
            final QueryTrackRequest request = new QueryTrackRequest(
                    502498l, // 服务id
                    tid, // 终端id
                    -1L, // 轨迹id
                    queryStartTime,
                    queryEndTime,
                    0,
                    1,
                    0,
                    0,
                    0,
                    5000,
                    1,
                    1,
                    100);

            // 查询轨迹接口
            if (aMapTrackClient == null){
                // Reached only when initTrack has not created the client yet, so history can be
                // queried without tracking having been started.
                aMapTrackClient = new AMapTrackClient(App.INSTANCE);
                // 设置定位的最小时间间隔为3秒，最大时间间隔为15秒
                aMapTrackClient.setInterval(3, 15);

            }
            // queryTerminalTrack answers through onQueryTrackCallback, or through
            // onParamErrorCallback with an empty list. The other overrides are required by the
            // interface and stay empty.
            aMapTrackClient.queryTerminalTrack(request, new OnTrackListener() {
                @Override
                public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                }

                @Override
                public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {

                }

                @Override
                public void onDistanceCallback(DistanceResponse distanceResponse) {

                }

                @Override
                public void onLatestPointCallback(LatestPointResponse latestPointResponse) {

                }

                @Override
                public void onAddTrackCallback(AddTrackResponse addTrackResponse) {

                }

                @Override
                public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                    // Each outcome answers once. Points are sent when the call succeeds with a
                    // nonzero count; any other outcome sends the empty list, whose string form is
                    // "[]".
                    if (historyTrackResponse.isSuccess()) {
                        HistoryTrack historyTrack = historyTrackResponse.getHistoryTrack();
                        if (jsCallback != null && historyTrack.getCount() >0) {

                            List<HistoryTrackBean> trackPoints = new ArrayList<>();
                            // Each point becomes a bean whose time is formatted by
                            // DateUtil.getDatetime and whose latitude and longitude become strings
                            // through String.valueOf, in the order the service returned them.
                            for (Point point:historyTrack.getPoints()){
                                HistoryTrackBean historyTrackBean = new HistoryTrackBean();
                                historyTrackBean.locateTime = DateUtil.getDatetime(point.getTime());
                                historyTrackBean.latitude = String.valueOf(point.getLat());
                                historyTrackBean.longitude = String.valueOf(point.getLng());
                                trackPoints.add(historyTrackBean);
                            }
                            JSONObject result = new JSONObject();
                            // The value is the list's toString, a string rather than a JSON array,
                            // so what JavaScript receives depends on HistoryTrackBean's toString.
                            result.put("points",trackPoints.toString());
                            Log.e("返回数据points",trackPoints.toString());
                            jsCallback.invoke(result);
                        }else if (jsCallback != null){
                            List<HistoryTrackBean> trackPoints = new ArrayList<>();

                            JSONObject result = new JSONObject();
                            result.put("points",trackPoints.toString());
                            jsCallback.invoke(result);
                        }
                    }else if (jsCallback != null){
                        List<HistoryTrackBean> trackPoints = new ArrayList<>();

                        JSONObject result = new JSONObject();
                        result.put("points",trackPoints.toString());
                        jsCallback.invoke(result);
                    }
                }

                @Override
                public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {
                    if (jsCallback != null){
                        JSONObject result = new JSONObject();
                        result.put("points",new ArrayList<HistoryTrackBean>().toString());
                        jsCallback.invoke(result);
                    }
                }

                @Override
                public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {
                    // Points of all tracks are flattened into one list, track after track: two
                    // tracks of 3 and 2 points give 5 entries in that order. A successful response
                    // with no tracks yields "[]".
                    if (queryTrackResponse.isSuccess()) {
                        List<Track> tracks = queryTrackResponse.getTracks();
                        List<HistoryTrackBean> trackPoints = new ArrayList<>();
                        for (Track track:tracks) {

                            for (Point point:track.getPoints()){
                                HistoryTrackBean historyTrackBean = new HistoryTrackBean();
                                historyTrackBean.locateTime = DateUtil.getDatetime(point.getTime());
                                historyTrackBean.latitude = String.valueOf(point.getLat());
                                historyTrackBean.longitude = String.valueOf(point.getLng());
                                trackPoints.add(historyTrackBean);
                            }

                        }

                        JSONObject result = new JSONObject();
                        result.put("points",trackPoints.toString());
                        Log.e("返回数据points",trackPoints.toString());
                        // Unlike the failure branch, the result is built and logged before the
                        // callback is checked for null.
                        if (jsCallback != null){
                            jsCallback.invoke(result);
                        }
                    }else if (jsCallback != null){
                        List<HistoryTrackBean> trackPoints = new ArrayList<>();

                        JSONObject result = new JSONObject();
                        result.put("points",trackPoints.toString());
                        jsCallback.invoke(result);
                    }


                }
            });
        }
    }

    /**
     * Same parsing, default window and answer format as queryHistoryTrack, but it asks for the
     * terminal's history through queryHistoryTrack with a HistoryTrackRequest, which takes no
     * track id.
     */
    @JSMethod(uiThread = true)
    public void queryHistoryTrackID(JSONObject optionsData, final JSCallback jsCallback) {
        if (optionsData != null){

            final String terminalID = optionsData.getString("terminalID");
            final  String startime= optionsData.getString("startime");
            final   String endtime= optionsData.getString("endtime");
            if (StringUtil.empty(terminalID)){
                return;
            }
            long tid = Long.parseLong(terminalID);
            long queryStartTime;
            long queryEndTime;
            if (StringUtil.empty(startime)){
                // 默认查询最近12小时
                queryStartTime = System.currentTimeMillis() - 12*60 * 60 * 1000;
                queryEndTime = System.currentTimeMillis();
            }else {
                queryStartTime = Long.parseLong(startime);
                queryEndTime = Long.parseLong(endtime);
            }
            // 轨迹查询参数类
            final HistoryTrackRequest request = new HistoryTrackRequest(
                    502498l, // 服务id
                    tid, // 终端id
                    queryStartTime, // 查询起始时间（ms）
                    queryEndTime, // 查询结束时间（ms）
                    1,
                    0,
                    5000,
                    0,
                    1,
                    100,
                    "");

            // 查询轨迹接口
            if (aMapTrackClient == null){
                aMapTrackClient = new AMapTrackClient(App.INSTANCE);
                // 设置定位的最小时间间隔为3秒，最大时间间隔为15秒
                aMapTrackClient.setInterval(3, 15);

            }
            // queryHistoryTrack answers through onHistoryTrackCallback, or through
            // onParamErrorCallback with an empty list. A count of 0 yields "[]", and
            // onQueryTrackCallback only logs here.
            aMapTrackClient.queryHistoryTrack(request, new OnTrackListener() {
                @Override
                public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                }

                @Override
                public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {

                }

                @Override
                public void onDistanceCallback(DistanceResponse distanceResponse) {

                }

                @Override
                public void onLatestPointCallback(LatestPointResponse latestPointResponse) {

                }

                @Override
                public void onAddTrackCallback(AddTrackResponse addTrackResponse) {

                }

                @Override
                public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                    if (historyTrackResponse.isSuccess()) {
                        HistoryTrack historyTrack = historyTrackResponse.getHistoryTrack();
                        // A successful response with a count of 0 skips the point list and falls
                        // through to the empty answer.
                        if (jsCallback != null && historyTrack.getCount() >0) {

                            List<HistoryTrackBean> trackPoints = new ArrayList<>();
                            for (Point point:historyTrack.getPoints()){
                                HistoryTrackBean historyTrackBean = new HistoryTrackBean();
                                historyTrackBean.locateTime = DateUtil.getDatetime(point.getTime());
                                historyTrackBean.latitude = String.valueOf(point.getLat());
                                historyTrackBean.longitude = String.valueOf(point.getLng());
                                trackPoints.add(historyTrackBean);
                            }
                            JSONObject result = new JSONObject();
                            result.put("points",trackPoints.toString());
                            Log.e("返回数据points",trackPoints.toString());
                            jsCallback.invoke(result);
                        }else if (jsCallback != null){
                            List<HistoryTrackBean> trackPoints = new ArrayList<>();

                            JSONObject result = new JSONObject();
                            result.put("points",trackPoints.toString());
                            jsCallback.invoke(result);
                        }
                    }else if (jsCallback != null){
                        List<HistoryTrackBean> trackPoints = new ArrayList<>();

                        JSONObject result = new JSONObject();
                        result.put("points",trackPoints.toString());
                        jsCallback.invoke(result);
                    }


                }

                @Override
                public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {
                    if (jsCallback != null){
                        JSONObject result = new JSONObject();
                        result.put("points",new ArrayList<HistoryTrackBean>().toString());
                        jsCallback.invoke(result);
                    }
                }

                @Override
                public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {
                    if (queryTrackResponse.isSuccess()) {
                        List<Track> tracks = queryTrackResponse.getTracks();
                        Track track = tracks.get(0);
                        List<Point> points = track.getPoints();
                        Log.e("返回数据points",tracks.toString());


                    }

                }
            });
        }
    }

    /**
     * Resolves the terminal id for Constants.TERMINAL_NAME, stores it in terminalId and answers
     * with {"terminalId": id as a string}. A known nonzero id is returned without a network call.
     * Otherwise an existing terminal is reused and a missing one is created. Unlike startTrack, no
     * track is created or started here.
     */
    @JSMethod(uiThread = true)
    public void queryTerminal(JSONObject optionsData, final JSCallback jsCallback) {
        if (optionsData != null ){

            if (terminalId ==0){
                aMapTrackClient.queryTerminal(new QueryTerminalRequest(502498l,
                        Constants.TERMINAL_NAME), new SimpleOnTrackListener() {
                                        @Override
                        public void onQueryTerminalCallback(QueryTerminalResponse response) {
                                            if (response.isSuccess()) {
                                                if (response.isTerminalExist()) {// 当前终端已经创建过，直接使用查询到的terminal id
                                                    // The id is stored before answering, so a following
                                                    // startTrackService with online "1" passes the
                                                    // terminal check and starts tracking with it.
                                                    terminalId = response.getTid();



                                                    JSONObject result = new JSONObject();
                                                    result.put("terminalId",String.valueOf(terminalId));

                                                    Log.e("返回数据 已创建terminalId==>",String.valueOf(terminalId));
                                                    jsCallback.invoke(result);


                                                } else {// 当前终端是新终端，还未创建过，进行terminal的创建
                                                    // Creation happens only after a successful lookup
                                                    // that found no terminal; the new id replaces
                                                    // terminalId in the same way before the answer is
                                                    // sent.
                                                    aMapTrackClient.addTerminal(new AddTerminalRequest(Constants.TERMINAL_NAME, 502498l),
                                                            new SimpleOnTrackListener() {
                                                                @Override
                                                                public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {
                                                                    if (addTerminalResponse.isSuccess()) {
                                                                        terminalId = addTerminalResponse.getTid();

                                                                        JSONObject result = new JSONObject();
                                                                        result.put("terminalId",String.valueOf(terminalId));

                                                                        Log.e("返回数据 添加terminalId==>",String.valueOf(terminalId));

                                                                        jsCallback.invoke(result);
                                                                    } else {
                                                                        ToastUtils.show("网络请求失败，" + addTerminalResponse.getErrorMsg());
                                                                        jsCallback.invoke(new JSONObject());
                                                                    }
                                                                }
                                                            });
                                                }
                                            } else {
                                                // Lookup and creation failures show a toast and
                                                // answer an object without terminalId.
                                                ToastUtils.show("网络请求失败，" + response.getErrorMsg());
                                                jsCallback.invoke(new JSONObject());
                                            }
                                        }
                                    });
                    }else  if (jsCallback != null){
                JSONObject result = new JSONObject();
                result.put("terminalId",String.valueOf(terminalId));

                Log.e("返回数据 已有terminalId==>",String.valueOf(terminalId));
                jsCallback.invoke(result);
                 }
        }
    }


    /**
     * Marks privacy display and consent as granted, all with true, on both the search service
     * settings and the location client, then answers with an empty object.
     */
    @JSMethod(uiThread = true)
    public void agreeUp(JSONObject optionsData, JSCallback jsCallback) {
        if (optionsData != null ){


            // The consent flags live on the ServiceSettings singleton and the location client, so
            // they apply to the whole process, not just this module.
            ServiceSettings.getInstance().updatePrivacyShow(App.INSTANCE,true,true);
            ServiceSettings.getInstance().updatePrivacyAgree(App.INSTANCE,true);
            AMapLocationClient.updatePrivacyShow(App.INSTANCE,true,true);
            AMapLocationClient.updatePrivacyAgree(App.INSTANCE,true);

            if (jsCallback != null){
                jsCallback.invoke(new JSONObject());
            }
        }
    }


    /**
     * Overwrites accid with the options' "accid" value. Later track id reloads in
     * startTrackService and stopTrackService then read that account's key, "trackIdB" after accid
     * "B".
     */
    @JSMethod(uiThread = true)
    public void setWorkersData(JSONObject data, JSCallback jsCallback) {

        if (data != null) {
            String str = data.getString("data");
            accid = data.getString("accid");
            PrefUtils.write("sp_user","userid",accid);

            Log.e("返回数据 jsonStr==>", str);
            // The parsed list replaces any earlier one on the application, and this module's own
            // WorkSpaceBeans field is not touched.
            App.INSTANCE.WorkSpaceBeans = JSONObject.parseArray(str, WorkSpaceBean.class);

            if (jsCallback != null){
                jsCallback.invoke(new JSONObject());
            }
        }
    }


    /********************************************** 开启服务 ****************************************************/
    public LoginResponseBean loginResponseBean;
    /**
     * 开始上传轨迹
     */
    private void startTrack() {


        Log.w(TAG,Constants.TERMINAL_NAME);
        // A known terminal goes straight to createTrack. Otherwise the terminal is looked up by
        // Constants.TERMINAL_NAME and created if absent, and only a successful answer continues to
        // createTrack. Any failure shows a toast and ends the chain, leaving tracking off until
        // startTrack runs again.
        if (terminalId ==0){
            aMapTrackClient.queryTerminal(new QueryTerminalRequest(502498l,
                            Constants.TERMINAL_NAME), new SimpleOnTrackListener() {
                        @Override
                        public void onQueryTerminalCallback(QueryTerminalResponse response) {
                            if (response.isSuccess()) {
                                if (response.isTerminalExist()) {// 当前终端已经创建过，直接使用查询到的terminal id
                                    // The field is set before createTrack because createTrack
                                    // reads terminalId for both its add-track request and its
                                    // TrackParam.
                                    terminalId = response.getTid();
                                    Log.e(TAG, "当前终端已经创建过，直接使用查询到的terminal id==>"+terminalId);
                                    createTrack();


                                } else {// 当前终端是新终端，还未创建过，进行terminal的创建
                                    aMapTrackClient.addTerminal(new AddTerminalRequest(Constants.TERMINAL_NAME, 502498l),
                                            new SimpleOnTrackListener() {
                                                @Override
                                                public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {
                                                    if (addTerminalResponse.isSuccess()) {
                                                        terminalId = addTerminalResponse.getTid();

                                                        createTrack();
                                                    } else {
                                                        ToastUtils.show("网络请求失败，" + addTerminalResponse.getErrorMsg());
                                                    }
                                                }
                                            });
                                }
                            } else {
                                ToastUtils.show("网络请求失败，" + response.getErrorMsg());
                            }
                        }
                    });
        }else {
            Log.e(TAG, "我是使用的老数据terminal id==>"+terminalId);
            createTrack();
        }
    }

    /**
     * Makes sure a track id exists and starts the service with it. A zero trackId creates a new
     * track and persists its id under "trackId" plus accid, so the next initTrack for that account
     * reuses it rather than creating another. A nonzero id is started directly. Both paths pass
     * trackLifecycleListener, which starts gathering once the start is reported.
     */
    private void createTrack(){
        if (trackId ==0) {
            aMapTrackClient.addTrack(new AddTrackRequest(502498l, terminalId), new SimpleOnTrackListener() {
                @Override
                public void onAddTrackCallback(AddTrackResponse addTrackResponse) {
                    if (addTrackResponse.isSuccess()) {
                        trackId = addTrackResponse.getTrid();
                        // This local TrackParam shadows the field of the same name, which is left
                        // unchanged.
                        TrackParam trackParam = new TrackParam(502498l, terminalId);

                        Log.e(TAG, "我新增加trackId==>"+trackId+"   accid="+accid);
                        Log.e(TAG, "Constants.TERMINAL_NAME" + Constants.TERMINAL_NAME);
                        PrefUtils.write("sp_user", "trackId"+accid,trackId);
                        trackParam.setTrackId(trackId);
                        aMapTrackClient.startTrack(trackParam, trackLifecycleListener);
                    } else {
                        ToastUtils.show("网络请求失败，" + addTrackResponse.getErrorMsg());
                    }
                }
            });
        }else {

            Log.e(TAG,"我已经获取到了"+ trackId);
            TrackParam trackParam = new TrackParam(502498l, terminalId);
            trackParam.setTrackId(trackId);
            aMapTrackClient.startTrack(trackParam, trackLifecycleListener);
        }
    }

    /**
     * Shared by every start and stop call in this module, and passed to startGather and stopGather
     * as this, so gather results also arrive here.
     */
    public OnTrackLifecycleListener trackLifecycleListener = new SimpleOnTrackLifecycleListener() {
        @Override
        public void onBindServiceCallback(int status, String msg) {

            Log.w(TAG, "onBindServiceCallback, status: " + status + ", msg: " + msg);
        }

        @Override
        public void onStartTrackCallback(int status, String msg) {
            // 2005, 2006 and 2007 all lead to the same steps. Any other code only logs and leaves
            // isServiceRunning unchanged, so gathering is not started.
            if (status == 2005 || status == 2006) {
                // 成功启动轨迹上传
                isServiceRunning = true;
                // A zero trackId is not pushed to the client; a known one is set again before
                // gathering starts.
                if (trackId!=0) {
                    aMapTrackClient.setTrackId(trackId);
                }
                aMapTrackClient.startGather(this);

                Log.e("返回数据 启动服务成功", msg);
            } else if (status == 2007) {
                // 服务已经启动
                isServiceRunning = true;
                if (trackId!=0) {
                    aMapTrackClient.setTrackId(trackId);
                }
                aMapTrackClient.startGather(this);

                Log.e("返回数据 服务已经启动", msg);
            } else {
                Log.w(TAG, "error onStartTrackCallback, status: " + status + ", msg: " + msg);
            }
        }

        @Override
        public void onStopTrackCallback(int status, String msg) {
            // Only 2014 counts as stopped. Both flags are cleared before stopGather is called, and
            // any other status only logs and leaves them unchanged.
            if (status == 2014) {
                // 成功停止轨迹上传
                isServiceRunning = false;
                isGatherRunning = false;
                aMapTrackClient.stopGather(this);
                Log.e("返回数据 停止服务成功", msg);

            } else {
                Log.w(TAG, "error onStopTrackCallback, status: " + status + ", msg: " + msg);
            }
        }

        @Override
        public void onStartGatherCallback(int status, String msg) {
            if (status == 2010) {
                // 定位采集开启成功
                isGatherRunning = true;
                // Clearing the retry flag on success lets a later failure be retried once more.
                isGatherRetried = false;
                Log.e("返回数据 定位采集开启成功", msg);

            } else if (status == 2009) {
                // 定位采集已经开启
                isGatherRunning = true;
                isGatherRetried = false;
                Log.e("返回数据 定位采集已经开启", msg);

            } else {
                // Any other status clears the flag and calls startGather again with this same
                // listener, once: a persistent error (no location permission, track not started)
                // would otherwise be retried without end. A later start of gathering tries again.
                Log.w(TAG, "error onStartGatherCallback, status: " + status + ", msg: " + msg);
                Log.e("返回数据 定位采集失败", msg);
                isGatherRunning = false;
                // Trace: a first failure finds the flag false, sets it and calls startGather
                // again. If that attempt fails too, the flag is already true, so only the logs and
                // isGatherRunning = false remain.
                if (!isGatherRetried) {
                    isGatherRetried = true;
                    if (trackId!=0) {
                        aMapTrackClient.setTrackId(trackId);
                    }
                    aMapTrackClient.startGather(this);
                }

            }
        }

        @Override
        public void onStopGatherCallback(int status, String msg) {
            // isGatherRunning is not changed here; it is cleared only by a status 2014 stop of the
            // track or by a failed gather start.
            if (status != 2013) {
                Log.w(TAG, "error onStopGatherCallback, status: " + status + ", msg: " + msg);
            }
        }
    };


    /**
     * Builds a low-importance notification on the CHANNEL_ID_SERVICE_RUNNING channel. On Android
     * 8.0 (API 26) and later the channel is registered first, because builders there need a
     * channel id. The icon and texts are set only when the Weex context is an Activity.
     */
    private Notification createNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) App.INSTANCE.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_SERVICE_RUNNING, "app service",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(App.INSTANCE.getApplicationContext(), CHANNEL_ID_SERVICE_RUNNING);
        } else {
            builder = new Notification.Builder(App.INSTANCE.getApplicationContext());
        }

        if (mWXSDKInstance!=null && mWXSDKInstance.getContext() instanceof Activity) {
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("警视云运行中")
                    .setContentText("警视云运行中");
        }

        return builder.build();
    }



    /**
     * Restarts the LocationService through the application context, so no Activity is needed. The
     * service is stopped at once, and a new thread starts it again after a 3,000 ms sleep. The
     * method returns before that, so the final log line prints while the service is still stopped;
     * an interrupt during the sleep prints the stack trace and leaves it stopped.
     */
    public void reStartLocation(){
        Log.e(TAG,"我又开启了定位1111111111111");
        Intent intent = new Intent(App.INSTANCE, LocationService.class);
        App.INSTANCE.stopService(intent);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3 * 1000);
                    Intent intent= new Intent(App.INSTANCE, LocationService.class);
                    App.INSTANCE.startService(intent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }.start();

        Log.e(TAG,"我又开启了定位");
    }

}
