/*
 * Runs a camera screen that takes a photo, stamps a watermark built from intent strings (order
 * type, outlet name, number, operator, time, location) onto it, saves it as a JPEG and reports the
 * file path through a static JSCallback. onCreate reads the extras, renders the watermark through
 * Watermark.getStyle1, turns it into bytes and decodes it back into waterBitmap, then hands it to
 * cameraSurfaceView with gravity and resolution. In photo mode the shutter calls takePhoto,
 * pictureCallback composes the watermarked bitmap, and confirm writes it to disk and invokes the
 * callback. A video branch builds a MediaEncodeManager and AudioCapture, and muxer events attach a
 * PCM listener that logs decibel levels. Pinch gestures run through ScaleGestureDetector into the
 * zoom callbacks, which keep the seek bar in step.
 */
package com.fenbelor.mylibrary.watermarkcamera.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.hardware.Camera
import android.media.MediaMuxer
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.SeekBar
import com.alibaba.fastjson.JSONObject
import com.taobao.weex.bridge.JSCallback
import com.fenbelor.mylibrary.watermarkcamera.codec.MediaEncodeManager
import com.fenbelor.mylibrary.watermarkcamera.codec.MediaMuxerChangeListener
import com.fenbelor.mylibrary.watermarkcamera.codec.VideoEncodeRender
import com.fenbelor.mylibrary.watermarkcamera.provide.MediaCodecConstant
import com.fenbelor.mylibrary.watermarkcamera.record.AudioCapture
import com.fenbelor.mylibrary.watermarkcamera.scale.ScaleGesture
import com.fenbelor.mylibrary.watermarkcamera.utils.AlphaAnimationUtils
import com.fenbelor.mylibrary.watermarkcamera.utils.ByteUtils
import com.fenbelor.mylibrary.watermarkcamera.utils.DisplayUtils
import com.fenbelor.mylibrary.watermarkcamera.utils.FileUtils
import com.fenbelor.mylibrary.watermarkcamera.utils.GravityUtils
import com.fenbelor.mylibrary.watermarkcamera.widget.Watermark
import com.fenbelor.ymlibrary.R
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements MediaMuxerChangeListener to receive encoder start and duration events, and
 * ScaleGestureListener to receive pinch zoom steps.
 */
class CameraActivity : CameraViewActivity(), MediaMuxerChangeListener,
    ScaleGesture.ScaleGestureListener {

    /**
     * 防止快速点击
     */
    private var lastClickTime: Long = 0

    /**
     * 水印的位置
     */
    private var gravity = 0

    /**
     * Set to 720 and given to cameraSurfaceView.setResolution.
     */
    private var resolution //预览尺寸
            = 0

    private var isFlashOpen = false

    private var isSwitchCamera = false

    private var filterType = 0

    /**
     * Filled by generateOutputFile; clickConfirm sends it to JS and clickRemake deletes the file
     * it names in video mode, so it stays null until a photo is saved or an encoder is set up.
     */
    private var fileOutPath: String? = null

    private lateinit var folderOutPath: String

    private var videoTime = 0

    private var mediaEncodeManager: MediaEncodeManager? = null

    /**
     * Bound to the main looper, so the decibel log runnables posted from the audio listener run on
     * the UI thread.
     */
    private val decibelLogHandler: Handler = Handler(Looper.getMainLooper())

    private var audioCapture: AudioCapture? = null

    /**
     * True only while the user drags the bar; onProgressChanged zooms only then, so progress set
     * from zoomLarge or zoomLittle does not call setZoomValue a second time.
     */
    private var isSeekBarOnTouch = false
    private var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * Order matters: the extras must be read before the watermark is built from them, and
     * waterBitmap, gravity and resolution must be set before initCameraParameter passes them to
     * the surface view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
        initIntentCameraParameter()
        initCameraParameter()
        scaleGestureDetector = ScaleGestureDetector(this, ScaleGesture(this))
    }

    /**
     * These start as empty strings, but getStringExtra returns null for a missing key, so each can
     * be null when passed to getStyle1.
     */
    var orderName: String? = "";//订单类型
    var netName: String? = "";//网点名称
    var orderNum: String? = "";//单号
    var userName: String? = "";//操作人姓名
    var phoneTime: String? = "";//系统时间
    var address: String? = "";//位置


    /**
     * Reads the same keys that show() writes into the launch bundle.
     */
    private fun readIntentExtras(){
        val intent = getIntent()
        this.orderName = intent.getStringExtra("orderName")
        this.netName = intent.getStringExtra("netName")
        this.orderNum = intent.getStringExtra("orderNum")
        this.userName = intent.getStringExtra("userName")
        this.phoneTime = intent.getStringExtra("phoneTime")
        this.address = intent.getStringExtra("address")
    }
    private fun initIntentCameraParameter() {

        if (intent == null) {
            finish()
        } else {
            // The rendered watermark is turned into a byte array and decoded again below, so
            // waterBitmap is only assigned when bytes were produced.
            val watermarkData = Watermark.bitmap2ByteArr(
                    Watermark.getStyle1(this,
                            orderName,netName,orderNum,userName,phoneTime, address)
            )

            operateType = 1
            gravity = Gravity.BOTTOM
            // Output goes to the app-specific external DCIM folder.
            folderOutPath = getExternalFilesDir(Environment.DIRECTORY_DCIM).toString()
            resolution = 720
            // 水印对象
            if (watermarkData != null) {
                waterBitmap = BitmapFactory.decodeByteArray(watermarkData, 0, watermarkData.size)
            }
            setViewByOptType()
        }
    }

    private fun initCameraParameter() {
        cameraSurfaceView.setWatermark(waterBitmap, gravity)
        cameraSurfaceView.setResolution(resolution)
        audioCapture = AudioCapture()
    }


    /**
     * Drag progress goes straight to the camera zoom; dragging back to 0 also hides the bar.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (isSeekBarOnTouch) {
            cameraSurfaceView.setZoomValue(progress)
            if (progress == 0) {
                seekBar?.visibility = View.GONE
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isSeekBarOnTouch = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isSeekBarOnTouch = false
        // Fades the focus indicator out over 2000 ms once the drag ends.
        AlphaAnimationUtils().setHideAnimation(ivFocus, 2000)
    }


    /**
     * Dispatches by view id after the one-second debounce; ids not listed are ignored, though they
     * still reset the debounce timer.
     */
    override fun onClick(v: View) {
        //没有快速点击
        if (System.currentTimeMillis() - lastClickTime >= 1000) {
            lastClickTime = System.currentTimeMillis()
            if (v.id == R.id.iv_record) {
                clickRecord()
            } else if (v.id == R.id.iv_splash) {
                clickSplash()
            } else if (v.id == R.id.iv_switch) {
                clickSwitch()
            } else if (v.id == R.id.iv_filter) {
                clickFilter()
            } else if (v.id == R.id.rl_retake) {
                clickRemake()
            } else if (v.id == R.id.camera_img_back_arrow) {
                finish()
            } else if (v.id == R.id.ll_confirm) {
                clickConfirm()
            }
        }
    }

    /**
     * 重新拍摄
     */
    private fun clickRemake() {
        // In photo mode a retake only drops the in-memory photo; otherwise the recorded file at
        // fileOutPath is deleted. Either way the preview restarts and the views return to their
        // initial state.
        if (operateType == 1) {
            if(photoBitmap?.isRecycled == false) {
                photoBitmap!!.recycle()
                photoBitmap = null
            }
        } else {
            val file = File(fileOutPath)
            if (file.exists()) {
                file.delete()
            }
        }
        cameraSurfaceView.restartCamera()
        resetView()
    }

    /**
     * 确认回调
     */
    private fun clickConfirm() {
        // save writes the photo and sets fileOutPath, then the result {type: 5, path} goes to the
        // static callback. The activity closes only when a callback is present, and since save
        // recycles the photo, a later confirm resends the earlier path.
        save()
        val callback = jsCallback
        callback?.let {
            val jsonObject = JSONObject()
            jsonObject["type"] = 5
            jsonObject["path"] = fileOutPath
            Log.e("返回数据", "打开原生界面"+jsonObject.toJSONString())
            callback.invoke(jsonObject)
            finish()
        }

    }

    /**
     * 视频|图片 滤镜
     */
    private fun clickFilter() {
        // Toggles between no filter (type 0, zero color) and filter type 1 with weights 0.213,
        // 0.715 and 0.072, which add up to 1.0.
        if (filterType == 0) {
            filterType = 1
            setRenderAttr(1, floatArrayOf(0.213f, 0.715f, 0.072f))
        } else {
            filterType = 0
            setRenderAttr(0, floatArrayOf(0.0f, 0.0f, 0.0f))
        }
    }


    /**
     * 切换摄像头
     */
    private fun clickSwitch() {
        // The flash button is hidden while switchCamera(true) is in effect and shown again when
        // switching back.
        if (!isSwitchCamera) {
            ivSplash.visibility = View.GONE
            cameraSurfaceView.switchCamera(true)
            isSwitchCamera = true
        } else {
            ivSplash.visibility = View.VISIBLE
            cameraSurfaceView.switchCamera(false)
            isSwitchCamera = false
        }
    }

    /**
     * 点击闪光灯开关
     */
    private fun clickSplash() {
        // Torch mode keeps the light on continuously rather than firing only at capture.
        if (!isFlashOpen) {
            cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
            isFlashOpen = true
            ivSplash.setImageResource(R.drawable.ic_splash_on)
        } else {
            cameraSurfaceView.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            isFlashOpen = false
            ivSplash.setImageResource(R.drawable.ic_splash_off)
        }
    }

    /**
     * 点击拍摄按钮
     */
    private fun clickRecord() {
        // A photo is taken asynchronously through pictureCallback. In video mode the same button
        // toggles: initMediaCodec must run before startEncode so the manager exists, and stopping
        // halts the encoder, the audio capture and the preview.
        if (operateType == 1) { //0：视频模式 1：拍照模式
            cameraSurfaceView.takePhoto(pictureCallback)
        } else {
            if (!isStartRecord) {
                initMediaCodec()
                mediaEncodeManager!!.startEncode()
                audioCapture!!.start()
                isStartRecord = true
            } else {
                isStartRecord = false
                mediaEncodeManager!!.stopEncode()
                audioCapture!!.stop()
                cameraSurfaceView.stopPreview()
            }
        }
        // Runs straight after takePhoto returns; pictureCallback calls it again once the
        // watermarked bitmap is ready.
        setView2clickRecord()
    }

    /**
     * Does nothing when there is no live photo. Otherwise writes it as JPEG at quality 80 to a new
     * timestamped file, then recycles and clears it; errors are only printed.
     */
    private fun save(){
        if (photoBitmap == null || photoBitmap!!.isRecycled) return

        try {
            val fos = FileOutputStream(generateOutputFile())
            photoBitmap?.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            fos.flush()
            fos.close()
            photoBitmap?.recycle()
            photoBitmap = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decodes the JPEG bytes, rotates them 90 degrees, copies them into a new ARGB_8888 bitmap of
     * the same size and draws a scaled watermark on top, replacing photoBitmap with the result.
     */
    private val pictureCallback: Camera.PictureCallback= object : Camera.PictureCallback {
        override fun onPictureTaken(data: ByteArray, camera: Camera) {
            photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            if (photoBitmap != null) {
                photoBitmap = FileUtils.rotateBitmap(90, photoBitmap!!)

                val watermarkedPhoto =
                        Bitmap.createBitmap(
                                photoBitmap!!.width,
                                photoBitmap!!.height, Bitmap.Config.ARGB_8888
                        )
                val canvas = Canvas(watermarkedPhoto)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.strokeWidth = 10f

          // 1:用户选择背景图的宽度/屏幕宽度
          // 2:原始图片的宽度/屏幕宽度
          // 第二种情况
                val scale: Float =
                    photoBitmap!!.width.toFloat() / DisplayUtils.getScreenWidth(this@CameraActivity).toFloat()

                canvas.drawBitmap(photoBitmap!!, 0f, 0f, paint)

                var scaledWatermark = Watermark.bitmapScale(waterBitmap!!, scale)
                // Returns the left and top coordinates for the scaled watermark inside the photo,
                // worked out from the sizes and gravity.
                var tl: FloatArray = GravityUtils.getPicWaterData(
                    photoBitmap!!, scaledWatermark,
                    0, gravity
                )
                Log.i("返回数据","gravity=="+gravity+" tl[0]=="+tl[0]+" tl[1]=="+tl[1]+"  scale=="+scale)
                canvas.drawBitmap(scaledWatermark, tl[0], tl[1], paint)

                // The scaled copy is only needed for this one draw, so it is recycled at once.
                scaledWatermark.recycle()
                photoBitmap = watermarkedPhoto
                setView2clickRecord()
       
            }
        }
    }

    /**
     * 滤镜的类型，颜色
     */
    private fun setRenderAttr(filter_type: Int, color: FloatArray) {
        // requestRender makes the preview redraw with the new filter type and color straight away.
        cameraSurfaceView.type = filter_type
        cameraSurfaceView.color = color
        cameraSurfaceView.requestRender()
    }

    /**
     * 生成输出文件名称
     */
    private fun generateOutputFile(): String {
        // The timestamp has one-second resolution, so two files of the same kind made within one
        // second get the same name and the later write replaces the earlier.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        val fileName: String = if (operateType == 1) {
            "IMG_$timeStamp.jpg"
        } else {
            "VID_$timeStamp.mp4"
        }
        fileOutPath = File(folderOutPath, fileName).absolutePath
        return fileOutPath as String
    }

    /**
     * 初始化编码器
     */
    private fun initMediaCodec() {
        // Calling generateOutputFile here also points fileOutPath at the new .mp4, which
        // clickRemake relies on to delete it.
        val path = generateOutputFile()
        val h: Int = cameraSurfaceView.cameraPreviewHeight
        val w: Int = cameraSurfaceView.cameraPreviewWidth
        // Shares the preview's texture id, filter type, color and watermark so the encoded frames
        // match what is on screen.
        val encodeRender = VideoEncodeRender(
                this, cameraSurfaceView.textureId,
                cameraSurfaceView.type, cameraSurfaceView.color, waterBitmap, gravity
        )
        mediaEncodeManager = MediaEncodeManager(encodeRender)
        // AAC audio at 44100 Hz, 2 channels, 16 bit, and H.264 video sized from the preview,
        // height given before width.
        mediaEncodeManager?.initMediaCodec(
                path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4,
                "audio/mp4a-latm",
                44100,
                2, 16,
                "video/avc", h, w
        )
        // Uses the surface view's EGL context so the encoder thread can read the camera texture,
        // rendering continuously.
        mediaEncodeManager?.initThread(
                this,
                cameraSurfaceView.eglContext, GLSurfaceView.RENDERMODE_CONTINUOUSLY
        )
    }

    /**
     * Attaches the listener only once. Each captured buffer schedules a decibel log 200 ms later,
     * and none are scheduled once either stop flag is set.
     */
    private fun setPcmRecordListener() {
        if (audioCapture?.getCaptureListener() == null) {
            audioCapture?.setCaptureListener(object : AudioCapture.AudioCaptureListener {
                override fun onCaptureListener(
                        audioSource: ByteArray,
                        audioReadSize: Int
                ) {
                    if (MediaCodecConstant.audioStop || MediaCodecConstant.videoStop) return

                    decibelLogHandler.postDelayed(
                            Runnable {
                                Log.d(
                                        "CameraActivity.class",
                                        "calcDecibelLevel: 分贝值 = ${ByteUtils.calcDecibelValue(
                                            audioSource,
                                            audioReadSize
                                        )}"
                                )
                            },
                            200
                    )
                }

            })
        }
    }


    /**
     * Only state 1, recording started, is handled; it starts the decibel logging.
     */
    override fun onMediaMuxerChangeListener(state: Int) {
        when (state) {
            1 -> {
                Log.d(
                        "CameraActivity.class",
                        "onMediaMuxerChangeListener --- 视频录制开始了"
                )
                setPcmRecordListener()
            }
        }
    }

    override fun onMediaInfoListener(time: Int) {
        Log.d(
                "CameraActivity.class",
                "视频录制时长 --- $time"
        )
        // Keeps the latest reported recording time.
        videoTime = time
    }

    /**
     * getZoomValue(1) gives the zoomed-in value; the bar is shown if hidden and updated only while
     * the value is at most 100.
     */
    override fun zoomLarge() {
        val value = cameraSurfaceView.getZoomValue(1)
        if (value <= 100) {
            if (sbScale.visibility == View.GONE) sbScale.visibility =
                    View.VISIBLE
            sbScale.progress = value
        }
    }

    /**
     * getZoomValue(2) gives the zoomed-out value; at 1 or below the bar is hidden instead of
     * updated.
     */
    override fun zoomLittle() {
        val value = cameraSurfaceView.getZoomValue(2)
        if (value <= 1) {
            sbScale.visibility = View.GONE
        } else {
            sbScale.progress = value
        }
    }

    override fun zoomEnd() {
        // Fades the focus indicator only if the seek bar is being dragged at the same time.
        if (isSeekBarOnTouch) AlphaAnimationUtils().setHideAnimation(ivFocus, 2000)
    }

    /**
     * Two or more pointers go to the pinch detector; a single touch moves the focus indicator to
     * the touch point and fades it over 2000 ms. Every event is consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (event.pointerCount >= 2) {
            scaleGestureDetector?.onTouchEvent(event)
        } else {
            ivFocus.x = event.x
            ivFocus.y = event.y
            ivFocus.visibility = View.VISIBLE
            AlphaAnimationUtils().setHideAnimation(ivFocus, 2000)
        }
        return true
    }

    override fun onDestroy() {
        // Stops the encoder, audio capture and preview before the base class tears the activity
        // down.
        isStartRecord = false
        mediaEncodeManager?.stopEncode()
        audioCapture?.stop()
        cameraSurfaceView.stopPreview()
        super.onDestroy()
    }

    /**
     * jsCallback is static, so the caller sets it before show() and it stays set for later
     * instances.
     */
    companion object {
        @JvmField
        var jsCallback:JSCallback?=null
        @JvmStatic
        fun show(context: Context,
                          orderName: String?,
                          netName: String?,
                          orderNum: String?,
                          userName: String?,
                          phoneTime: String?,
                          address: String?) {
            // Packs the six watermark strings under the keys readIntentExtras reads, then starts
            // this activity.
            val intent = Intent(context, CameraActivity::class.java)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val bundle = Bundle()
            // The values are stored as Strings, so getStringExtra in readIntentExtras reads them back
            // under the same keys.
            bundle.putSerializable("orderName", orderName)
            bundle.putSerializable("netName", netName)
            bundle.putSerializable("orderNum", orderNum)
            bundle.putSerializable("userName", userName)
            bundle.putSerializable("phoneTime", phoneTime)
            bundle.putSerializable("address", address)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

}
