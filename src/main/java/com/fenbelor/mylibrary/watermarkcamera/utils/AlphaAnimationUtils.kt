/*
 * Fades a view out over the given duration, then sets it to GONE so that it also gives up its
 * layout space.
 */
package com.fenbelor.mylibrary.watermarkcamera.utils

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class AlphaAnimationUtils {
    /**
     * 渐隐动画，结束后隐藏控件
     */
    fun setHideAnimation(view: View, duration: Long) {
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = duration
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Without this step the view would snap back to full opacity once the animation
                // ends.
                view.visibility = View.GONE
            }
        })
        view.startAnimation(animation)
    }
}
