/*
 * Hosts YSModule on the application object instead of an Activity and calls openMyPhoto. The test
 * then checks that the account and permission values land in the sp_user preferences, that
 * PhotoShowActivity.myCallback stays empty, and that no page is started.
 */
package com.fenbelor.mylibrary;

import com.alibaba.fastjson.JSON;
import com.fenbelor.mylibrary.ui.PhotoShowActivity;
import com.fenbelor.mylibrary.ui.net.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** YSModule.openMyPhoto when the page is not an Activity (from an Activity: PhotoAlbumTest opens the album through it). */
@RunWith(RobolectricTestRunner.class)
public class YSModulePhotoTest {
    @Test
    public void openMyPhotoOffAnActivityOnlyStoresBoth() {
        // 页面不是 Activity：只存两个值，不开页面，也不保留回调
        PhotoShowActivity.myCallback = null;
        Replies.hosted(new YSModule(), App.INSTANCE).openMyPhoto(JSON.parseObject("{accid:'u2',photoPermission:'1'}"), new Replies());
        assertEquals("u2", PrefUtils.read("sp_user", "userid", ""));
        assertEquals("1", PrefUtils.read("sp_user", "SP_KEY_PHOTO_PERMISSION", ""));
        assertNull(PhotoShowActivity.myCallback);
        assertNull(shadowOf(App.INSTANCE).getNextStartedActivity());
    }
}
