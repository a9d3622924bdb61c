package com.fenbelor.mylibrary.watermarkcamera.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.fenbelor.ymlibrary.R

import java.io.ByteArrayOutputStream

class Watermark {
    companion object{
        /**
         * ByteArray转bitmap
         * */
        @JvmStatic
        fun byteArr2Bitmap(byteArray :ByteArray):Bitmap{
            // decodeByteArray yields null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(byteArray,0,byteArray.size)
        }

        /**
         * bitmap转ByteArray
         * */
        @JvmStatic
        fun bitmap2ByteArr(bitmap:Bitmap):ByteArray{
            val stream = ByteArrayOutputStream()
            // PNG is lossless and keeps transparency; the quality value has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            return stream.toByteArray()
        }

        /**
         * 视图获取bitmap
         * */
        @JvmStatic
        fun getBitmapFromView(view: View):Bitmap{
            // Transparent skips the background fill, leaving undrawn areas transparent.
            return getBitmapFromView(view,Color.TRANSPARENT)
        }

        /**
         * 获取view转bitmap
         * */
        @JvmStatic
        fun getBitmapFromView(view: View, defaultColor: Int): Bitmap{
            //Define a bitmap with the same size as the view
            //Bind a canvas to it
            //fill with defaultColor unless it is transparent
            //draw the view on the canvas
            //return the bitmap

            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            // Without a layout pass a detached view keeps width and height 0, so the bitmap below
            // would get no size.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)

            // Width and height now equal the unconstrained measured size; createBitmap throws if
            // either is 0.
            val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            // Colors are ARGB ints, so opaque ones are negative; Color.TRANSPARENT (0) means no fill.
            if (defaultColor != Color.TRANSPARENT) {
                canvas.drawColor(defaultColor)
            }

            view.draw(canvas)

            return returnedBitmap
        }

        /**
         *
         * 获取水印视图样式 1
         * @param context:Context
         * @param title:String 工单类型
         * @param netName:String 单位名称
         * @param orderNum:String 工单编号
         * @param userName:String 处理人
         * @param time:String 时间
         * @param address:String 地址
         * @return Bitmap
         *
         */
        @JvmStatic
        fun getStyle1(context: Context,
                      title:String?,
                      netName:String?,
                      orderNum:String?,
                      userName:String?,
                      time:String?,
                      address:String?):Bitmap{
            val root = FrameLayout(context)
            // Passing root attaches the inflated layout and returns root, so view is the
            // FrameLayout wrapping it.
            val view = LayoutInflater.from(context).inflate(R.layout.watermark_style_1, root)
            val style1_title = view.findViewById<TextView>(R.id.style_1_title);
            val style1_line = view.findViewById<TextView>(R.id.style_1_line);
            val style1_netName = view.findViewById<TextView>(R.id.style_1_netName);
            val style1_orderNum = view.findViewById<TextView>(R.id.style_1_orderNum);
            val style1_userName = view.findViewById<TextView>(R.id.style_1_userName);
            val style1_time = view.findViewById<TextView>(R.id.style_1_time);
            val style1_address = view.findViewById<TextView>(R.id.style_1_address);
            style1_title.text = String.format(context.getString(R.string.watermark_title),title);
            style1_netName.text = String.format(context.getString(R.string.watermark_netName),netName);
            style1_orderNum.text = String.format(context.getString(R.string.watermark_orderNum),orderNum);
            style1_userName.text = String.format(context.getString(R.string.watermark_userName),userName);
            style1_time.text = String.format(context.getString(R.string.watermark_time),time);
            style1_address.text = String.format(context.getString(R.string.watermark_address),address);
            //处警工单
            if ("处警工单"==title){
                style1_line.setBackgroundResource(R.drawable.selector_order3);
            }
            //工程工单
            else if ("工程工单"==title){
                style1_line.setBackgroundResource(R.drawable.selector_order4);
            }
            //业务工单
            else if ("业务工单"==title){
                // GONE removes these rows from measurement, so the resulting bitmap is shorter.
                style1_netName.setVisibility(View.GONE);
                style1_orderNum.setVisibility(View.GONE);
                style1_line.setBackgroundResource(R.drawable.selector_order5);
            }
            //巡检工单
            else if ("巡检工单"==title){
                style1_line.setBackgroundResource(R.drawable.selector_order6);
            }
            //维修工单
            else if ("维修工单"==title){
                style1_line.setBackgroundResource(R.drawable.selector_order7);
            }

            // No fill is drawn, so pixels the layout leaves undrawn stay transparent.
            return getBitmapFromView(view);
        }

        /**
         * 缩放bitmap
         * @param bitmap:Bitmap 被缩放图片
         * @param scale:Float 缩放比例
         * */
        @JvmStatic
        fun bitmapScale(bitmap:Bitmap,scale:Float):Bitmap{
            // create matrix object
            val matrix = Matrix()
            // resize the bit map
            matrix.postScale(scale, scale)
            // create and return a scaled bitmap
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    /**
     * Encodes the view as PNG with no background fill.
     */
    public fun view2ByteArr(view: View):ByteArray{
        return bitmap2ByteArr(getBitmapFromView(view))
    }
}
