package com.fenbelor.mylibrary.watermarkcamera.provide

/**
 * 录制状态：编码结束时置为true，之后的音频数据不再处理
 */
object MediaCodecConstant {
    @Volatile
    @JvmField
    var audioStop = false

    @Volatile
    @JvmField
    var videoStop = false
}
