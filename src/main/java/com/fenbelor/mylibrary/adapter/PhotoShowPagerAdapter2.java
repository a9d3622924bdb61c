/*
 * Pages through local photos and videos in a ViewPager by reusing a small fixed set of
 * item_photo_show views. Each page's key object is its Integer position, and it is stored as the
 * view's tag. Several page numbers can share one view, so the tag decides which page currently
 * owns it. removeAtIndex and refresh change the adapter's own copy of the list. Because
 * getItemPosition returns POSITION_NONE, every change rebuilds all pages.
 */
package com.fenbelor.mylibrary.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenbelor.mylibrary.ui.module.bean.BasePhotoBean;
import com.fenbelor.mylibrary.ui.module.bean.LocalPhotoBean;
import com.fenbelor.mylibrary.ui.module.bean.LocalVideoBean;
import com.fenbelor.mylibrary.ui.image.ImageUtils;
import com.fenbelor.mylibrary.ui.view.photo.PhotoView;
import com.fenbelor.ymlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片/录像大图翻页：给定的几个 item_photo_show 视图按页号轮流使用，页的对象是页号。
 */
public class PhotoShowPagerAdapter2 extends PagerAdapter {

    private final Context context;

    /**
     * Must not be empty, because position % viewList.size() would divide by zero.
     */
    private final List<View> viewList;

    private List<BasePhotoBean> beans;

    public PhotoShowPagerAdapter2(Context context, List<View> viewList, List<BasePhotoBean> beans) {
        this.context = context;
        this.viewList = viewList;
        // 持有副本：页面先改自己的列表，再用 removeAtIndex 或 refresh 同步到这里
        this.beans = new ArrayList<>(beans);
    }

    /**
     * The index must be valid for the adapter's copy, or ArrayList.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeAtIndex(int index) {
        beans.remove(index);
        notifyDataSetChanged();
    }

    public void refresh(List<BasePhotoBean> beans) {
        this.beans = new ArrayList<>(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // 列表变了就全部重建
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is an Integer position, so this compares it with the Integer tag set in
        // instantiateItem.
        return object.equals(view.getTag());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are picked round-robin. With 3 views, pages 0, 3 and 6 all use view 0, so
        // instantiating page 3 takes the view away from page 0.
        View view = viewList.get(position % viewList.size());
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Binding happens before the tag is set and the view is added, so the view never shows a
        // new tag with old content.
        bind(view, beans.get(position));
        view.setTag(position);
        container.addView(view);
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Continuing the example: after page 3 has taken view 0, destroying page 0 finds tag 3,
        // not 0, and leaves the view in place.
        View view = viewList.get(position % viewList.size());
        // 视图可能已换给别的页，只有仍显示这一页时才移除
        if (object.equals(view.getTag())) {
            ((VideoView) view.findViewById(R.id.video_view)).stopPlayback();
            container.removeView(view);
        }
    }

    /**
     * Resets every part of the view first, because a reused view may still show the previous
     * page's video, play button or bitmap.
     */
    private void bind(View view, BasePhotoBean bean) {
        final PhotoView ivPhoto = view.findViewById(R.id.iv_photo);
        final VideoView videoView = view.findViewById(R.id.video_view);
        final View tvPlay = view.findViewById(R.id.tv_play);
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        ivPhoto.setVisibility(View.VISIBLE);
        tvPlay.setVisibility(View.GONE);
        ivPhoto.setImageBitmap(null);
        if (bean instanceof LocalPhotoBean) {
            // Decodes the photo so that its longest side is at most 1280. If decoding fails, the
            // image is null and the view stays blank.
            ivPhoto.setImageBitmap(ImageUtils.decodeFile(((LocalPhotoBean) bean).getPath(), 1280));
        } else if (bean instanceof LocalVideoBean) {
            final String path = ((LocalVideoBean) bean).getPath();
            // The cover of a video is its first frame, scaled to at most 1280 on the longest side.
            ivPhoto.setImageBitmap(ImageUtils.videoFrame(path, 1280));
            tvPlay.setVisibility(View.VISIBLE);
            tvPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点播放：封面换成播放器，播完再换回来
                    tvPlay.setVisibility(View.GONE);
                    ivPhoto.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setMediaController(new MediaController(context));
                    videoView.setVideoPath(path);
                    videoView.start();
                }
            });
            // Set again on every bind, so a reused view's listener always refers to the current
            // page's views.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.setVisibility(View.GONE);
                    ivPhoto.setVisibility(View.VISIBLE);
                    tvPlay.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
