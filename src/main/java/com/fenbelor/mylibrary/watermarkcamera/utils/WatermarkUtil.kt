/*
 * Builds and stores watermarked photos. addWatermark decodes an image file and passes it, with a
 * watermark bitmap, to createWaterMaskImage, which tiles a scaled watermark diagonally over a new
 * copy of the photo. The result is saved through saveBitmapFile and saveImageToGallery and then
 * recycled. Saving writes a JPEG into the app's external files directory, registers it with
 * MediaStore and broadcasts a media scan. The remaining members are standalone helpers for date
 * watermarks, drawables, dp conversion, rounded division and scaling.
 */
package com.fenbelor.mylibrary.watermarkcamera.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.TextView

import com.fenbelor.mylibrary.watermarkcamera.widget.Watermark

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object WatermarkUtil {

    /**
     * 图片上绘制文字
     * @param src 源图片资源
     * @param logo 文字对应的bitmap资源
     * @return 合成以后的bitmap
     */
    @JvmStatic
    fun createWaterMaskImage(context: Context, src: Bitmap, logo: Bitmap): Bitmap {
        val w: Int = src.getWidth()
        val h: Int = src.getHeight()
        val logoSrcWidth: Int = logo.getWidth()
        val logoSrcHeight: Int = logo.getHeight()

        // 计算logo的宽于高，便捷进行位置移动，可暂时不管
        val logoWidth = w / 4
        val logoHeight = (logoSrcHeight * div(logoWidth.toDouble(), logoSrcWidth.toDouble(), 2)).toInt()
        val sx = logoWidth * 3 / 4

        // 修改logo大小
        val scaledLogo: Bitmap = imageScale(logo, logoWidth, logoHeight)

        // 创建一个bitmap
        val result: Bitmap =
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) // 创建一个新的和SRC长度宽度一样的位图
        // Drawing src at the origin copies the photo into the new bitmap, so src itself is left
        // unchanged.
        val canvas = Canvas(result)
        canvas.drawBitmap(src, 0f, 0f, null)

        //画背景文案
        // 需要将画布旋转, 然后旋转对应的角度
        var degree = -30f // 负数表示逆时针旋转
        // The rotation pivots on the top-left corner, not the centre. The tile grid therefore runs
        // in rotated coordinates from minus the photo's size to 500 pixels beyond it, and the
        // bitmap bounds clip any tiles that fall outside.
        canvas.rotate(degree) // 旋转一个角度
        val oneY = h / 15
        // Steps are pixels of the source image, at least 1 (a step of 0 would throw when h is below
        // 15 or sx is 0).
        for (j in -src.getHeight()..src.getHeight() + 500 step maxOf(oneY, 1)) {
            for (i in -src.getWidth() until src.getWidth() + 500 step maxOf(sx, 1)) {
                canvas.drawBitmap(scaledLogo, i.toFloat(), j.toFloat(), null)
            }
        }

        canvas.save()
        canvas.restore()
        return result
    }

    @JvmStatic
    fun drawable2Bitmap(drawable: Drawable): Bitmap? {
        var bitmap: Bitmap? = null
        // A BitmapDrawable hands back its own bitmap rather than a copy. A drawable of any type
        // other than the two handled here returns null.
        if (drawable is BitmapDrawable) {
            bitmap = drawable.bitmap
        } else if (drawable is NinePatchDrawable) {
            // Non-opaque nine-patches need ARGB_8888 for alpha; opaque ones use RGB_565, which has
            // no alpha and takes two bytes per pixel.
            bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)
        }
        return bitmap
    }

    /**
     * 根据手机分辨率从dp转成px
     * @param context 当前环境
     * @param dpValue dp值
     * @return int
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.getResources().getDisplayMetrics().density
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5, which becomes 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun div(v1: Double, v2: Double, scale: Int): Double {
        if (scale < 0) {
            return 0.0
        }
        // Building from the decimal string keeps values like 0.1 exact. A zero divisor throws
        // ArithmeticException, and HALF_UP makes div(2.0, 3.0, 2) equal 0.67.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.divide(
            b2,
            scale,
            BigDecimal.ROUND_HALF_UP
        ).toDouble()
    }

    /**
     * 缩放
     * @param bitmap
     * @param dstWidth
     * @param dstHeight
     * @return
     */
    @JvmStatic
    fun imageScale(bitmap: Bitmap, dstWidth: Int, dstHeight: Int): Bitmap {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val matrix = Matrix()
        // Separate x and y factors let the result take any size, stretching the image when the
        // aspect ratio differs; filter true smooths the scaled pixels.
        val scaleX = dstWidth.toFloat() / bitmapWidth.toFloat()
        val scaleY = dstHeight.toFloat() / bitmapHeight.toFloat()
        matrix.postScale(scaleX, scaleY)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true)
    }

    /**
     * 文件转Bitmap
     */
    @JvmStatic
    fun file2Bitmap(filePath: String): Bitmap {
        return BitmapFactory.decodeFile(filePath)
    }

    @JvmStatic
    fun saveBitmapFile(context: Context, bitmap: Bitmap, filePath: String) {
        try {
            Log.i("返回数据", "我来了")
            // Any exception from saving is logged and swallowed, so callers cannot tell whether
            // the image was stored.
            saveImageToGallery(context, bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun saveImageToGallery(context: Context, bmp: Bitmap) {
        // 首先保存图片
        val isExternal = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
        if (!isExternal) {
            Log.i("返回数据", "请至权限中心打开应用权限")
            return
        }
        val appDir = File(
            context.getExternalFilesDir(null), "BarcodeBitmap"
        )
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        val fileName: String =
            System.currentTimeMillis().toString() + ".jpg"
        val file = File(appDir, fileName)
        // A failed write returns before the gallery entry and the broadcast; use closes the stream.
        try {
            FileOutputStream(file).use { fos ->
                //通过io流的方式来压缩保存图片
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) return
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        try {
            // insertImage adds its own copy of the file to the shared image collection. A
            // FileNotFoundException here is logged and the scan broadcast is still sent.
            MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                file.getAbsolutePath(),
                fileName,
                null
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        Log.i("返回数据", "file.getAbsolutePath()==" + file.absolutePath)
        // 最后通知图库更新
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)
            )
        )
    }


    /**
     * 读取图片文件并保存到相册
     * @param filePath          图片路经
     * @param wmBitmap          水印图片
     */
    @JvmStatic
    fun addWatermark(filePath: String, wmBitmap: Bitmap, context: Context) {
        // The decoded photo and the watermarked copy are both full-size bitmaps and are held in
        // memory at the same time.
        val bitmap: Bitmap = createWaterMaskImage(context, file2Bitmap(filePath), wmBitmap)
        saveBitmapFile(context, bitmap, filePath)
        // The watermarked bitmap is recycled even when saving failed, because saveBitmapFile does
        // not rethrow exceptions.
        bitmap.recycle()
    }

    /**
     * 获取当前的时间日期的图片水印
     */
    @JvmStatic
    fun getDateWM(context: Context): Bitmap {
        // The TextView is never attached to a window; it only carries the text, the white colour
        // and the size, 50 in sp units.
        val textView = TextView(context)
        // LocalDateTime.now uses the device's default time zone, and HH gives a 24-hour clock.
        textView.text = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(50F)
        return Watermark.getBitmapFromView(textView)
    }

}
