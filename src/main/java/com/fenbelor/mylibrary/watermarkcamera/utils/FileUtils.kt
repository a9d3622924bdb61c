/*
 * Rotates a bitmap by whole degrees, with filtering; the result takes the rotated bounds, so
 * 640x480 turned by 90 becomes 480x640.
 */
package com.fenbelor.mylibrary.watermarkcamera.utils

import android.graphics.Bitmap
import android.graphics.Matrix

object FileUtils {
    /**
     * 按角度旋转图片，返回新图片
     */
    @JvmStatic
    fun rotateBitmap(angle: Int, bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
