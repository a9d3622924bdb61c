package com.fenbelor.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.fenbelor.mylibrary.ui.MyPhotoActivity;
import com.fenbelor.mylibrary.ui.PhotoShowActivity;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.ymlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** YSModule.openMyPhoto as the host calls it (the screens themselves: PhotoAlbumTest). */
@RunWith(RobolectricTestRunner.class)
public class YSModulePhotoTest {
    @Test
    public void openMyPhotoStoresBothKeepsTheCallbackAndOpensTheAlbum() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        YSModule module = new YSModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
            }
        };
        JSONObject options = new JSONObject();
        options.put("accid", "u1");
        options.put("photoPermission", "1");
        module.openMyPhoto(options, callback);
        assertEquals("u1", PrefUtils.read("sp_user", "userid", ""));
        assertEquals("1", PrefUtils.read("sp_user", "SP_KEY_PHOTO_PERMISSION", ""));
        assertSame(callback, PhotoShowActivity.myCallback);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MyPhotoActivity.class.getName(), intent.getComponent().getClassName());
        MyPhotoActivity album = Robolectric.buildActivity(MyPhotoActivity.class, intent).setup().get();
        assertEquals(0, ((GridView) album.findViewById(R.id.gv_photo)).getAdapter().getCount());

        // 页面不是 Activity：只存两个值，不开页面，也不保留回调
        PhotoShowActivity.myCallback = null;
        module.mWXSDKInstance = new WXSDKInstance(App.INSTANCE);
        options.put("accid", "u2");
        module.openMyPhoto(options, callback);
        assertEquals("u2", PrefUtils.read("sp_user", "userid", ""));
        assertNull(PhotoShowActivity.myCallback);
        assertNull(shadowOf(App.INSTANCE).getNextStartedActivity());
    }
}
