/*
 * Reads the screen size in pixels from the resources' display metrics, and overrides the
 * brightness of the current window.
 */
package com.fenbelor.mylibrary.watermarkcamera.utils

import android.app.Activity
import android.content.Context

object DisplayUtils {
    /**
     * 调整当前窗口亮度，0到1
     */
    @JvmStatic
    fun adjustBrightness(brightness: Float, activity: Activity) {
        val window = activity.window
        val attributes = window.attributes
        attributes.screenBrightness = brightness
        // Assigning the attributes back to the window is what makes it apply the new brightness.
        window.attributes = attributes
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
