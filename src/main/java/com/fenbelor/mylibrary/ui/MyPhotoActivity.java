/*
 * Shows in a grid the current account's screenshot photos and videos, newest first. loadData fills
 * the shared beans list from the account's photo and video directories, and the inline adapter
 * draws a 240-pixel thumbnail for each entry. Tapping an entry opens PhotoShowActivity with the
 * chosen bean and a copy of the whole list. The page is registered with EventAdapter between
 * onCreate and onDestroy, and a LOCAL_DELETE event makes it reload from disk.
 */
package com.fenbelor.mylibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.eventbus.ActionType;
import com.fenbelor.mylibrary.ui.eventbus.Event;
import com.fenbelor.mylibrary.ui.eventbus.EventAdapter;
import com.fenbelor.mylibrary.ui.eventbus.EventCallBack;
import com.fenbelor.mylibrary.ui.image.ImageUtils;
import com.fenbelor.mylibrary.ui.module.bean.BasePhotoBean;
import com.fenbelor.mylibrary.ui.module.bean.LocalPhotoBean;
import com.fenbelor.mylibrary.ui.module.bean.LocalVideoBean;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.ymlibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的相册：当前账号（sp_user 的 userid）截屏的图片和录像，最新的在前；点一项进入 PhotoShowActivity。
 */
public class MyPhotoActivity extends BaseActivity implements EventCallBack {

    /**
     * The same list backs the grid adapter, the click handler and loadData. It is changed only in
     * loadData, followed by notifyDataSetChanged.
     */
    private final List<BasePhotoBean> beans = new ArrayList<>();

    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);
        findViewById(R.id.tv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView gvPhoto = findViewById(R.id.gv_photo);
        // While beans is empty, the grid shows tv_empty instead.
        gvPhoto.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return beans.size();
            }

            @Override
            public Object getItem(int position) {
                return beans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses recycled cells, so both the thumbnail and the tv_video visibility are set
                // on every call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(MyPhotoActivity.this).inflate(R.layout.item_my_photo, parent, false);
                }
                BasePhotoBean bean = beans.get(position);
                ImageView ivThumb = convertView.findViewById(R.id.iv_thumb);
                // Any bean that is not a video is cast to LocalPhotoBean, which matches the only
                // two types that loadData creates.
                if (bean instanceof LocalVideoBean) {
                    // Thumbnails are decoded synchronously on each getView call, with the longest
                    // side at most 240.
                    ivThumb.setImageBitmap(ImageUtils.videoFrame(((LocalVideoBean) bean).getPath(), 240));
                    convertView.findViewById(R.id.tv_video).setVisibility(View.VISIBLE);
                } else {
                    ivThumb.setImageBitmap(ImageUtils.decodeFile(((LocalPhotoBean) bean).getPath(), 240));
                    convertView.findViewById(R.id.tv_video).setVisibility(View.GONE);
                }
                return convertView;
            }
        };
        gvPhoto.setAdapter(adapter);
        gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyPhotoActivity.this, PhotoShowActivity.class);
                // The receiver gets serialized copies. BasePhotoBean compares by path, so the
                // chosen bean can still be found in the copied list.
                intent.putExtra(PhotoShowActivity.PHOTO_BEAN, beans.get(position));
                intent.putExtra(PhotoShowActivity.PHOTO_BEANS, new ArrayList<>(beans));
                startActivity(intent);
            }
        });
        // Registered after the adapter exists, because an event calls loadData, which uses the
        // adapter.
        EventAdapter.get().register(this);
        loadData();
    }

    /**
     * 读出账号的图片目录和录像目录里的文件，按修改时间最新的在前
     */
    private void loadData() {
        // With no saved userid the key is empty, and both directories become the shared root
        // directories followed by "/". For userid "42", the photo directory is getExternalPath() +
        // photoDir + "42/".
        String accId = PrefUtils.read("sp_user", "userid", "");
        File photoDir = new File(FileUtils.getExternalPath() + Constants.photoDir + accId + "/");
        File videoDir = new File(FileUtils.getExternalPath() + Constants.videoDir + accId + "/");
        List<File> files = new ArrayList<>();
        for (File dir : new File[]{photoDir, videoDir}) {
            // listFiles returns null when the directory is missing or cannot be read, and such a
            // directory is skipped.
            File[] list = dir.listFiles();
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Puts the larger lastModified first. Long.compare avoids the overflow that
                // subtracting two long values could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        beans.clear();
        for (File file : files) {
            // Only regular files become entries, so subdirectories are left out.
            if (file.isFile()) {
                // The type comes from the parent directory alone: files in videoDir become videos
                // and all others become photos, whatever their extension.
                beans.add(videoDir.equals(file.getParentFile()) ? new LocalVideoBean(file.getPath()) : new LocalPhotoBean(file.getPath()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(final Event event) {
        // post calls receivers on the posting thread, so the reload is moved to the UI thread
        // before it touches the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 大图页删除了文件，重新读一遍
                if (event.getAction() == ActionType.Photo.LOCAL_DELETE) {
                    loadData();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no event can reach the page while it is being destroyed.
        EventAdapter.get().unregister(this);
        super.onDestroy();
    }
}
