/*
 * Reads the device's ringer mode, alarm-stream volume and the sound and vibration settings of each
 * notification channel, and returns them to the Weex JavaScript side through a callback.
 * getPushInfo gathers the data. The three static helpers turn a sound Uri into a path or file
 * name. They are tried in order, each one only if the previous throws: getRealFilePath, then
 * getFileRealNameFromUri (which reads the system notification-sound setting), then
 * getLastPathSegment. Every system service is reached by casting the Weex instance context to
 * Activity.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.fenbelor.mylibrary.ui.module.bean.PushInfoBean;
import com.fenbelor.mylibrary.ui.utillib.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Weex module with no fields of its own; everything is read through the inherited mWXSDKInstance
 * context.
 */
public class PushInfoModule extends WXModule {
    /**
     * Runs off the UI thread. With null params nothing happens and no callback is made; params is
     * otherwise never read, so any non-null object acts as a trigger.
     */
    @JSMethod(uiThread = false)
    public void getPushInfo(JSONObject params, JSCallback callback) {
        int max = 0; // 获取最大音量值
        int current = 0; // 获取当前值
        if (params != null) {
            AudioManager audio = (AudioManager) ((Activity) mWXSDKInstance.getContext()).getSystemService(Context.AUDIO_SERVICE);
            int ringermode = audio.getRingerMode();
            // Stays empty when the mode matches none of the three constants, and that empty string
            // is what is sent as phoneModel.
            String ringerModeStr = "";
            if (ringermode == AudioManager.RINGER_MODE_SILENT) {
                ringerModeStr = "静音";
            } else if (ringermode == AudioManager.RINGER_MODE_VIBRATE) {
                ringerModeStr = "震动";
            } else if (ringermode == AudioManager.RINGER_MODE_NORMAL) {
                ringerModeStr = "响铃";
            }
            // Both volume figures come from the alarm stream, so maxVolume and currentVolume
            // describe alarm volume, not ring or notification volume.
            max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM); // 获取最大音量值
            current = audio.getStreamVolume(AudioManager.STREAM_ALARM);
            // Read here but used only by the pre-API-26 branch below.
            boolean canVibrate = audio.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // With no default notification sound the method returns early, and the callback is
            // never invoked.
            if (alert == null) {
                return;
            }
            Ringtone rt = RingtoneManager.getRingtone((Activity) mWXSDKInstance.getContext(), alert);
            rt.getTitle((Activity) mWXSDKInstance.getContext());
            NotificationManager nm = (NotificationManager) ((Activity) mWXSDKInstance.getContext()).getSystemService(Context.NOTIFICATION_SERVICE);
            List<PushInfoBean> notifyData = new ArrayList<>();
            // On API 26 and later there is one entry per notification channel; below that, one
            // entry describes the global notification settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> channels = nm.getNotificationChannels();
                nm.getNotificationChannelGroups();
                for (NotificationChannel channel : channels) {
                    String soundPath = "";
                    Uri soundUri = channel.getSound();
                    // A silent channel gets a fixed label instead of a path; the label has no
                    // slash, so it later becomes the name unchanged.
                    if (soundUri == null) {
                        soundPath = "无";
                    } else {
                        // getRealFilePath returns null instead of throwing for unknown schemes, so
                        // soundPath can end up null, and then name stays unset.
                        try {
                            soundPath = getRealFilePath((Activity) mWXSDKInstance.getContext(), soundUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                soundPath = getFileRealNameFromUri((Activity) mWXSDKInstance.getContext());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                soundPath = getLastPathSegment((Activity) mWXSDKInstance.getContext(), soundUri);
                            }
                        }
                    }
                    PushInfoBean pushInfoBean = new PushInfoBean();
                    String id = channel.getId();
                    // The channel's visible name wins. Only a channel with an empty name falls
                    // back to labels keyed on known ids, and an unknown id with an empty name
                    // leaves type null.
                    if (channel.getName()!=null&&StringUtil.notEmpty(channel.getName().toString())){
                        pushInfoBean.type = channel.getName().toString();
                    }else
                    if ("Heytap PUSH".equals(id)){
                        pushInfoBean.type = "系统默认通道";
                    }else if ("JPush_2_0".equals(id)){
                        pushInfoBean.type = "不重要";
                    }
                    else if ("JPush_3_7".equals(id)){
                        pushInfoBean.type = "普通";
                    }
                    else if ("JPush_4_7".equals(id)){
                        pushInfoBean.type = "重要";
                    }
                    // The suffix depends on the id prefix. If type is still null, concatenation
                    // produces the text "null" followed by the suffix.
                    if (id.startsWith("JPush")){
                        pushInfoBean.type = pushInfoBean.type+"(在线推送)";
                    }else  if ( id.startsWith("com")){
                        pushInfoBean.type = pushInfoBean.type+"(离线推送)";
                    }
                    if (channel.shouldVibrate()){
                        pushInfoBean.vibration = "开启";
                    }else{
                        pushInfoBean.vibration = "关闭";
                    }
                    // Keeps only the text after the last '/', e.g.
                    // /system/media/audio/notifications/Pixie.ogg gives Pixie.ogg.
                    if (StringUtil.notEmpty(soundPath)) {
                        String[] segments = soundPath.split("/");
                        String fileName = segments[segments.length - 1];
                        Log.e("返回数据", "返回数据+初始化完成" + fileName);
                        pushInfoBean.name = fileName;
                    }
                    // The check is on the final type, suffix included, so a channel with this name
                    // whose id earned a suffix is still kept.
                    if (!"消息推送".equals(pushInfoBean.type)){
                        notifyData.add(pushInfoBean);
                    }

                }
            } else {
                RingtoneManager.getRingtone((Activity) mWXSDKInstance.getContext(), Settings.System.DEFAULT_NOTIFICATION_URI).toString();
                PushInfoBean pushInfoBean = new PushInfoBean();
                // Pre-API-26 entry: vibration comes from the notification vibrate setting read
                // earlier, and the sound comes from the system setting with no fallback chain.
                pushInfoBean.type = "通知提醒";
                if (canVibrate){
                    pushInfoBean.vibration = "开启";
                }else{
                    pushInfoBean.vibration = "关闭";
                }
                String soundPath = getFileRealNameFromUri((Activity) mWXSDKInstance.getContext());
                if (StringUtil.notEmpty(soundPath)) {
                    String[] segments = soundPath.split("/");
                    String fileName = segments[segments.length - 1];
                    Log.e("返回数据", "返回数据+初始化完成" + fileName);
                    pushInfoBean.name = fileName;
                }
                notifyData.add(pushInfoBean);
            }
            Log.e("返回数据", "返回数据+初始化完成" + ringermode);
            // Without a callback, all the work above runs but nothing is returned.
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("maxVolume", max);
                result.put("currentVolume", current);
                result.put("phoneModel", ringerModeStr);
                // notifyData is sent as the list's toString() text, "[a, b]", not as a JSON array,
                // so each element's form depends on PushInfoBean.toString().
                result.put("notifyData", notifyData.toString());
                callback.invoke(result);
            }

        }
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();

    }

    public void initSdk(Application app, String appid, String appSecret) {

    }


    /**
     * An empty or missing NOTIFICATION_SOUND setting is reported with the same label as silent
     * ringer mode. Otherwise the setting is parsed as a Uri and resolved by getRealFilePath, which
     * may return null.
     */
    public static String getFileRealNameFromUri(Context context) {//这个方法只能得到用户选择的
        String sound = Settings.System.getString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        if (StringUtil.empty(sound)) {
            return "静音";
        }
        Uri uri = Uri.parse(sound);
        return getRealFilePath(context, uri);
    }

    public static String getLastPathSegment(Context context, Uri uri) {
        return uri.getLastPathSegment();
    }

    /**
     * A null uri gives null. No scheme or file: returns the path component. content: returns the
     * DATA column of the first row. Any other scheme, a null cursor, no rows or a missing column
     * all give null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            CursorLoader cursorLoader = new CursorLoader(
                    context,
                    uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            // Called directly, loadInBackground runs the query synchronously on the current
            // thread. The cursor is closed whenever it is non-null.
            Cursor cursor = cursorLoader.loadInBackground();
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
