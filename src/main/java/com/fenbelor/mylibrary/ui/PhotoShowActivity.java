/*
 * Pages through a list of local or remote photo and video beans, passed in the launching Intent,
 * in a full-screen ViewPager. onCreate reads the selected bean and the whole list, shows the
 * delete/save button row for local items, and builds the pager. Each page change updates
 * currentIndex and the filename title, and the delete and save handlers act on whichever bean
 * currentIndex points at. Deleting removes the file first, then the list entry and adapter page,
 * posts LOCAL_DELETE on the event bus, and finishes once no pages remain. Saving needs the stored
 * permission "1"; otherwise a consent dialog reports the choice through the static myCallback, and
 * the album writers insert a MediaStore row, copying the bytes into it under scoped storage.
 */
package com.fenbelor.mylibrary.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.fenbelor.mylibrary.adapter.PhotoShowPagerAdapter2;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.eventbus.ActionType;
import com.fenbelor.mylibrary.ui.eventbus.Event;
import com.fenbelor.mylibrary.ui.eventbus.EventAdapter;
import com.fenbelor.mylibrary.ui.eventbus.EventCallBack;
import com.fenbelor.mylibrary.ui.module.bean.BasePhotoBean;
import com.fenbelor.mylibrary.ui.module.bean.LocalPhotoBean;
import com.fenbelor.mylibrary.ui.module.bean.LocalVideoBean;
import com.fenbelor.mylibrary.ui.module.bean.RemotePhotoBean;
import com.fenbelor.mylibrary.ui.module.bean.RemoteVideoBean;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.view.CustomDialog;
import com.fenbelor.mylibrary.ui.view.photo.PhotoView;
import com.fenbelor.ymlibrary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoShowActivity extends BaseActivity implements EventCallBack, View.OnClickListener {

    /**
     * Built over viewList and beans; the delete handlers call refresh or removeAtIndex on it and
     * use getCount to decide when to finish.
     */
    private PhotoShowPagerAdapter2 adapter;

    /**
     * Intent extra key for the Serializable bean opened first; it has to be equal to an element of
     * the PHOTO_BEANS list for indexOf to find it.
     */
    public static final String PHOTO_BEAN = "photo_bean";

    /**
     * Intent extra key for the Serializable List of every bean the pager shows; delete handlers
     * remove entries from this same list.
     */
    public static final String PHOTO_BEANS = "photo_beans";

    /**
     * Same object as this, assigned in onCreate before initPagerView uses it for inflation and the
     * adapter.
     */
    private PhotoShowActivity context;

    private BasePhotoBean bean;

    private List<BasePhotoBean> beans;

    /**
     * Copied once from beans.size() in initPagerView and not changed when items are deleted.
     */
    private int size;

    /**
     * Position of the shown page; it starts at beans.indexOf(bean), which is -1 when the bean
     * isn't in the list, and setTitle ignores such positions.
     */
    private int currentIndex;

    ViewPager viewpager;

    private NotificationManager notificationManager;

    private int notificationId;

    /**
     * The four inflated item views given to the adapter; removeImageRes walks this list by index.
     */
    private ArrayList<View> viewList;

    TextView tvToolBarTitle,tv_title;

    LinearLayout ll_local_buttons;

    /**
     * Created with the activity on the main thread, so Runnables posted by delFail and delSecess
     * run there even when called from another thread.
     */
    private Handler handler = new Handler();

    TextView btn_local_del,btn_remote_download;

    /**
     * "1" means saving to the album is allowed; any other value makes the save button open the
     * consent dialog instead.
     */
    private String photoPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show2);
        // The default "2" means that, with nothing stored yet, the first save tap asks for
        // consent.
        photoPermission = PrefUtils.read("sp_user", "SP_KEY_PHOTO_PERMISSION", "2");
        tvToolBarTitle=findViewById(R.id.tvToolBarTitle);
        tv_title=findViewById(R.id.tv_title);
        viewpager=findViewById(R.id.viewpager);
        ll_local_buttons=findViewById(R.id.ll_local_buttons);
        btn_local_del=findViewById(R.id.btn_local_del);
        btn_local_del.setOnClickListener(this);
        btn_remote_download=findViewById(R.id.btn_remote_download);
        btn_remote_download.setOnClickListener(this);
        findViewById(R.id.tv_toolbar_back).setOnClickListener(this);
        context = this;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = getIntent();
        bean = (BasePhotoBean) intent.getSerializableExtra(PHOTO_BEAN);
        beans = (List<BasePhotoBean>) intent.getSerializableExtra(PHOTO_BEANS);
        // If either extra is missing, the pager is never built and the screen stays empty apart
        // from the toolbar.
        if(bean!=null&&beans!=null){
            // Only local beans show the button row; remote beans leave it as the layout sets it.
            if(bean instanceof LocalPhotoBean){
                ll_local_buttons.setVisibility(View.VISIBLE);
            }else if(bean instanceof LocalVideoBean){
                ll_local_buttons.setVisibility(View.VISIBLE);
            }else if(bean instanceof RemotePhotoBean){
            }else if(bean instanceof RemoteVideoBean){
            }
            initPagerView();
        }
    }

    /**
     * Overrides Activity.setTitle(int) but treats the argument as a pager position, not a string
     * resource. It shows the last path segment, e.g. "/sdcard/DCIM/a.jpg" splits into "",
     * "sdcard", "DCIM", "a.jpg", giving "a.jpg"; remote beans leave the title unchanged.
     */
    @Override
    public void setTitle(int position){
        // Guards -1 from indexOf, and the index left after the last item is deleted.
        if(position>= beans.size()||position<0) {
            return;
        }
        BasePhotoBean photoBean=beans.get(position);
        if(photoBean instanceof LocalPhotoBean){
            String[] segments=((LocalPhotoBean) photoBean).getPath().split("\\/");
            tv_title.setText(segments[segments.length-1]);
        }else if(photoBean instanceof LocalVideoBean){
            String[] segments=((LocalVideoBean) photoBean).getPath().split("\\/");
            tv_title.setText(segments[segments.length-1]);
        }
    }


    /**
     * 删除不用的图片占用的内存
     */
    void removeImageRes(int imagePosition){
        for(int i=0;i<viewList.size();i++){
            View v=viewList.get(i);
            if(v instanceof PhotoView){
                if(i!=imagePosition && i!=imagePosition-1 && i!=imagePosition+1){
                    releaseImageViewResouce((PhotoView) v);
                }
            }
        }
    }

    private void initPagerView() {
        size = beans.size();
        currentIndex = beans.indexOf(bean);
        viewList = new ArrayList<>();
        // Four item views are inflated up front and handed to the adapter along with the bean
        // list.
        for (int i = 0; i < 4; i++) { //定义4个Item作为一组
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_photo_show, null);
            viewList.add(itemView);
        }
        adapter = new PhotoShowPagerAdapter2(context,viewList,beans);
        viewpager.setAdapter(adapter);
        // The listener is added only after this jump, so the first title is set explicitly on the
        // next line.
        viewpager.setCurrentItem(currentIndex);
        setTitle(currentIndex);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes; delete and save read it when their
                // buttons are pressed.
                currentIndex = position;
                setTitle(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onEvent(Event event) {

    }

    /**
     * 释放内存
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private void delFail(final String msg) {
        // A null or empty message shows nothing.
        if(TextUtils.isEmpty(msg)){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Posts the removal of currentIndex from both beans and the adapter to the main thread, and
     * finishes when the adapter is left with no pages.
     */
    private void delSecess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("删除成功");
                BasePhotoBean bean=beans.remove(currentIndex);
                adapter.removeAtIndex(currentIndex);
                if(adapter.getCount()<1) {
                    finish();
                }
                if(bean instanceof RemotePhotoBean){
                    ((RemotePhotoBean)bean).getId();
                }else if(bean instanceof RemoteVideoBean){
                    ((RemoteVideoBean)bean).getId();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Shows a confirmation dialog; the positive button reads the bean at currentIndex when it
        // is pressed, not when the dialog opened.
        if (R.id.btn_local_del == v.getId()) {
            try{
                final CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("确定删除此文件？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BasePhotoBean bean=beans.get(currentIndex);
                        if(bean instanceof LocalPhotoBean){
                            // The file is deleted from disk first; the list and adapter change
                            // only when delFile reports success.
                            if(FileUtils.delFile(((LocalPhotoBean) bean).getPath())){
                                beans.remove(currentIndex);
                                adapter.refresh(beans);
                                // Clamps after deleting the last item: with 3 items, deleting
                                // index 2 leaves 2 and currentIndex becomes 1. Deleting the only
                                // item gives -1, which setTitle ignores before the finish below.
                                if(currentIndex>=beans.size()){
                                    currentIndex=beans.size()-1;
                                }
                                viewpager.setCurrentItem(currentIndex);
                                setTitle(currentIndex);
                                // Lets other subscribers on the event bus learn that a local file
                                // was removed.
                                EventAdapter.get().post(ActionType.Photo.LOCAL_DELETE);
                                ToastUtils.show("删除成功");
                            }else{
                                ToastUtils.show("删除失败");
                            }
                        }else if(bean instanceof LocalVideoBean){
                            if(FileUtils.delFile(((LocalVideoBean) bean).getPath())){
                                beans.remove(currentIndex);
                                adapter.refresh(beans);
                                if(currentIndex>=beans.size()){
                                    currentIndex=beans.size()-1;
                                }
                                viewpager.setCurrentItem(currentIndex);
                                setTitle(currentIndex);
                                EventAdapter.get().post(ActionType.Photo.LOCAL_DELETE);
                                ToastUtils.show("删除成功");
                            }else{
                                ToastUtils.show("删除失败");
                            }
                        }
                        // Closes the viewer once no pages remain, whether or not this press
                        // deleted anything.
                        if(adapter.getCount()<1){
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }catch(Exception e){
                e.printStackTrace();
            }
        } else if(R.id.tv_toolbar_back == v.getId()){
            finish();
        }
        else if (R.id.btn_remote_download == v.getId()) {
            // With permission "1" the current local photo or video is saved; remote beans do
            // nothing here.
            if(photoPermission.equals("1")){
                BasePhotoBean bean = beans.get(currentIndex);
                if (bean instanceof LocalPhotoBean) {
                    saveImgToSystemAlbum(((LocalPhotoBean) bean).getPath(),this);
                }else if(bean instanceof LocalVideoBean){
                    saveVideoToSystemAlbum(((LocalVideoBean) bean).getPath(),this);
                }
            }else{
                // Agreeing doesn't save anything by itself; the user has to tap save again.
                new AlertDialog.Builder(this).setTitle("申请获取存储权限").setMessage("【视频应用】需要您开启并授权警视云使用以下系统权限\n" +
                        "存储权限：实现图片或视频保存到系统相册功能,涉及萤石SDK使用该权限\n" +
                        "您可以在【个人中心】-【通用设置】-【系统管理权限】中随时关闭该权限")
                        .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The in-memory permission is set even with no callback, but it is
                                // written to preferences only when myCallback is set, so otherwise
                                // it lasts only for this activity instance.
                                photoPermission = "1";
                                if (myCallback != null) {
                                    PrefUtils.write("sp_user", "SP_KEY_PHOTO_PERMISSION", photoPermission);
                                    JSONObject object = new JSONObject();
                                    object.put("code","1");
                                    myCallback.invokeAndKeepAlive(object);
                                }
                            }
                        }).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (myCallback != null) {
                            JSONObject object = new JSONObject();
                            object.put("code","2");
                            myCallback.invokeAndKeepAlive(object);
                        }
                    }
                }).show();
            }
        }
    }
    /**
     * Static Weex callback assigned from outside; it is shared by every instance and kept until
     * overwritten. invokeAndKeepAlive lets it fire more than once, sending {"code":"1"} on agree
     * and {"code":"2"} on refusal.
     */
    public static JSCallback myCallback;

    /**
     * strFileName is the picture's path; the album entry is titled with the current time in
     * milliseconds plus ".jpg".
     */
    public void saveSyatemPic(Context context, String strFileName) {
        String name = System.currentTimeMillis() + ".jpg";
        File file = new File(strFileName);
        try {
            // insertImage decodes the file into a new MediaStore image; both success and
            // FileNotFoundException give a toast, and the scan broadcast below is sent either way.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), name, null);
            ToastUtils.show("保存成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show("保存失败");
        }
        Log.i("返回数据","file.getAbsolutePath()=="+file.getAbsolutePath());
        // 最后通知图库更新
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public void saveSyatemVideo(Context context, String strFileName) {

    }

    /**
     * Builds a MediaStore row that points at the existing file through DATA. The MIME type is
     * always image/jpeg, and all three dates are set to time.
     */
    public static ContentValues getImageContentValues(File file, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Images.Media.DATE_ADDED, time);
        // Orientation 0 records the image as needing no rotation.
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        // file.length() is 0 when the file doesn't exist.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        return values;
    }

    /**
     * Registers the file in place rather than copying it, then asks the media scanner to index
     * that path. On API 29+ with target 29+ the provider rejects DATA, so the row gets a copy of the
     * bytes instead; a failed copy removes that row. Any exception gives a failure toast and false.
     */
    public static boolean saveImgToSystemAlbum(String imagePath, Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            File imageFile = new File(imagePath);
            ContentValues imValues = getImageContentValues(imageFile, System.currentTimeMillis());
            // Computed once and used both to drop DATA and to choose the byte copy below.
            boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
            if (scoped) {
                imValues.remove(MediaStore.Images.ImageColumns.DATA);
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imValues);
            // copyFile closes the stream it is given; a false result deletes the partly written
            // row before failing.
            if (scoped && !copyFile(imagePath, resolver.openOutputStream(uri))) {
                resolver.delete(uri, null, null);
                throw new IOException("复制图片失败");
            }
            // The scan is requested for the original file path in both storage modes.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(imagePath)));
            context.sendBroadcast(scanIntent);
            ToastUtils.show("保存成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("保存失败");
            return false;
        }
    }

    /**
     * Same row shape as getImageContentValues but for video: the MIME type is always video/mp4 and
     * no orientation is set.
     */
    public static ContentValues getVideoContentValues(File file, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Video.Media.DATE_ADDED, time);
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    public static boolean saveVideoToSystemAlbum(String videoPath, Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            File videoFile = new File(videoPath);
            ContentValues videoValues = getVideoContentValues(videoFile, System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                videoValues.remove(MediaStore.Video.VideoColumns.DATA);
            }
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);

            // On API 29+ with target 29+, the file's bytes are streamed into the new row (the
            // provider rejects DATA there); a failed copy removes the row and reports failure.
            // Otherwise the row relies on the DATA path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                try {
                    // copyFile closes the row's stream on every path.
                    if (!copyFile(videoPath, context.getContentResolver().openOutputStream(uri))) {
                        throw new IOException("复制视频失败");
                    }
                } catch (IOException e) {
                    // The row is removed, then the exception is rethrown so the outer catch shows
                    // the failure toast and returns false.
                    resolver.delete(uri, null, null);
                    throw e;
                }
            }
            // Unlike the image path, the scan request carries the new content URI rather than a
            // file URI.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ToastUtils.show("保存成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("保存失败");
            return false;
        }
    }
    /**
     * Returns true only after the whole source has been copied. This method closes the caller's
     * stream on every path.
     */
    public static boolean copyFile(String oldPath, OutputStream outputStream) {
        Log.d("返回数据", "oldPath = " + oldPath);
        // try-with-resources closes the stream even when the source is missing or a read or write
        // fails.
        try (OutputStream out = outputStream) {
            File oldFile = new File(oldPath);
            // If the source file is missing, a warning is logged and false is returned.
            if (oldFile.exists()) {
                try (InputStream inputStream = new FileInputStream(oldPath)) {
                    byte[] buffer = new byte[1444];
                    int length;
                    int bytesum = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        // bytesum only feeds the println progress output; it doesn't affect what
                        // is written or returned.
                        bytesum += length;
                        System.out.println(bytesum);
                        out.write(buffer, 0, length);
                    }
                }
                // Reached only after read returns -1, so the whole source has been written.
                return true;
            } else {
                Log.w("返回数据", String.format("文件(%s)不存在。", oldPath));
            }
        } catch (Exception e) {
            // Any failure, including one while closing the stream, falls through to false.
            Log.e("返回数据", "复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }
}
