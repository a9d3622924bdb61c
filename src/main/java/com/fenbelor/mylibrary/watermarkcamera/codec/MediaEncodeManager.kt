package com.fenbelor.mylibrary.watermarkcamera.codec

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLExt
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.fenbelor.mylibrary.watermarkcamera.provide.MediaCodecConstant
import com.fenbelor.mylibrary.watermarkcamera.record.AudioCapture

/**
 * 录像：相机纹理经 render 画到视频编码器的输入Surface上（与预览共享GL环境），
 * 麦克风PCM编码成AAC，两路写入同一个MediaMuxer
 */
class MediaEncodeManager(private val render: VideoEncodeRender) {
    private lateinit var muxer: MediaMuxer
    private lateinit var videoCodec: MediaCodec
    private lateinit var audioCodec: MediaCodec
    private lateinit var inputSurface: Surface
    private var width = 0
    private var height = 0
    private var bytesPerSecond = 1
    private var audioBytes = 0L
    private var videoTrack = -1
    private var audioTrack = -1
    @Volatile
    private var muxerStarted = false
    private var listener: MediaMuxerChangeListener? = null
    private var eglContext: EGLContext? = null
    private var renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
    private val audioCapture = AudioCapture()
    private val audioLock = Any()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun initMediaCodec(
        path: String, outputFormat: Int,
        audioMime: String, sampleRate: Int, channelCount: Int, bits: Int,
        videoMime: String, width: Int, height: Int
    ) {
        muxer = MediaMuxer(path, outputFormat)
        val audioFormat = MediaFormat.createAudioFormat(audioMime, sampleRate, channelCount)
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000)
        audioCodec = MediaCodec.createEncoderByType(audioMime)
        audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val videoFormat = MediaFormat.createVideoFormat(videoMime, width, height)
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4)
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        videoCodec = MediaCodec.createEncoderByType(videoMime)
        videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        inputSurface = videoCodec.createInputSurface()
        this.width = width
        this.height = height
        bytesPerSecond = sampleRate * channelCount * bits / 8
    }

    /**
     * renderMode 同 GLSurfaceView，1：连续渲染（约30帧/秒）
     */
    fun initThread(listener: MediaMuxerChangeListener, eglContext: EGLContext?, renderMode: Int) {
        this.listener = listener
        this.eglContext = eglContext
        this.renderMode = renderMode
    }

    fun startEncode() {
        MediaCodecConstant.audioStop = false
        MediaCodecConstant.videoStop = false
        videoCodec.start()
        audioCodec.start()
        Thread { videoLoop() }.start()
        audioCapture.setCaptureListener(object : AudioCapture.AudioCaptureListener {
            override fun onCaptureListener(audioSource: ByteArray, audioReadSize: Int) {
                encodeAudio(audioSource, audioReadSize, false)
            }
        })
        audioCapture.start()
    }

    /**
     * 停止录制：视频线程退出循环后结束音频、视频两路并关闭文件
     */
    fun stopEncode() {
        MediaCodecConstant.videoStop = true
    }

    private fun encodeAudio(data: ByteArray, size: Int, end: Boolean) = synchronized(audioLock) {
        if (MediaCodecConstant.audioStop) return@synchronized
        val index = audioCodec.dequeueInputBuffer(10000)
        if (index >= 0) {
            val buffer = audioCodec.getInputBuffer(index)!!
            buffer.clear()
            val length = minOf(size, buffer.remaining())
            buffer.put(data, 0, length)
            audioCodec.queueInputBuffer(
                index, 0, length, audioBytes * 1000000 / bytesPerSecond,
                if (end) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
            )
            audioBytes += length
        }
        if (end) MediaCodecConstant.audioStop = true
        drain(audioCodec, end && index >= 0)
    }

    private fun videoLoop() {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(display, version, 0, version, 1)
        val configs = arrayOfNulls<EGLConfig>(1)
        EGL14.eglChooseConfig(
            display, intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, EGL14.EGL_TRUE, EGL14.EGL_NONE
            ), 0, configs, 0, 1, IntArray(1), 0
        )
        val context = EGL14.eglCreateContext(
            display, configs[0], eglContext ?: EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        val surface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, intArrayOf(EGL14.EGL_NONE), 0)
        EGL14.eglMakeCurrent(display, surface, surface, context)
        render.onSurfaceCreated()
        render.onSurfaceChanged(width, height)
        val start = System.nanoTime()
        var seconds = 0
        while (!MediaCodecConstant.videoStop) {
            render.onDrawFrame()
            EGLExt.eglPresentationTimeANDROID(display, surface, System.nanoTime() - start)
            EGL14.eglSwapBuffers(display, surface)
            drain(videoCodec, false)
            val time = ((System.nanoTime() - start) / 1000000000L).toInt()
            if (time != seconds) {
                seconds = time
                mainHandler.post { listener?.onMediaInfoListener(time) }
            }
            if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) Thread.sleep(33)
        }
        audioCapture.stop()
        encodeAudio(ByteArray(0), 0, true)
        videoCodec.signalEndOfInputStream()
        drain(videoCodec, true)
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
        videoCodec.stop()
        videoCodec.release()
        audioCodec.stop()
        audioCodec.release()
        if (muxerStarted) muxer.stop()
        muxer.release()
    }

    /**
     * 取出编码好的数据写入文件；toEnd 时一直取到流结束
     */
    private fun drain(codec: MediaCodec, toEnd: Boolean) {
        val info = MediaCodec.BufferInfo()
        while (true) {
            val index = codec.dequeueOutputBuffer(info, 10000)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(codec === videoCodec, codec.outputFormat)
            } else if (index >= 0) {
                val data = codec.getOutputBuffer(index)!!
                if (muxerStarted && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                    synchronized(muxer) {
                        muxer.writeSampleData(if (codec === videoCodec) videoTrack else audioTrack, data, info)
                    }
                }
                codec.releaseOutputBuffer(index, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && !toEnd) {
                return
            }
        }
    }

    private fun addTrack(video: Boolean, format: MediaFormat) = synchronized(muxer) {
        if (video) videoTrack = muxer.addTrack(format) else audioTrack = muxer.addTrack(format)
        if (videoTrack >= 0 && audioTrack >= 0) {
            muxer.start()
            muxerStarted = true
            mainHandler.post { listener?.onMediaMuxerChangeListener(1) }
        }
    }
}
