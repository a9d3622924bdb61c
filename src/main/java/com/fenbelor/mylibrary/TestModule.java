/*
 * Finds the notification sound path and writes it, with the ringer mode, to the log; nothing is
 * returned to JavaScript. initYMSDK picks its source by platform level: the third notification
 * channel on API 26 and later, the system NOTIFICATION_SOUND setting below that. It resolves the
 * source with the fallback order getRealFilePath, getFileRealNameFromUri, getLastPathSegment. The
 * static helpers match those in PushInfoModule, except that getFileRealNameFromUri takes a Uri
 * parameter that it overwrites.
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
import com.fenbelor.mylibrary.ui.utillib.StringUtil;

import java.util.List;

public class TestModule extends WXModule {
    /**
     * callback is never invoked. Null params make the call a no-op, and so does a missing default
     * notification sound.
     */
    @JSMethod(uiThread = false)
    public void initYMSDK(JSONObject params, JSCallback callback) {
        if (params != null) {
            AudioManager audio = (AudioManager) ((Activity) mWXSDKInstance.getContext()).getSystemService(Context.AUDIO_SERVICE);
            int ringermode = audio.getRingerMode();
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alert == null) {
                return;
            }
            RingtoneManager.getRingtone((Activity) mWXSDKInstance.getContext(), alert);
            NotificationManager nm = (NotificationManager) ((Activity) mWXSDKInstance.getContext()).getSystemService(Context.NOTIFICATION_SERVICE);
            String soundPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> channels = nm.getNotificationChannels();
                nm.getNotificationChannelGroups();
                // Takes the channel at index 2; with fewer than three channels there is no sound
                // to resolve and the file name stays null.
                NotificationChannel channel = channels.size() > 2 ? channels.get(2) : null;
                Uri soundUri = channel != null ? channel.getSound() : null;
                // getRealFilePath(null) returns null without throwing, so a missing channel leaves
                // soundPath null without reaching the fallbacks.
                try {
                    soundPath = getRealFilePath((Activity) mWXSDKInstance.getContext(), soundUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // This fallback ignores soundUri and resolves the system notification sound
                        // setting instead.
                        soundPath = getFileRealNameFromUri((Activity) mWXSDKInstance.getContext(), soundUri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Reached only after getRealFilePath threw, which needs a non-null
                        // soundUri, so getLastPathSegment never receives null here.
                        soundPath = getLastPathSegment((Activity) mWXSDKInstance.getContext(), soundUri);
                    }
                }
            } else {
                // Below API 26 the ringtone list, built on App.INSTANCE rather than the Weex
                // context, is walked only to log each entry's title, title key and id.
                RingtoneManager manager = new RingtoneManager(App.INSTANCE);
                Cursor cursor = manager.getCursor(); //获取铃声列表
                // The null check sits in the loop condition, so a null cursor skips the loop
                // entirely.
                while (cursor!=null&&cursor.moveToNext()) {
                    Log.e("返回数据", "铃声列表" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    Log.e("返回数据", "铃声列表" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE_KEY)));
                    Log.e("返回数据", "铃声列表" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                }

                // The null argument is discarded inside the helper, which always parses the system
                // setting.
                soundPath =  getFileRealNameFromUri((Activity) mWXSDKInstance.getContext(), null);
            }
            // Logs only the part after the last '/', e.g.
            // /system/media/audio/notifications/Tethys.ogg gives Tethys.ogg. The next line logs
            // the full value, which may be null or the silent label.
            if (StringUtil.notEmpty(soundPath)) {
                String[] segments = soundPath.split("/");

                Log.e("返回数据", "返回数据+初始化完成" + segments[segments.length - 1]);
            }
            Log.e("返回数据", "返回数据+初始化完成" + soundPath);
            Log.e("返回数据", "返回数据+初始化完成" + ringermode);
        }
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();

    }

    public void initSdk(Application app, String appid, String appSecret) {

    }


    /**
     * uri is overwritten before use, so callers may pass null. The result is the silent-mode label
     * when the setting is empty, otherwise whatever getRealFilePath returns.
     */
    public static String getFileRealNameFromUri(Context context, Uri uri) {
        String sound = Settings.System.getString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        if (StringUtil.empty(sound)){
            return "静音";
        }
        uri = Uri.parse(sound);
        return getRealFilePath(context, uri);
    }

    /**
     * context is ignored, and a null uri throws NullPointerException.
     */
    public static String getLastPathSegment(Context context, Uri uri) {
        return uri.getLastPathSegment();
    }

    /**
     * A null uri gives null. No scheme or file: returns the path component. content: returns the
     * DATA column of the first row. Anything else gives null.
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
            // Runs synchronously on the calling thread. The cursor is closed whenever it is
            // non-null.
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
