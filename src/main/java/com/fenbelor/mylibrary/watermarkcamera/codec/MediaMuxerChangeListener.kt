package com.fenbelor.mylibrary.watermarkcamera.codec

interface MediaMuxerChangeListener {
    /**
     * 合成器状态，1：开始写入
     */
    fun onMediaMuxerChangeListener(state: Int)

    /**
     * 已录制的秒数
     */
    fun onMediaInfoListener(time: Int)
}
