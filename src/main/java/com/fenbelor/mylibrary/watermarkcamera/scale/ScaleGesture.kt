package com.fenbelor.mylibrary.watermarkcamera.scale

import android.view.ScaleGestureDetector

/**
 * 双指缩放手势：张开放大，捏合缩小，松开结束
 */
class ScaleGesture(private val listener: ScaleGestureListener) :
    ScaleGestureDetector.OnScaleGestureListener {

    interface ScaleGestureListener {
        fun zoomLarge()
        fun zoomLittle()
        fun zoomEnd()
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // 返回true后比例从当前位置重新计算，每次回调只调一级焦距
        if (detector.scaleFactor > 1f) {
            listener.zoomLarge()
        } else if (detector.scaleFactor < 1f) {
            listener.zoomLittle()
        }
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        listener.zoomEnd()
    }
}
