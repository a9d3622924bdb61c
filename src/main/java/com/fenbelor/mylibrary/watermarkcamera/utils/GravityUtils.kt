/*
 * Turns an Android Gravity value into watermark positions. getVerData returns the four corners of
 * a bitmap-sized rectangle in coordinates running from -1 to 1, with y = 1 at the top.
 * getPicWaterData returns the pixel offset for drawing one bitmap onto another. Both split the
 * gravity with getHorizontal and getVertical, which fall back to LEFT and TOP for anything they do
 * not recognise. In getVerData a bitmap w pixels wide spans 2w/width of the range.
 */
package com.fenbelor.mylibrary.watermarkcamera.utils

import android.graphics.Bitmap
import android.util.Log
import android.view.Gravity

object GravityUtils {
    /**
     * 根据gravity（方向）返回各个方向（Position,横向，纵向）基准点
     * gravity 方向 全屏范围内百分位区间为{-1,1}
     */
    @JvmStatic
    fun getVerData(
        bitmap: Bitmap,/*需要绘制的bitmap*/
        gravity: Int,/*绘制方位*/

        width: Float,/*屏幕宽*/
        height: Float,/*屏幕高*/
        ws: Int
    ): FloatArray {
        // Each candidate edge is the bitmap size scaled into the 2-unit range. For width 1080 and
        // a 270-pixel bitmap, left1..left3 are -1, -0.25 and 0.5, and right1..right3 are -0.5,
        // 0.25 and 1.
        var left1: Float
        var left2: Float
        var left3: Float
        var top2: Float
        var top3: Float
        var right1: Float
        var right2: Float
        var right3: Float/*屏幕最右边的值*/
        var bottom1: Float
        var bottom2: Float
        var bottom3: Float/*屏幕最底部y的值*/

        val vGravity = getVertical(gravity)/*纵向*/
        val hGravity = getHorizontal(gravity)/*横向*/
        Log.i("返回数据", "width==" + width + "  height==" + height)
        Log.i("返回数据", vGravity.toString())
        Log.i("返回数据", hGravity.toString())

        // For height 1920 and a 480-pixel bitmap, top3 is -0.5, bottom1 is 0.5, and top2 and
        // bottom2 are 0.25 and -0.25.
        top2 = (bitmap.getHeight() / height)
        top3 = (-(height - bitmap.getHeight() * 2) / height)
        bottom1 = ((height - bitmap.getHeight() * 2) / height)
        bottom2 = (-(bitmap.getHeight() / height))
        bottom3 = (-1f)

        right1 = (-(width - bitmap.getWidth() * 2) / width)
        right2 = (bitmap.getWidth() / width)
        right3 = 1f
        left1 = (-1f)/*-1*/
        left2 = (-(bitmap.getWidth() / width))
        // Equals 1 - 2w/width, the left edge when the bitmap sits at the right.
        left3 = ((width - bitmap.getWidth() * 2) / width)

        Log.i("返回数据", "top2=${top2}top3=${top3}bottom1=${bottom1}bottom2=${bottom2}bottom3=${bottom3}right1=${right1}right2=${right2}right3=${right3}left1=${left1}left2=${left2}left3=${left3}")

        //根据gravity 计算出四个点的坐标；
        var lbx = 0f
        var lby = 0f
        var rbx = 0f
        var rby = 0f
        var ltx = 0f
        var lty = 0f
        var rtx = 0f
        var rty = 0f


        // The matching right-side branch below pairs with this one, so the rectangle is always
        // exactly 2w/width wide.
        when (hGravity) {
            Gravity.LEFT -> {
                lbx = left1/*x的值*/
                ltx = left1
            }
            Gravity.CENTER_HORIZONTAL -> {
                lbx = left2
                ltx = left2
            }
            Gravity.RIGHT -> {
                lbx = left3
                ltx = left3
            }
        }

        // TOP pins the upper edge to 1 and BOTTOM pins the lower edge to -1; in every case the
        // rectangle is 2h/height tall.
        when (vGravity) {
            Gravity.TOP -> {
                lby = bottom1
                lty = 1f
            }
            Gravity.CENTER_VERTICAL -> {
                lby = bottom2
                lty = top2
            }
            Gravity.BOTTOM -> {
                lby = bottom3
                lty = top3
            }
        }

        when (hGravity) {
            Gravity.LEFT -> {
                rbx = right1
                rtx = right1
            }
            Gravity.CENTER_HORIZONTAL -> {
                rbx = right2
                rtx = right2
            }
            Gravity.RIGHT -> {
                rbx = 1f
                rtx = 1f
            }
        }

        when (vGravity) {
            Gravity.TOP -> {
                rby = bottom1
                rty = 1f
            }
            Gravity.CENTER_VERTICAL -> {
                rby = bottom2
                rty = top2
            }
            Gravity.BOTTOM -> {
                rty = top3
                rby = -1f
            }
        }
        // Vertices are ordered bottom-left, bottom-right, top-left, top-right, with z fixed at 0.
        // For RIGHT|BOTTOM with the numbers above, this gives (0.5,-1), (1,-1), (0.5,-0.5) and
        // (1,-0.5).
        val nums = FloatArray(12)
        //每个点依次为 x, y, z 三个值
        nums[0] = (lbx)
        nums[1] = (lby)
        nums[2] = (0f)

        nums[3] = (rbx)
        nums[4] = (rby)
        nums[5] = (0f)

        nums[6] = (ltx)
        nums[7] = (lty)
        nums[8] = (0f)

        nums[9] = (rtx)
        nums[10] = (rty)
        nums[11] = (0f)
        Log.i("返回数据", "lbx=" + lbx + "lby=" + lby + "  rbx=" + rbx + "rby=" + rby + "  ltx=" + ltx + "lty=" + lty + "  rtx=" + rtx + "rty=" + rty)
        return nums
    }


    /*
        * 获取水平方向的位置
        * */
    @JvmStatic
    fun getHorizontal(gravity: Int): Int {
        // The mask keeps the low four bits. START and END therefore reduce to LEFT (3) and RIGHT
        // (5), and CENTER (0x11) gives CENTER_HORIZONTAL. FILL_HORIZONTAL (7) or no horizontal
        // bits fall back to LEFT.
        val hGravity = gravity and 0xf
        when (hGravity) {
            Gravity.LEFT ->
                return Gravity.LEFT
            Gravity.RIGHT ->
                return Gravity.RIGHT
            Gravity.CENTER_HORIZONTAL ->
                return Gravity.CENTER_HORIZONTAL
            else ->
                return Gravity.LEFT
        }
    }

    /*
        * 通过gravity 获取竖直方向的位置
        * */
    @JvmStatic
    fun getVertical(gravity: Int): Int {
        // The mask keeps bits 4 to 7, so BOTTOM|RIGHT (0x55) gives BOTTOM (0x50) and CENTER gives
        // CENTER_VERTICAL (0x10). FILL_VERTICAL (0x70) or no vertical bits fall back to TOP.
        val vGravity = gravity and 0xf0
        when (vGravity) {
            Gravity.TOP ->
                return Gravity.TOP
            Gravity.BOTTOM ->
                return Gravity.BOTTOM
            Gravity.CENTER_VERTICAL ->
                return Gravity.CENTER_VERTICAL
            else ->
                return Gravity.TOP
        }
    }


    /**
     * 根据gravity 返回水印在图片上的绘制位置(x, y)
     */
    @JvmStatic
    fun getPicWaterData(pBitmap: Bitmap, bitmap: Bitmap, offsetY: Int,/*距离底部距离*/gravity: Int): FloatArray {
        var hGravity = getHorizontal(gravity)
        // Offsets are pixels of pBitmap measured from its top-left corner. A 200x100 watermark on
        // a 1000x800 photo with RIGHT|BOTTOM and offsetY 20 lands at (800, 680), and when centred
        // at (400, 350). A watermark larger than pBitmap gives negative offsets.
        val left = when (hGravity) {
            Gravity.LEFT -> 0F
            Gravity.CENTER_HORIZONTAL -> (pBitmap.width - bitmap.width)/2f
            Gravity.RIGHT -> (pBitmap.width - bitmap.width)*1f
            else -> 0F
        }
        var vGravity = getVertical(gravity)
        val top = when (vGravity) {
            Gravity.TOP -> 0F
            Gravity.CENTER_VERTICAL -> (pBitmap.height - bitmap.height)/2f
            // offsetY lifts the watermark only for BOTTOM.
            Gravity.BOTTOM -> (pBitmap.height - bitmap.height - offsetY)*1f
            else -> 0F
        }
        return floatArrayOf(left, top)
    }
}
