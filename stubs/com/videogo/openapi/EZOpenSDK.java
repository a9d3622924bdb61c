// Stand-in for the EZVIZ SDK's com.videogo.openapi.EZOpenSDK (the SDK is not served by any
// registry). The cameras are devices and the EZVIZ cloud a server, neither can be had here, so the
// devices this SDK knows come from a JSON devices file named by the system property
// `ezviz.devices` (default stubs/ezviz-devices.json, relative to the working directory). It is
// read again on every call, so a run or test gives its own devices:
//
// [
//   {
//     "serial": "000007FCC",        设备序列号
//     "name": "前门",                a label for people reading the file, not read
//     "status": 1,                  1 在线, 2 不在线
//     "isEncrypt": 1,               1: the stream is encrypted and plays only with verifyCode
//     "verifyCode": "ABCDEF",
//     "supportPTZ": 1,              1: controlPTZ works
//     "supportTalk": 1,             0 不支持对讲, 1 全双工, 2 半双工
//     "cloudStatus": 1,             云存储: -2 不支持, -1 未开通, 0 未激活, 1 正常, 2 过期
//                                   (answered by OpenApiServer, the open API replacement)
//     "cameras": [
//       {
//         "cameraNo": 1,
//         "name": "通道1",          a label, not read
//         "videoLevels": [0, 1, 2], levels offered: 0 流畅, 1 均衡, 2 高清, 3 超清; the first is
//                                   the current one until setVideoLevel changes it
//         "records": [              recorded segments, on the device ("cloud": false) or in the
//                                   cloud ("cloud": true); a time without a date ("08:00:00")
//                                   is a segment recorded every day
//           {"start": "2026-12-15 08:00:00", "end": "2026-12-15 08:30:00", "cloud": false}
//         ]
//       }
//     ]
//   }
// ]
//
// Errors (BaseException / ErrorInfo codes): 400901 unknown device or camera, 20007 device offline,
// 400035 verify code needed, 400036 verify code wrong, 20015 not supported by the device, 20020 no
// recording at that time, 400002 player not playing, 400001 SDK not initialised. The SDK's own
// log (Log.d, tag EZOpenSDK) follows showSDKLog.
package com.videogo.openapi;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZVideoQualityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EZOpenSDK {
    static final int ERROR_NOT_INIT = 400001;
    static final int ERROR_NOT_PLAYING = 400002;
    static final int ERROR_DEVICE_NOT_EXIST = 400901;
    static final int ERROR_DEVICE_OFFLINE = 20007;
    static final int ERROR_VERIFY_CODE_NEEDED = 400035;
    static final int ERROR_VERIFY_CODE_WRONG = 400036;
    static final int ERROR_NOT_SUPPORTED = 20015;
    static final int ERROR_NO_RECORD = 20020;

    private static final String TAG = "EZOpenSDK";
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private static boolean showLog = true;
    private static boolean p2p = true;
    private static Application application;
    /** setVideoLevel 设置过的清晰度，键为 序列号#通道号 */
    private static final Map<String, Integer> videoLevels = new HashMap<>();

    private String accessToken;

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    /**
     * The flag only feeds the log line written by initLib, and no stream here depends on it, while
     * in the SDK it switches peer-to-peer streaming on or off.
     */
    public static void enableP2P(boolean enable) {
        p2p = enable;
        log("P2P " + (enable ? "开启" : "关闭"));
    }

    public static boolean initLib(Application app, String key) {
        application = app;
        log("初始化 appKey=" + key + " P2P=" + p2p);
        return true;
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String token) {
        accessToken = token;
        log("accessToken=" + token);
    }

    public EZAccessToken getEZAccessToken() {
        return new EZAccessToken(accessToken);
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        JSONObject device = requireDevice(deviceSerial, false);
        List<EZCameraInfo> cameras = new ArrayList<>();
        JSONArray cameraList = device.getJSONArray("cameras");
        for (int i = 0; cameraList != null && i < cameraList.size(); i++) {
            JSONObject camera = cameraList.getJSONObject(i);
            int cameraNo = camera.getIntValue("cameraNo");
            ArrayList<EZVideoQualityInfo> qualities = new ArrayList<>();
            JSONArray levels = camera.getJSONArray("videoLevels");
            for (int j = 0; levels != null && j < levels.size(); j++) {
                qualities.add(new EZVideoQualityInfo(levels.getIntValue(j)));
            }
            Integer level = videoLevels.get(deviceSerial + "#" + cameraNo);
            if (level == null) {
                level = qualities.isEmpty() ? 0 : qualities.get(0).getVideoLevel();
            }
            cameras.add(new EZCameraInfo(deviceSerial, cameraNo, qualities, level));
        }
        int talk = device.getIntValue("supportTalk");
        EZConstants.EZTalkbackCapability capability = talk == 1 ? EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex
                : talk == 2 ? EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex
                : EZConstants.EZTalkbackCapability.EZTalkbackNoSupport;
        log("getDeviceInfo " + deviceSerial + " 通道数 " + cameras.size());
        return new EZDeviceInfo(deviceSerial, device.getIntValue("status"), device.getIntValue("isEncrypt"),
                device.getIntValue("supportPTZ") == 1, capability, cameras);
    }

    /**
     * 抓图：把该通道的一帧（占位图，一种纯色）写到应用缓存目录 ezviz/序列号_通道号.jpg，返回其路径。
     */
    public String captureCamera(String deviceSerial, int cameraNo) throws BaseException {
        requireCamera(requireDevice(deviceSerial, true), cameraNo);
        if (application == null) {
            throw new BaseException("SDK未初始化", ERROR_NOT_INIT);
        }
        File file = new File(application.getCacheDir(), "ezviz/" + deviceSerial + "_" + cameraNo + ".jpg");
        file.getParentFile().mkdirs();
        Bitmap frame = placeholderFrame(deviceSerial, cameraNo);
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new BaseException("抓图失败", ERROR_NOT_SUPPORTED);
        }
        log("captureCamera " + file);
        return file.getAbsolutePath();
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    /**
     * The level is only remembered in this process under serial#camera, and later getDeviceInfo
     * calls and EZPlayer's synthetic flow rate read it back; nothing reaches a device, while the
     * SDK asks the camera to change its stream quality. The device must be online (else 20007) and
     * the level must appear in videoLevels (else 20015).
     */
    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        JSONObject camera = requireCamera(requireDevice(deviceSerial, true), cameraNo);
        JSONArray levels = camera.getJSONArray("videoLevels");
        if (levels == null || !levels.contains(videoLevel)) {
            throw new BaseException("通道不支持该清晰度", ERROR_NOT_SUPPORTED);
        }
        videoLevels.put(deviceSerial + "#" + cameraNo, videoLevel);
        log("setVideoLevel " + deviceSerial + " " + cameraNo + " " + videoLevel);
        return true;
    }

    /**
     * 云台控制：在线且 supportPTZ 为 1 的设备接受命令，命令记在 SDK 日志里。
     */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        JSONObject device = requireDevice(deviceSerial, true);
        requireCamera(device, cameraNo);
        if (device.getIntValue("supportPTZ") != 1) {
            throw new BaseException("设备不支持云台控制", ERROR_NOT_SUPPORTED);
        }
        // The camera does not move: once the checks pass, the command, action and speed are only
        // logged, while the SDK sends them to the device.
        log("controlPTZ " + deviceSerial + " " + cameraNo + " " + command + " " + action + " " + speed);
        return true;
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime,
                                                               Calendar endTime) throws BaseException {
        List<EZDeviceRecordFile> files = new ArrayList<>();
        for (Calendar[] segment : records(requireCamera(requireDevice(deviceSerial, true), cameraNo), false, startTime, endTime)) {
            files.add(new EZDeviceRecordFile(segment[0], segment[1]));
        }
        log("searchRecordFileFromDevice " + deviceSerial + " " + cameraNo + " " + files.size());
        return files;
    }

    public List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int cameraNo, Calendar startTime,
                                                             Calendar endTime) throws BaseException {
        List<EZCloudRecordFile> files = new ArrayList<>();
        for (Calendar[] segment : records(requireCamera(requireDevice(deviceSerial, false), cameraNo), true, startTime, endTime)) {
            files.add(new EZCloudRecordFile(segment[0], segment[1]));
        }
        log("searchRecordFileFromCloud " + deviceSerial + " " + cameraNo + " " + files.size());
        return files;
    }

    /** 设备文件里的全部设备；读不到时为空 */
    static JSONArray loadDevices() {
        String path = System.getProperty("ezviz.devices", "stubs/ezviz-devices.json");
        try {
            JSONArray devices = JSON.parseArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            return devices != null ? devices : new JSONArray();
        } catch (IOException e) {
            // A missing or unreadable file counts as an empty list, so every serial then fails
            // with 400901 instead of an I/O error.
            return new JSONArray();
        }
    }

    static JSONObject findDevice(String deviceSerial) {
        JSONArray devices = loadDevices();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getString("serial") != null && device.getString("serial").equals(deviceSerial)) {
                return device;
            }
        }
        return null;
    }

    static JSONObject requireDevice(String deviceSerial, boolean online) throws BaseException {
        JSONObject device = findDevice(deviceSerial);
        if (device == null) {
            throw new BaseException("设备不存在", ERROR_DEVICE_NOT_EXIST);
        }
        if (online && device.getIntValue("status") != 1) {
            throw new BaseException("设备不在线", ERROR_DEVICE_OFFLINE);
        }
        return device;
    }

    static JSONObject requireCamera(JSONObject device, int cameraNo) throws BaseException {
        JSONArray cameras = device.getJSONArray("cameras");
        for (int i = 0; cameras != null && i < cameras.size(); i++) {
            if (cameras.getJSONObject(i).getIntValue("cameraNo") == cameraNo) {
                return cameras.getJSONObject(i);
            }
        }
        throw new BaseException("通道不存在", ERROR_DEVICE_NOT_EXIST);
    }

    /** 通道在 [from, to] 内有重叠的录像段（设备或云），按文件中的次序 */
    static List<Calendar[]> records(JSONObject camera, boolean cloud, Calendar from, Calendar to) {
        List<Calendar[]> segments = new ArrayList<>();
        JSONArray records = camera.getJSONArray("records");
        for (int i = 0; records != null && i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getBooleanValue("cloud") != cloud) {
                continue;
            }
            Calendar start = parseTime(record.getString("start"), from);
            Calendar end = parseTime(record.getString("end"), from);
            // Segments match by overlap, not containment: one from 08:00 to 08:30 is returned for
            // a search from 08:15 to 09:00. A time-only entry takes the date of from, or today's
            // date when from is null.
            if (start != null && end != null && (from == null || !end.before(from)) && (to == null || !start.after(to))) {
                segments.add(new Calendar[]{start, end});
            }
        }
        return segments;
    }

    /** "yyyy-MM-dd HH:mm:ss"，或只有 "HH:mm:ss"（每天都有的录像，取 day 那天） */
    private static Calendar parseTime(String text, Calendar day) {
        try {
            Calendar calendar = Calendar.getInstance();
            if (text.length() == 8) {
                Calendar time = Calendar.getInstance();
                time.setTime(new SimpleDateFormat("HH:mm:ss").parse(text));
                if (day != null) {
                    calendar.setTimeInMillis(day.getTimeInMillis());
                }
                calendar.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, time.get(Calendar.SECOND));
                calendar.set(Calendar.MILLISECOND, 0);
            } else {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text));
            }
            return calendar;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** 通道的一帧：640x360 的纯色图，颜色由序列号和通道号算出 */
    static Bitmap placeholderFrame(String deviceSerial, int cameraNo) {
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        // There is no camera image: the colour depends only on the hash of serial#camera, so the
        // same channel always gives the same colour.
        frame.eraseColor(0xFF000000 | ((deviceSerial + "#" + cameraNo).hashCode() & 0x00FFFFFF));
        return frame;
    }

    static void log(String message) {
        if (showLog) {
            Log.d(TAG, message);
        }
    }
}
