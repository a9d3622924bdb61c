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

    public static ImageUtils get() {
        return INSTANCE;
    }

    public void loadImage(Context context, String path, ImageView imageView) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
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
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                imageView.setImageBitmap(frame);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
