package com.fenbelor.mylibrary.watermarkcamera.record

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

/**
 * 麦克风采集（44100Hz、双声道、16位PCM），start时才打开录音，stop在未开始时什么也不做
 */
class AudioCapture {

    interface AudioCaptureListener {
        fun onCaptureListener(audioSource: ByteArray, audioReadSize: Int)
    }

    private var captureListener: AudioCaptureListener? = null

    @Volatile
    private var capturing = false

    fun getCaptureListener(): AudioCaptureListener? {
        return captureListener
    }

    fun setCaptureListener(listener: AudioCaptureListener?) {
        captureListener = listener
    }

    fun start() {
        val size = AudioRecord.getMinBufferSize(
            44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT
        )
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, 44100,
            AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, size
        )
        capturing = true
        record.startRecording()
        Thread {
            val buffer = ByteArray(size)
            while (capturing) {
                val read = record.read(buffer, 0, size)
                if (read > 0) captureListener?.onCaptureListener(buffer, read)
            }
            record.stop()
            record.release()
        }.start()
    }

    fun stop() {
        capturing = false
    }
}
