/*
 * Tests the album flow that YSModule.openMyPhoto opens. MyPhotoActivity lists one account's photos
 * and videos, and PhotoShowActivity pages through them, deletes files, plays videos and saves
 * copies into MediaStore. setUp writes files with fixed modification times so the order is known:
 * for u1, the video at 3000 comes first, then the photos at 2000 and 1000, and u2's file must
 * never appear. Each screen's started Intent is replayed to build the next screen. The callback
 * the module stores in PhotoShowActivity.myCallback receives the permission answers.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.fenbelor.mylibrary.ui.MyPhotoActivity;
import com.fenbelor.mylibrary.ui.PhotoShowActivity;
import com.fenbelor.mylibrary.ui.module.bean.LocalPhotoBean;
import com.fenbelor.mylibrary.ui.module.bean.LocalVideoBean;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.mylibrary.ui.view.photo.PhotoView;
import com.fenbelor.ymlibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photo album: the screens YSModule.openMyPhoto opens, started from the prefs and Intent it sets up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumTest {
    private final Replies replies = new Replies();
    /**
     * The three u1 files; tests delete and recreate them to drive the viewer.
     */
    private File oldPhoto, newPhoto, video;

    @Before
    public void setUp() throws Exception {
        // Only the relative order of the times matters. Files are written out of order so that the
        // album's sort, not creation order, decides the listing.
        oldPhoto = file(Constants.photoDir + "u1/", "1000.jpg", 1000);
        video = file(Constants.videoDir + "u1/", "3000.mp4", 3000);
        newPhoto = file(Constants.photoDir + "u1/", "2000.jpg", 2000);
        // Belongs to another account, so u1's album must not list it.
        file(Constants.photoDir + "u2/", "4000.jpg", 4000);
    }

    /**
     * Writes a real 40x30 JPEG for .jpg names so the viewer can decode it, and the name's bytes
     * otherwise, then sets the modification time the album sorts by.
     */
    private static File file(String dir, String name, long time) throws Exception {
        FileUtils.createDirs(FileUtils.getExternalPath() + dir);
        File f = new File(FileUtils.getExternalPath() + dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (name.endsWith(".jpg")) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(name.getBytes());
            }
        }
        // Runs after try-with-resources has closed the stream, so no later write can overwrite the
        // chosen time.
        f.setLastModified(time);
        return f;
    }

    /** YSModule.openMyPhoto as the host calls it; the album from the Intent it starts, which keeps the callback. */
    private MyPhotoActivity openMyPhoto(String accId, String photoPermission) {
        Activity page = Replies.page();
        // photoPermission 1 lets the viewer save directly; 2 makes it ask first, as the save tests
        // show.
        Replies.hosted(new YSModule(), page).openMyPhoto(
                JSON.parseObject("{accid:'" + accId + "',photoPermission:'" + photoPermission + "'}"), replies);
        // The Intent must target the album, and the module must already have stored this callback
        // statically in PhotoShowActivity.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MyPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertSame(replies, PhotoShowActivity.myCallback);
        return Robolectric.buildActivity(MyPhotoActivity.class, intent).setup().get();
    }

    /** Taps an album item; the Intent goes through a Parcel as on a device, so the beans arrive as copies. */
    private PhotoShowActivity tap(MyPhotoActivity album, int position) {
        GridView grid = album.findViewById(R.id.gv_photo);
        // position is passed as both the position and the id of the click.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = shadowOf(album).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; without it, createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(PhotoShowActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    private static String title(PhotoShowActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString();
    }

    private static View page(PhotoShowActivity viewer, int position) {
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // Pages are looked up by their tag, which is their position; a page not currently attached
        // to the pager returns null.
        return pager.findViewWithTag(position);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumListsTheAccountsFilesNewestFirstAndTapOpensTheViewer() {
        MyPhotoActivity album = openMyPhoto("u1", "1");
        GridView grid = album.findViewById(R.id.gv_photo);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(new LocalVideoBean(video.getPath()), grid.getAdapter().getItem(0));
        assertEquals(new LocalPhotoBean(newPhoto.getPath()), grid.getAdapter().getItem(1));
        assertEquals(new LocalPhotoBean(oldPhoto.getPath()), grid.getAdapter().getItem(2));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.tv_video).getVisibility());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new LocalPhotoBean(newPhoto.getPath()), intent.getSerializableExtra(PhotoShowActivity.PHOTO_BEAN));
        assertEquals(3, ((List<?>) intent.getSerializableExtra(PhotoShowActivity.PHOTO_BEANS)).size());

        // 没有文件的账号：空提示
        MyPhotoActivity empty = openMyPhoto("u3", "1");
        assertEquals(0, ((GridView) empty.findViewById(R.id.gv_photo)).getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void viewerPagesFromTheTappedCopyAndPlaysARecording() {
        PhotoShowActivity viewer = tap(openMyPhoto("u1", "1"), 1);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2000.jpg", title(viewer));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_local_buttons).getVisibility());
        assertNotNull(((PhotoView) page(viewer, 1).findViewById(R.id.iv_photo)).getDrawable());

        pager.setCurrentItem(0);
        idle();
        assertEquals("3000.mp4", title(viewer));
        View videoPage = page(viewer, 0);
        videoPage.findViewById(R.id.tv_play).performClick();
        VideoView videoView = videoPage.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        // 缺少 extras：不建翻页，也不崩溃
        PhotoShowActivity bare = Robolectric.buildActivity(PhotoShowActivity.class).setup().get();
        assertEquals(View.GONE, bare.findViewById(R.id.ll_local_buttons).getVisibility());
    }

    private static void confirmDelete(PhotoShowActivity viewer) {
        // Presses delete, confirms in the dialog, then idles the main looper so the caller sees
        // the result.
        viewer.findViewById(R.id.btn_local_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        idle();
    }

    @Test
    public void deleteRemovesFileAndPageRefreshesAlbumAndClosesWhenEmpty() throws Exception {
        MyPhotoActivity album = openMyPhoto("u1", "1");
        PhotoShowActivity viewer = tap(album, 1);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        GridView grid = album.findViewById(R.id.gv_photo);

        confirmDelete(viewer);
        assertFalse(newPhoto.exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1000.jpg", title(viewer));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        confirmDelete(viewer); // 删最后一页：回到前一页
        assertEquals(0, pager.getCurrentItem());
        assertEquals("3000.mp4", title(viewer));

        assertTrue(video.delete()); // 文件已不在：删除失败，页面不变
        confirmDelete(viewer);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(viewer.isFinishing());

        file(Constants.videoDir + "u1/", "3000.mp4", 3000);
        confirmDelete(viewer);
        assertEquals(0, pager.getAdapter().getCount());
        assertTrue(viewer.isFinishing());
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** The system album: display name of each MediaStore row and the bytes it holds. */
    private static Map<String, byte[]> systemAlbum() throws Exception {
        Map<String, byte[]> rows = new HashMap<>();
        ContentResolver resolver = App.INSTANCE.getContentResolver();
        for (Uri collection : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor c = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
                while (c.moveToNext()) {
                    try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(collection, c.getLong(0)))) {
                        rows.put(c.getString(1), in.readAllBytes());
                    }
                }
            }
        }
        return rows;
    }

    @Test
    public void saveCopiesIntoTheSystemAlbumWithPermission() throws Exception {
        PhotoShowActivity viewer = tap(openMyPhoto("u1", "1"), 1);
        viewer.findViewById(R.id.btn_remote_download).performClick();
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        viewer.findViewById(R.id.btn_remote_download).performClick();
        idle();
        Map<String, byte[]> rows = systemAlbum();
        assertArrayEquals(Files.readAllBytes(newPhoto.toPath()), rows.get("2000.jpg"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), rows.get("3000.mp4"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(replies.all.isEmpty());
    }

    @Test
    public void saveWithoutPermissionAsksConsent() throws Exception {
        PhotoShowActivity viewer = tap(openMyPhoto("u1", "2"), 1);
        View save = viewer.findViewById(R.id.btn_remote_download);
        save.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[{\"code\":\"2\"}]", Replies.json(replies.kept).toString());
        assertEquals("2", PrefUtils.read("sp_user", "SP_KEY_PHOTO_PERMISSION", ""));

        save.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[{\"code\":\"2\"}, {\"code\":\"1\"}]", Replies.json(replies.kept).toString());
        assertEquals(replies.kept, replies.all);
        assertEquals("1", PrefUtils.read("sp_user", "SP_KEY_PHOTO_PERMISSION", ""));
        assertTrue(systemAlbum().isEmpty());

        save.performClick(); // 同意后再点：保存
        assertTrue(systemAlbum().containsKey("2000.jpg"));
    }
}
