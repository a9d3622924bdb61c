// Stand-in for the EZVIZ SDK's com.videogo.openapi.EZPlayer (the SDK is not served by any
// registry): the player of one camera's stream. There is no camera here, so the stream is a
// placeholder: starting checks the device in the devices file (see EZOpenSDK) and reports through
// the Handler as the SDK does (EZConstants.EZRealPlayConstants.MSG_*, msg.obj an ErrorInfo on failure): unknown device
// or camera 400901, offline 20007, encrypted without verify code 400035, wrong code 400036.
// Playback needs a recorded segment at the asked time. A captured picture is a solid-colour
// frame, a local record is a small file written at the given path, the stream flow grows with
// play time and video level.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.alibaba.fastjson.JSONObject;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.widget.CustomRect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EZPlayer {
    private static final int STOPPED = 0;
    private static final int LIVE = 1;
    private static final int PLAYBACK = 2;

    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private String verifyCode;
    private int state = STOPPED;
    private boolean talking;
    private FileOutputStream recordOut;
    private long flowBytes;
    private long flowSince;
    private int bytesPerSecond;
    private EZConstants.EZPlaybackRate rate = EZConstants.EZPlaybackRate.EZ_PLAYBACK_RATE_1;

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    /**
     * The surface is ignored and nothing is drawn, while the SDK renders the stream onto it.
     */
    public boolean setSurfaceHold(SurfaceHolder surfaceHolder) {
        return true;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /** 开始预览：结果经 Handler 报告（102 成功，103 失败） */
    public boolean startRealPlay() {
        stopStream();
        ErrorInfo error = checkStream(true);
        if (error != null) {
            send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL, error);
            return true;
        }
        startStream(LIVE, 1);
        send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS, null);
        return true;
    }

    public boolean stopRealPlay() {
        if (state != LIVE) {
            return false;
        }
        stopStream();
        return true;
    }

    /** 回放设备录像：从 startTime 放到录像段结束（不超过 stopTime） */
    public boolean startPlayback(Calendar startTime, Calendar stopTime) {
        if (startTime == null || stopTime == null || !startTime.before(stopTime)) {
            return false;
        }
        stopStream();
        ErrorInfo error = checkStream(true);
        if (error == null) {
            try {
                JSONObject camera = EZOpenSDK.requireCamera(EZOpenSDK.findDevice(deviceSerial), cameraNo);
                if (!EZOpenSDK.records(camera, false, startTime, startTime).isEmpty()) {
                    startStream(PLAYBACK, rate.speed);
                    return true;
                }
            } catch (BaseException e) {
                // checkStream 已确认通道存在
            }
            error = new ErrorInfo(EZOpenSDK.ERROR_NO_RECORD);
        }
        send(EZConstants.EZRealPlayConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL, error);
        return true;
    }

    /** 回放云录像：云存储不需要设备在线 */
    public boolean startPlayback(EZCloudRecordFile file) {
        if (file == null) {
            return false;
        }
        stopStream();
        ErrorInfo error = checkStream(false);
        if (error != null) {
            send(EZConstants.EZRealPlayConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL, error);
            return true;
        }
        startStream(PLAYBACK, rate.speed);
        return true;
    }

    /** 回放中跳到 seekTime 接着放 */
    public boolean seekPlayback(Calendar seekTime) {
        if (seekTime == null || state != PLAYBACK) {
            return false;
        }
        // The seek is only logged; the stream and its flow go on unchanged, while the SDK moves
        // playback to seekTime.
        EZOpenSDK.log("回放跳到 " + deviceSerial + " " + cameraNo + " "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(seekTime.getTime()));
        return true;
    }

    public boolean resumePlayback() {
        // Nothing can be paused here, so this only reports whether playback is running; in the SDK
        // it resumes a paused playback.
        return state == PLAYBACK;
    }

    public boolean stopPlayback() {
        if (state != PLAYBACK) {
            return false;
        }
        stopStream();
        return true;
    }

    /** 回放中改变倍速 */
    public boolean setPlaybackRate(EZConstants.EZPlaybackRate playbackRate) {
        if (playbackRate == null || state != PLAYBACK) {
            return false;
        }
        addFlow();
        bytesPerSecond = bytesPerSecond / rate.speed * playbackRate.speed;
        rate = playbackRate;
        return true;
    }

    public boolean openSound() {
        // No audio is played: this only reports whether a stream is running, and closeSound always
        // returns true.
        return state != STOPPED;
    }

    public boolean closeSound() {
        return true;
    }

    /** 开始对讲：需要在预览中、设备支持对讲（113 成功，114 失败） */
    public boolean startVoiceTalk() {
        ErrorInfo error = checkStream(true);
        if (error == null && state != LIVE) {
            error = new ErrorInfo(EZOpenSDK.ERROR_NOT_PLAYING);
        }
        if (error == null && EZOpenSDK.findDevice(deviceSerial).getIntValue("supportTalk") == 0) {
            error = new ErrorInfo(EZOpenSDK.ERROR_NOT_SUPPORTED);
        }
        if (error != null) {
            send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL, error);
            return false;
        }
        talking = true;
        send(EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS, null);
        return true;
    }

    public boolean stopVoiceTalk() {
        boolean wasTalking = talking;
        talking = false;
        return wasTalking;
    }

    /** 半双工：true 手机说话，false 手机听 */
    public void setVoiceTalkStatus(boolean sending) {
    }

    /** 当前画面（占位帧）；未在播放时为 null */
    public Bitmap capturePicture() {
        if (state == STOPPED) {
            return null;
        }
        return EZOpenSDK.placeholderFrame(deviceSerial, cameraNo);
    }

    /** 本地录像：在 path 建文件（其目录须已存在），stopLocalRecord 时写完关闭 */
    public boolean startLocalRecordWithFile(String path) {
        if (state == STOPPED || recordOut != null || path == null) {
            return false;
        }
        try {
            recordOut = new FileOutputStream(path);
            // The file only ever gets this start line and, from stopLocalRecord, a stop line with
            // the flow; it holds no video, unlike the SDK's recording.
            recordOut.write(("EZVIZ " + deviceSerial + " " + cameraNo + " start " + System.currentTimeMillis() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            recordOut = null;
            return false;
        }
    }

    public boolean stopLocalRecord() {
        if (recordOut == null) {
            return false;
        }
        try {
            recordOut.write(("stop " + System.currentTimeMillis() + " flow " + getStreamFlow() + "\n").getBytes(StandardCharsets.UTF_8));
            recordOut.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            recordOut = null;
        }
    }

    /** 已收到的码流字节数 */
    public long getStreamFlow() {
        if (state == STOPPED) {
            return flowBytes;
        }
        // The flow is computed, not received: the time since the last start or rate change, times
        // bytesPerSecond, is added to what earlier stretches counted.
        return flowBytes + (SystemClock.elapsedRealtime() - flowSince) * bytesPerSecond / 1000;
    }

    /** 放大显示区域；enable 为 false 或区域为空时显示整幅画面 */
    public boolean setDisplayRegion(boolean enable, CustomRect original, CustomRect current) throws PlaySDKException, InnerException {
        if (state == STOPPED) {
            throw new PlaySDKException("未在播放", EZOpenSDK.ERROR_NOT_PLAYING);
        }
        if (enable && current != null && (current.getWidth() <= 0 || current.getHeight() <= 0)) {
            throw new InnerException("显示区域无效", EZOpenSDK.ERROR_NOT_SUPPORTED);
        }
        // Only the checks run and nothing is zoomed, while the SDK shows just the given region.
        return true;
    }

    /** 码流能否开始：设备和通道存在、（需要时）在线、加密时验证码正确 */
    private ErrorInfo checkStream(boolean needOnline) {
        JSONObject device;
        try {
            device = EZOpenSDK.requireDevice(deviceSerial, needOnline);
            EZOpenSDK.requireCamera(device, cameraNo);
        } catch (BaseException e) {
            return e.getErrorInfo();
        }
        if (device.getIntValue("isEncrypt") == 1) {
            if (verifyCode == null || verifyCode.isEmpty()) {
                return new ErrorInfo(EZOpenSDK.ERROR_VERIFY_CODE_NEEDED);
            }
            if (!verifyCode.equals(device.getString("verifyCode"))) {
                return new ErrorInfo(EZOpenSDK.ERROR_VERIFY_CODE_WRONG);
            }
        }
        return null;
    }

    private void startStream(int newState, int speed) {
        state = newState;
        flowSince = SystemClock.elapsedRealtime();
        int level = 0;
        try {
            for (EZCameraInfo camera : EZOpenSDK.getInstance().getDeviceInfo(deviceSerial).getCameraInfoList()) {
                if (camera.getCameraNo() == cameraNo) {
                    level = camera.getVideoLevel().getVideoLevel();
                }
            }
        } catch (BaseException e) {
            // checkStream 已确认设备存在
        }
        // Each level step adds 32 KiB/s: level 2 at speed 1 gives 32*1024*3 = 98304 bytes per
        // second, so ten seconds of play adds 983040 to getStreamFlow.
        bytesPerSecond = 32 * 1024 * (level + 1) * speed;
        EZOpenSDK.log("播放 " + deviceSerial + " " + cameraNo + " 状态 " + state);
    }

    private void addFlow() {
        long now = SystemClock.elapsedRealtime();
        flowBytes += (now - flowSince) * bytesPerSecond / 1000;
        flowSince = now;
    }

    private void stopStream() {
        if (state == STOPPED) {
            return;
        }
        stopLocalRecord();
        stopVoiceTalk();
        addFlow();
        state = STOPPED;
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
