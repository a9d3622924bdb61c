/*
 * A banner page that shows one local image file, center-cropped, decoded through ImageUtils.
 */
package com.fenbelor.mylibrary.ui.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenbelor.mylibrary.ui.banner.holder.BannerViewHolder;

/**
 * 轮播图的一页：一张图片（本地路径）
 */
public class CustomViewHolder implements BannerViewHolder<String> {
    /**
     * Set by createView, which Banner always calls before onBind.
     */
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, int position, String data) {
        // A null or undecodable path leaves the image view empty.
        ImageUtils.get().loadImage(context, data, mImageView);
    }
}
