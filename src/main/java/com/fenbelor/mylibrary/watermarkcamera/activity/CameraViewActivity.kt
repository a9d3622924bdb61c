/*
 * Sets up a full-screen camera screen. onCreate inflates the layout, hides the action bar and
 * system bars, binds the views, sizes the CameraSurfaceView to the screen and registers this
 * activity as the click and seek bar listener. The class is abstract and implements neither
 * onClick nor the seek bar callbacks, so a concrete subclass must supply them. That subclass
 * drives the screen through defaultViewVisibility, setViewByOptType, resetView and
 * setView2clickRecord. It also fills waterBitmap and photoBitmap, which onDestroy recycles.
 */
package com.fenbelor.mylibrary.watermarkcamera.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fenbelor.mylibrary.watermarkcamera.surface.CameraSurfaceView
import com.fenbelor.mylibrary.watermarkcamera.utils.DisplayUtils
import com.fenbelor.ymlibrary.R

abstract class CameraViewActivity : AppCompatActivity(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {

    /**
     * Assigned in init during onCreate; reading any of these lateinit views before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivRecord: ImageView
    lateinit var ivSplash: ImageView
    lateinit var ivSwitch: ImageView
    lateinit var rl_retake: RelativeLayout
    lateinit var ivBack: ImageView
    lateinit var ivFocus: ImageView
    lateinit var ivFilter: ImageView
    lateinit var ll_confirm: LinearLayout
    lateinit var cameraSurfaceView: CameraSurfaceView
    lateinit var timer: Chronometer
    lateinit var sbScale: SeekBar
    var iv_sava: ImageView? = null
    var operateType = 0//0:摄像，1：拍照
    var camera_cancle: TextView? = null
    var waterBitmap: Bitmap? = null
    var photoBitmap: Bitmap? = null

    var isStartRecord = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because hide and init look up views by id inside it.
        setContentView(R.layout.activity_camera)
        hide()
        init()
        DisplayUtils.adjustBrightness(0.6f, this)
    }

    /**
     * 隐藏顶部导航栏
     */
    private fun hide() {
        //隐藏顶部导航栏
        supportActionBar?.hide()
        //全屏显示
        val contentView = findViewById<View>(R.id.watermark_content_view)
        // Immersive sticky mode keeps the status and navigation bars hidden, and an edge swipe
        // shows them only briefly without clearing the flags. The layout flags lay the content out
        // as if the bars were absent.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // If the layout has no view with this id, findViewById returns null and no flags are set.
        contentView?.systemUiVisibility = uiOptions
    }

    private fun init() {
        ivRecord = findViewById(R.id.iv_record)
        ivSplash = findViewById(R.id.iv_splash)
        ivSwitch = findViewById(R.id.iv_switch)
        ivFocus = findViewById(R.id.iv_focus)
        ivFilter = findViewById(R.id.iv_filter)
        sbScale = findViewById(R.id.sb_scale)
        rl_retake = findViewById(R.id.rl_retake)
        ivBack = findViewById(R.id.camera_img_back_arrow)
        ll_confirm = findViewById(R.id.ll_confirm)
        timer = findViewById(R.id.camera_timer)
        // SRC_ATOP tints only the opaque pixels of the thumb and track white, so their shapes and
        // transparency stay as they are.
        sbScale.thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        sbScale.progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        cameraSurfaceView = findViewById(R.id.camera_surface_view)
        val layoutParams = cameraSurfaceView.layoutParams
        // Forces the surface to the full screen size reported by DisplayUtils, whatever size the
        // layout declares.
        layoutParams.height = DisplayUtils.getScreenHeight(this)
        layoutParams.width = DisplayUtils.getScreenWidth(this)
        cameraSurfaceView.layoutParams = layoutParams
        // ivFocus gets no listener while ivFilter does; every registered click goes to the
        // subclass's onClick.
        ivRecord.setOnClickListener(this)
        ivSplash.setOnClickListener(this)
        ivSwitch.setOnClickListener(this)
        rl_retake.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ll_confirm.setOnClickListener(this)
        sbScale.setOnSeekBarChangeListener(this)
        ivFilter.setOnClickListener(this)
        // Runs last, after every view it touches has been bound.
        defaultViewVisibility()
    }

    fun defaultViewVisibility() {
        rl_retake.visibility = View.GONE
        ll_confirm.visibility = View.GONE
        sbScale.visibility = View.GONE
        ivFocus.visibility = View.GONE
        ivFilter.visibility = View.GONE
    }

    fun setViewByOptType() {
        // Only the value 1 hides the timer; 0 and any other value show it.
        if (operateType == 1) {
            timer.visibility = View.GONE
        } else {
            timer.visibility = View.VISIBLE
        }
    }


    fun resetView() {
        // Undoes setView2clickRecord; it leaves the timer, sbScale, ivFocus and ivFilter as they
        // are.
        ivRecord.visibility = View.VISIBLE
        ivSplash.visibility = View.VISIBLE
        ll_confirm.visibility = View.GONE
        ivSwitch.visibility = View.VISIBLE
        rl_retake.visibility = View.GONE
    }

    fun setView2clickRecord() {
        ivSplash.visibility = View.GONE
        ivSwitch.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the record button's space in the layout while the
        // confirm and retake controls are shown.
        ivRecord.visibility = View.INVISIBLE
        ll_confirm.visibility = View.VISIBLE
        rl_retake.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRecycled check skips bitmaps that a subclass already recycled. The fields still
        // point at the recycled bitmaps afterwards, so nothing may draw them after this.
        if (waterBitmap != null && waterBitmap?.isRecycled == false) {
            waterBitmap?.recycle()
        }
        if (photoBitmap != null && photoBitmap?.isRecycled == false) {
            photoBitmap?.recycle()
        }
    }

}
