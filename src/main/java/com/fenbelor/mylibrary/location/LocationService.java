/*
 * Runs a background AMap location service that streams position fixes to
 * AMapTrackModule.callbackLocation. Each start command configures the location client for
 * continuous high-accuracy fixes, attaches the listener and starts it. The listener drops fixes
 * that arrive within 5000 ms of the last one, then turns each remaining fix into longitude and
 * latitude strings. A fix is forwarded only when its longitude is nonzero, it differs from the
 * last forwarded position and a callback is set. onDestroy stops and then destroys the client.
 */
package com.fenbelor.mylibrary.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenbelor.mylibrary.AMapTrackModule;
import com.fenbelor.mylibrary.App;

import java.util.HashMap;
import java.util.Map;

public class LocationService extends Service  {

    /**
     * Created on the first start command and reused by later ones until onDestroy.
     */
    private AMapLocationClient mLocationClient;
    private AMapTrackModule aMapTrackModule;
    private AMapLocationClientOption mLocationOption;
    private static int NOTI_ID = 123321;



    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Created only once per service instance, however many start commands arrive.
        if (aMapTrackModule == null) {
            aMapTrackModule = new AMapTrackModule();
        }
        // Each start command runs this again, so options and the listener are reapplied to the
        // same client.
        startLocation();
        // With START_STICKY the system may restart the service with a null intent, which this
        // method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        stopLocation();
        if (null != mLocationClient) {
            // 服务结束时销毁定位客户端，释放它持有的资源和监听
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * These values belong to the service instance and are reset whenever the system recreates it.
     */
    private int locationCount;
    private long lastSendTime;
    /**
     * The JSON text always starts with "{", so it never equals "0" and the first valid fix is
     * forwarded.
     */
    private String lastSentPosition = "0";
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Forwards at most one fix per 5000 ms. lastSendTime starts at 0, so the first fix
            // always passes.
            if (System.currentTimeMillis() - lastSendTime > 5000) {
                // The window restarts even when the fix is then dropped: a zero-longitude fix at 0
                // ms blocks a good fix at 3000 ms.
                lastSendTime = System.currentTimeMillis();
                sendCallBack(aMapLocation);
            }
        }

        private void sendCallBack(AMapLocation location) {
            // Coordinates are stored as strings, so a longitude of 116.4 becomes "116.4".
            Map<String, Object> map = new HashMap();
            map.put("longitude", String.valueOf(location.getLongitude()));
            map.put("latitude", String.valueOf(location.getLatitude()));
            JSONObject jsonobj = new JSONObject(map);
            // A zero longitude counts as a failed fix and is only logged.
            if (location.getLongitude() != 0) {
                Log.e("返回数据", "定位返回数据：-------->  "+jsonobj.toJSONString());
                // lastSentPosition holds the last position sent (latitude and longitude), so a fix
                // is forwarded only when either changes; repeated fixes at the same position are
                // dropped. Without a callback (the service restarted by the system
                // before a page asked for locations) nothing is forwarded.
                if (!lastSentPosition.equals(jsonobj.toJSONString()) && AMapTrackModule.callbackLocation != null) {
                    lastSentPosition=jsonobj.toJSONString();
                    AMapTrackModule.callbackLocation.invokeAndKeepAlive(map);
                }
            } else {
                Log.e("返回数据", "定位返回数据失败数据：-------->  "+jsonobj.toJSONString());
            }
        }
    };

   private IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();
private boolean mIsWifiCloseable = false;

    /**
     * 高德后台定位
     */
    void startLocation() {
        if (mLocationClient == null) {
            try {
                mLocationClient = new AMapLocationClient(App.INSTANCE);
            } catch (Exception e) {
                // 未同意隐私政策等情况下无法创建定位客户端：不定位，结束服务，下次开启时再试
                e.printStackTrace();
                stopSelf();
                return;
            }
        }
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位间隔3分钟
        mLocationOption.setOnceLocation(false);
        mLocationOption.setLocationCacheEnable(false);
        // At 180000 ms between fixes, the 5000 ms throttle only drops fixes that arrive closer
        // together than that.
        mLocationOption.setInterval(180000);
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);

        // Options must be applied before startLocation for this run to use them.
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(locationListener);
        //开始定位
        mLocationClient.startLocation();

        Log.e("返回数据", "定位开启成功4444444444");
    }

    void stopLocation() {
        //停止定位
        if (null != mLocationClient) {
            // The client is kept after stopping, so a later startLocation reuses it; onDestroy
            // destroys it.
            mLocationClient.stopLocation();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs through onStartCommand.
        return null;
    }
}
