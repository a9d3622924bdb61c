/*
 * Exposes EZOpenSDK camera features to Weex JavaScript as a module, with every JS method taking a
 * JSONObject of options. The launcher methods write the token and user id to the "sp_user"
 * preferences, start a native screen from the Weex Activity, and pass the JS callback on through a
 * static field of an activity class. The async methods parse a JSON list of device beans, query
 * the SDK on a new thread per call, change the beans in place and send back their toString output
 * under "code" or "videoDic". All SDK access goes through the EZOpenSDK singleton, which initYSSDK
 * sets up and setAccessToken gives a token.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.fenbelor.mylibrary.ui.MyPhotoActivity;
import com.fenbelor.mylibrary.ui.PhotoShowActivity;
import com.fenbelor.mylibrary.ui.TestActivity;
import com.fenbelor.mylibrary.ui.VideoPlayActivity;
import com.fenbelor.mylibrary.ui.module.bean.VideoBean;
import com.fenbelor.mylibrary.ui.module.bean.VideoDetailBean;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.utillib.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class YSModule extends WXSDKEngine.DestroyableModule {
    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }

    /**
     * Releases nothing: threads started by the async methods are not tracked, so they run on after
     * the module is destroyed.
     */
    @Override
    public void destroy() {

    }

    /**
     * Initializes the SDK with the key in "servicespYS7AppKey2" and reports back once, echoing the
     * key in "code". With null options nothing runs and the callback is never called; with a null
     * callback the SDK is still initialized.
     */
    @JSMethod(uiThread = true)
    public void initYSSDK(JSONObject options, JSCallback callback) {
        if (options != null) {
           String servicespYS7AppKey2= options.getString("servicespYS7AppKey2");
           Log.e("返回数据", "返回数据"+servicespYS7AppKey2);
            // Uses the application-wide App.INSTANCE rather than the Weex context. initOpenYsSdk
            // swallows its own exceptions, so the reply below is sent even when initialization
            // failed.
            initOpenYsSdk(App.INSTANCE, servicespYS7AppKey2);
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", servicespYS7AppKey2 + "萤石初始化完成");
                Log.e("返回数据", "萤石初始化完成");
                callback.invoke(data);
            }
        }
    }

    /**
     * Saves the session values, then opens VideoPlayActivity for live viewing through
     * gotoNativePage. Null options do nothing and leave any earlier stored callback in place.
     */
    @JSMethod(uiThread = true)
    public void openYS(JSONObject options, JSCallback myCallback) {
        if (options != null) {
            String devId = options.getString("devId");
            String platid = options.getString("platid");
            String accid = options.getString("accid");
            String accesstoken = options.getString("accesstoken");
            String channel_name = options.getString("channel_name");
            String preview = options.getString("preview");
            String playback = options.getString("playback");
            String userData = options.getString("userData");
            String appSetStatus = options.getString("appSetStatus");
            String cameraNo = options.getString("cameraNo");
            String storagePermission = options.getString("storagePermission");

            // Both values are written to "sp_user" before the launch, so they are already stored
            // when the new screen starts.
            PrefUtils.write("sp_user", "token", accesstoken);
            PrefUtils.write("sp_user", "userid", accid);
            gotoNativePage(accid, devId, platid, channel_name, preview, playback, userData, appSetStatus, cameraNo, storagePermission);
            // Set even when gotoNativePage launched nothing, and it replaces any callback stored
            // by an earlier openYS or openYSHistory call. Because this method runs on the UI
            // thread and startActivity only schedules the launch, this assignment still happens
            // before the new activity is created.
            VideoPlayActivity.myCallback = myCallback;
        }
    }

    /**
     * Launches only when the Weex context is an Activity; otherwise it returns silently. Every
     * value is passed as a String extra, and null options fields are passed as null extras.
     */
    public void gotoNativePage(String accid, String devId, String platid, String channel_name, String preview, String playback, String userData, String appSetStatus, String cameraNo,String storagePermission) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), VideoPlayActivity.class);
            intent.putExtra("accid", accid);
            intent.putExtra("devId", devId);
            intent.putExtra("platid", platid);
            intent.putExtra("channel_name", channel_name);
            intent.putExtra("userData", userData);
            // appSetStatus travels under the key "soundmethod", not under its own name.
            intent.putExtra("soundmethod", appSetStatus);
            intent.putExtra("cameraNo", cameraNo);
            intent.putExtra("storagePermission", storagePermission);
            // An empty or missing preview or playback flag is sent as "0", so the screen always
            // receives a value for both.
            intent.putExtra("preview", StringUtil.notEmpty(preview) ? preview : "0");
            intent.putExtra("playback", StringUtil.notEmpty(playback) ? playback : "0");
            ((Activity) mWXSDKInstance.getContext()).startActivity(intent);
        }
    }

    /**
     * Does the same as openYS, and also passes the alarm time and a playback length read from
     * appSetStatus. The launch is written out inline instead of calling gotoNativePage, so a
     * change to the shared extras has to be made in both places.
     */
    @JSMethod(uiThread = true)
    public void openYSHistory(JSONObject options, JSCallback myCallback) {
        if (options != null) {
            String devId = options.getString("devId");
            String platid = options.getString("platid");
            String accid = options.getString("accid");
            String accesstoken = options.getString("accesstoken");
            String channel_name = options.getString("channel_name");
            String preview = options.getString("preview");
            String playback = options.getString("playback");
            String userData = options.getString("userData");
            String appSetStatus = options.getString("appSetStatus");
            String cameraNo = options.getString("cameraNo");
            String storagePermission = options.getString("storagePermission");
            String alarmtime = options.getString("alarmtime");

            PrefUtils.write("sp_user", "token", accesstoken);
            PrefUtils.write("sp_user", "userid", accid);


            // Default playback length used when appSetStatus is empty or has fewer than six
            // comma-separated fields.
            String alarmVideoPlaybackTime = "5";
            if (StringUtil.notEmpty(appSetStatus)) {
                // The sixth field is the one taken. For example, "a,b,c,d,e,10" gives fields[5] =
                // "10" and an extra of 10, while "a,b,c" keeps the default "5".
                String[] fields = appSetStatus.split(",");
                if (fields != null && fields.length >= 6) {
                    alarmVideoPlaybackTime = fields[5];
                }

            }

            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), VideoPlayActivity.class);
                intent.putExtra("accid", accid);
                intent.putExtra("devId", devId);
                intent.putExtra("platid", platid);
                intent.putExtra("channel_name", channel_name);
                intent.putExtra("userData", userData);
                intent.putExtra("cameraNo", cameraNo);
                intent.putExtra("soundmethod", appSetStatus);
                intent.putExtra("storagePermission", storagePermission);
                intent.putExtra("preview", StringUtil.notEmpty(preview) ? preview : "0");
                intent.putExtra("playback", StringUtil.notEmpty(playback) ? playback : "0");
                //回放数据
                intent.putExtra("ALARM_TIME", alarmtime);
                // Sent as an int. A sixth field that is not a decimal integer, such as " 10" with
                // a space or "x", makes parseInt throw here, so nothing is launched and the
                // callback below is never stored.
                intent.putExtra("ALARM_VIDEO_PLAYBACK_TIME", Integer.parseInt(alarmVideoPlaybackTime));
                ((Activity) mWXSDKInstance.getContext()).startActivity(intent);
            }
            VideoPlayActivity.myCallback = myCallback;


        }
    }


    /**
     * Opens TestActivity with no extras and no callback.
     */
    @JSMethod(uiThread = true)
    public void openYS2() {

        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(), TestActivity.class);
            ((Activity) mWXSDKInstance.getContext()).startActivity(intent);

        }
    }

    /**
     * Runs off the UI thread. Only the first bean of "dev_info" is looked up, and it is reported
     * twice: once while the callback is kept alive, and once finally.
     */
    @JSMethod(uiThread = false)
    public void getIndexVideoImageToEZOpenSDKAsyncFunc(JSONObject options, JSCallback callback) {
        if (options != null) {
            String jsonStr = options.getString("dev_info");
            Log.e("返回数据 jsonStr==>", jsonStr);
            final List<VideoBean> datas = JSON.parseArray(jsonStr, VideoBean.class);
            Log.e("返回数据", datas.toString());
            if (callback != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first entry of dev_info is looked up. An empty list gets one
                        // reply without "code".
                        if (datas.isEmpty()) {
                            callback.invoke(new JSONObject());
                            return;
                        }
                        VideoBean videoBean = datas.get(0);
                        String channel_number = videoBean.channel_number;
                        String deviceId = videoBean.dev_platid;
                        EZDeviceInfo deviceInfo = null;
                        try {
                            // Device lookups are SDK network calls, which is why this code runs on
                            // its own thread. "2" and "0" are set only after the lookup returns,
                            // so a throwing lookup leaves both fields as they arrived.
                            deviceInfo = getEzOpenSdkInstance().getDeviceInfo(deviceId);
                            videoBean.mCameraStatus = "2";
                            videoBean.mPlayType = "0";
                            JSONObject data = new JSONObject();
                            if (deviceInfo != null) {
                                videoBean.status = String.valueOf(deviceInfo.getStatus());
                                // A device status of 2 changes mCameraStatus from "2" to "4". Any
                                // other status, for example 1, keeps "2", and the status itself is
                                // stored as a string.
                                if (deviceInfo.getStatus() == 2) {
                                    videoBean.mCameraStatus = "4";
                                }
                                videoBean.cameraCover = "";
                            }
                            // The same JSONObject is reused, so the second put below overwrites
                            // "code" rather than adding a key.
                            data.put("code", videoBean.toString());
                            // invokeAndKeepAlive leaves the callback usable, which the second
                            // reply needs. The final invoke afterwards releases it.
                            callback.invokeAndKeepAlive(data);
                            // channel_number is only logged, as given, between the two callbacks.
                            Log.e("返回数据 jsonStr==>", deviceId + "    " + channel_number);
                            videoBean.cameraCover = "";
                            data.put("code", videoBean.toString());
                            callback.invoke(data);
                        } catch (BaseException e) {
                            JSONObject data = new JSONObject();


                            data.put("code", videoBean.toString());
                            callback.invoke(data);

                        }


                    }
                }).start();
            }
        }
    }

    /**
     * Looks up one fixed device id and throws away the camera count. SDK errors are only printed,
     * and a null device would throw out of the method.
     */
    @JSMethod(uiThread = false)
    public void test() {

        try {
            getEzOpenSdkInstance().getDeviceInfo("000007FCC").getCameraInfoList().size();
        } catch (BaseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Expands each device into one VideoDetailBean per camera and replies once under "videoDic".
     * For example, a list of two devices, where the first has three cameras and the second lookup
     * throws, yields three entries, all copied from the first device.
     */
    @JSMethod(uiThread = false)
    public void getVideoDetailImageToEZOpenSDKAsyncFunc(JSONObject options, JSCallback videoBackCall) {
        if (options != null) {
            String jsonStr = options.getString("VideoList");
            Log.e("返回数据 jsonStr==>", jsonStr);
            final List<VideoDetailBean> datas = JSON.parseArray(jsonStr, VideoDetailBean.class);
            final List<VideoDetailBean> videoInfos = new ArrayList<>();
            Log.e("返回数据", datas.toString());
            if (videoBackCall != null) {

                final JSONObject data = new JSONObject();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Lookups run one after another on this single thread, so the reply waits
                        // for the slowest sum of all devices.
                        for (VideoDetailBean videoBean : datas) {
                            String deviceId = videoBean.devPlatid;
                            EZDeviceInfo deviceInfo = null;
                            try {
                                deviceInfo = getEzOpenSdkInstance().getDeviceInfo(deviceId);
                                videoBean.mCameraStatus = "2";
                                videoBean.mPlayType = "0";

                                if (deviceInfo != null) {
                                    videoBean.status = String.valueOf(deviceInfo.getStatus());
                                    if (deviceInfo.getStatus() == 2) {
                                        videoBean.mCameraStatus = "4";
                                    }
                                }
                            } catch (BaseException e) {
                                e.printStackTrace();
                            }

                            // After a BaseException, deviceInfo is still null, so that device adds
                            // nothing to videoInfos.
                            if (deviceInfo != null) {
                                for (int i = 0; i < deviceInfo.getCameraInfoList().size(); i++) {
                                    EZCameraInfo cameraInfo = deviceInfo.getCameraInfoList().get(i);
                                    VideoDetailBean videoInfo = new VideoDetailBean();
                                    // Copying after the status update means every camera entry
                                    // carries its device's status and mCameraStatus.
                                    setData(videoInfo, videoBean);
                                    // Only the camera number differs between entries of the same
                                    // device.
                                    videoInfo.cameraNum = String.valueOf(cameraInfo.getCameraNo());
                                    videoInfo.cameraCover = "";
                                    videoInfos.add(videoInfo);
                                }
                            }

                        }
                        data.put("videoDic", videoInfos.toString());
                        Log.e("返回数据videoDic==", videoInfos.toString());
                        // Sent once, after every device has been tried. An empty input list gives
                        // a "videoDic" that is the string of an empty list.
                        videoBackCall.invoke(data);
                    }
                }).start();

            }
        }
    }


    /**
     * 初始化
     */
    private void initOpenYsSdk(Application application, String appKey) {
        // SDK logging and P2P are switched off before initLib. Any exception is printed and
        // swallowed, so the caller cannot tell whether initialization worked.
        try {
            EZOpenSDK.showSDKLog(false);
            EZOpenSDK.enableP2P(false);
            // A null or empty key falls back to the fixed key in the else branch.
            if (StringUtil.notEmpty(appKey)) {
                EZOpenSDK.initLib(application, appKey);
            } else {
                EZOpenSDK.initLib(application, "YOUR_EZVIZ_APP_KEY");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("返回数据", "+萤石初始化完成");
    }

    /**
     * Hands the token to the SDK singleton only. Unlike openYS, it is not written to "sp_user".
     * The reply echoes the token under "code".
     */
    @JSMethod(uiThread = true)
    public void setAccessToken(JSONObject options, JSCallback callback) {
        if (options != null) {
            String accessToken = options.getString("accesstoken");
            Log.e("返回数据", "返回数据");
            getEzOpenSdkInstance().setAccessToken(accessToken);

            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", accessToken);
                callback.invoke(data);
            }
        }


    }


    /**
     * Refreshes the online status of every bean in "VideoList" and clears every cameraCover. The
     * reply is one "videoDic" string holding the whole list.
     */
    @JSMethod(uiThread = false)
    public void getVideoImageToEZOpenSDKAsyncFunc(JSONObject options, JSCallback callback) {
        if (options != null) {
            String jsonStr = options.getString("VideoList");
            Log.e("返回数据 jsonStr==>", jsonStr);
            final List<VideoBean> datas = JSON.parseArray(jsonStr, VideoBean.class);
            Log.e("返回数据", datas.toString());
            if (callback != null) {

                final JSONObject data = new JSONObject();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (VideoBean videoBean : datas) {
                            String deviceId = videoBean.dev_platid;
                            EZDeviceInfo deviceInfo = null;
                            try {
                                deviceInfo = getEzOpenSdkInstance().getDeviceInfo(deviceId);
                                videoBean.mCameraStatus = "2";
                                videoBean.mPlayType = "0";

                                if (deviceInfo != null) {
                                    videoBean.status = String.valueOf(deviceInfo.getStatus());
                                    if (deviceInfo.getStatus() == 2) {
                                        videoBean.mCameraStatus = "4";
                                    }
                                }
                            } catch (BaseException e) {

                            }

                            // Runs for every bean, whether or not its lookup succeeded, so no bean
                            // is returned with a cover.
                            videoBean.cameraCover = "";

                        }
                        data.put("videoDic", datas.toString());
                        Log.e("返回数据videoDic==", datas.toString());
                        callback.invoke(data);
                    }
                }).start();

            }
        }
    }


    /**
     * Saves the user id and photo permission to "sp_user", then opens MyPhotoActivity.
     */
    @JSMethod(uiThread = true)
    public void openMyPhoto(JSONObject options, JSCallback myCallback) {
        if (options != null) {
            String accId = options.getString("accid");
            String photoPermission = options.getString("photoPermission");

            PrefUtils.write("sp_user", "userid", accId);
            PrefUtils.write("sp_user", "SP_KEY_PHOTO_PERMISSION", photoPermission);
            Log.e("返回数据", "返回数据"+accId);
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), MyPhotoActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivity(intent);
                // The callback is stored on PhotoShowActivity, not on the activity just launched.
                // Unlike openYS, it is stored only when the launch actually happened.
                PhotoShowActivity.myCallback = myCallback;
            }
        }
    }


    /**
     * Replaces each bean's cameraCover with the value returned by captureCamera for that device
     * and channel number. The captures run one after another, followed by a single "videoDic"
     * reply.
     */
    @JSMethod(uiThread = false)
    public void getEZOpenSDKAsyncFuncImage(JSONObject options, JSCallback callback) {
        if (options != null) {
            String jsonStr = options.getString("VideoList");
            Log.e("返回数据 jsonStr==>", jsonStr);
            final List<VideoBean> datas = JSON.parseArray(jsonStr, VideoBean.class);
            Log.e("返回数据", datas.toString());
            if (callback != null) {

                final JSONObject data = new JSONObject();
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        for (VideoBean videoBean : datas) {
                            String channel_number = videoBean.channel_number;
                            String deviceId = videoBean.dev_platid;
                            try {
                                // When a capture throws BaseException, or channel_number is missing
                                // or not a decimal integer, that bean keeps the cameraCover it
                                // arrived with.
                                videoBean.cameraCover = getEzOpenSdkInstance().captureCamera(deviceId, Integer.parseInt(channel_number));
                            } catch (BaseException | NumberFormatException e) {

                            }

                        }


                        data.put("videoDic", datas.toString());
                        Log.e("返回数据videoDic==", datas.toString());
                        callback.invoke(data);
                    }
                }).start();

            }
        }
    }

    /**
     * Refreshes status, mCameraStatus and mPlayType for every bean the same way as
     * getVideoImageToEZOpenSDKAsyncFunc, but leaves cameraCover untouched. Beans whose lookup
     * throws come back unchanged.
     */
    @JSMethod(uiThread = false)
    public void getEZOpenSDKAsyncFuncInfo(final JSONObject options, final JSCallback callback) {
        if (options != null) {
            String jsonStr = options.getString("VideoList");
            Log.e("返回数据 jsonStr==>", jsonStr);
            final List<VideoBean> datas = JSON.parseArray(jsonStr, VideoBean.class);
            Log.e("返回数据", datas.toString());
            if (callback != null) {

                final JSONObject data = new JSONObject();
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        for (VideoBean videoBean : datas) {
                            String deviceId = videoBean.dev_platid;
                            EZDeviceInfo deviceInfo = null;
                            try {
                                deviceInfo = getEzOpenSdkInstance().getDeviceInfo(deviceId);
                                videoBean.mCameraStatus = "2";
                                videoBean.mPlayType = "0";

                                if (deviceInfo != null) {
                                    videoBean.status = String.valueOf(deviceInfo.getStatus());
                                    if (deviceInfo.getStatus() == 2) {
                                        videoBean.mCameraStatus = "4";
                                    }
                                }

                            } catch (BaseException e) {

                            }
                        }

                        data.put("videoDic", datas.toString());
                        Log.e("返回数据videoDic==", datas.toString());
                        callback.invoke(data);

                    }
                }).start();

            }
        }
    }

    /**
     * 获取apiclient单例对象
     */
    public static EZOpenSDK getEzOpenSdkInstance() {
        // Returns the SDK singleton, which the UI-thread methods and all background threads here
        // share.
        return EZOpenSDK.getInstance();
    }


    /**
     * Copies the device-level fields from videoData into videoInfo, including the status fields
     * set just before the call. cameraNum and cameraCover are not copied; the caller sets those
     * for each camera.
     */
    public void setData(VideoDetailBean videoInfo, VideoDetailBean videoData) {
        videoInfo.accId = videoData.accId;
        videoInfo.demodelType = videoData.demodelType;
        videoInfo.devAddress = videoData.devAddress;
        videoInfo.devArm = videoData.devArm;
        videoInfo.devControlcode = videoData.devControlcode;
        videoInfo.devGpsx = videoData.devGpsx;
        videoInfo.devGpsy = videoData.devGpsy;
        videoInfo.devId = videoData.devId;
        videoInfo.devInstdate = videoData.devInstdate;
        videoInfo.devIsprivate = videoData.devIsprivate;
        videoInfo.devName = videoData.devName;
        videoInfo.devOnline = videoData.devOnline;
        videoInfo.devPhone = videoData.devPhone;
        videoInfo.devPlatid = videoData.devPlatid;
        videoInfo.devPnlactid = videoData.devPnlactid;
        videoInfo.devRemindTime = videoData.devRemindTime;
        videoInfo.deviceIslocal = videoData.deviceIslocal;
        videoInfo.deviceUpdatetime = videoData.deviceUpdatetime;
        videoInfo.devmodelId = videoData.devmodelId;
        videoInfo.devmodelName = videoData.devmodelName;
        videoInfo.devtypeId = videoData.devtypeId;
        videoInfo.devtypeName = videoData.devtypeName;
        videoInfo.devtypeType = videoData.devtypeType;
        videoInfo.userId = videoData.userId;
        videoInfo.userInstmen = videoData.userInstmen;
        videoInfo.userInstunitname = videoData.userInstunitname;
        videoInfo.status = videoData.status;
        videoInfo.mCameraStatus = videoData.mCameraStatus;
        videoInfo.mPlayType = videoData.mPlayType;
    }


}
