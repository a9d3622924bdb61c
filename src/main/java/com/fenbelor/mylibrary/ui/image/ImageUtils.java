/*
 * Loads bitmaps for image views from local image files, resources or a video's first frame. The
 * image and video paths are capped at MAX_SIDE on the longest side. The static decodeFile and
 * videoFrame do the real work and return null on failure. The instance loaders then keep the view
 * unchanged.
 */
package com.fenbelor.mylibrary.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * 图片加载：本地图片文件、资源图片、本地视频的一帧作缩略图
 */
public class ImageUtils {
    private static final ImageUtils INSTANCE = new ImageUtils();
    /**
     * The default cap on the longest side used by loadImage and loadVideo.
     */
    private static final int MAX_SIDE = 1280;

    public static ImageUtils get() {
        return INSTANCE;
    }

    public void loadImage(Context context, String path, ImageView imageView) {
        // A null path, or a file that cannot be decoded, leaves the previous image in place.
        Bitmap bitmap = path == null ? null : decodeFile(path, MAX_SIDE);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void loadImage(Context context, int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    /**
     * 取视频第一帧作缩略图，取不到时不改
     */
    public void loadVideo(Context context, String path, ImageView imageView) {
        Bitmap frame = videoFrame(path, MAX_SIDE);
        if (frame != null) {
            imageView.setImageBitmap(frame);
        }
    }

    /**
     * 按最长边不超过 maxSide 缩小解码本地图片，文件无法解码时返回 null
     */
    public static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the reduced longest side fits. For 4000x3000 with maxSide
        // 1280: 4000/1 and 4000/2 are too large, 4000/4 = 1000 fits, so the sample size is 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes pixels at that sample size. For a file with no readable header
        // it returns null.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 本地录像的第一帧作缩略图，最长边不超过 maxSide；读不出帧时返回 null
     */
    public static Bitmap videoFrame(String path, int maxSide) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            // A frame that is null or already small enough is returned without scaling.
            if (frame == null || Math.max(frame.getWidth(), frame.getHeight()) <= maxSide) {
                return frame;
            }
            // Scales the frame exactly to the cap while keeping its ratio. A 1920x1080 frame with
            // maxSide 240 gets a scale of 0.125 and becomes 240x135.
            float scale = (float) maxSide / Math.max(frame.getWidth(), frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                    Math.round(frame.getHeight() * scale), true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Always releases the retriever, even after an error. A failure while releasing is
                // only printed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
