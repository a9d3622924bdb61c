/*
 * Gives the app's storage path and handles folder creation, file deletion and saving bitmaps as
 * JPEG files.
 */
package com.fenbelor.mylibrary.ui.utillib;

import android.graphics.Bitmap;

import com.fenbelor.mylibrary.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {
    /**
     * 应用的外部存储目录，以 / 结尾
     */
    public static String getExternalPath() {
        File dir = App.INSTANCE.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available. Internal files
        // storage is then used, so the result is never null.
        if (dir == null) {
            dir = App.INSTANCE.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static void createDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 删除一个文件，删掉了返回 true（文件不存在也算失败）
     */
    public static boolean delFile(String path) {
        // Returns false when the file is missing, and also when the path is a folder that is not
        // empty.
        return new File(path).delete();
    }

    /**
     * 把图片存成 dir 下的 JPEG 文件 name，图片为空时不写
     */
    public static void saveBitmap(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        createDirs(dir);
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Quality is 90 on a 0–100 scale. The file name is used as given, so its extension is
            // not checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
