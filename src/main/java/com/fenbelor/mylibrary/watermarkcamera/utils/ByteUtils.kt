/*
 * Converts 16-bit little-endian PCM bytes into a decibel level, taken from the mean square of the
 * samples.
 */
package com.fenbelor.mylibrary.watermarkcamera.utils

import kotlin.math.log10

object ByteUtils {
    /**
     * 16位小端PCM的分贝值：10*log10(样本平方的均值)，静音为0
     */
    @JvmStatic
    fun calcDecibelValue(buffer: ByteArray, size: Int): Double {
        var sum = 0.0
        var count = 0
        var i = 0
        while (i + 1 < size) {
            // The low byte is read unsigned and the high byte keeps its sign, and an odd trailing
            // byte is skipped.
            val sample = (buffer[i].toInt() and 0xff) or (buffer[i + 1].toInt() shl 8)
            sum += sample.toDouble() * sample
            count++
            i += 2
        }
        // For example, samples 100 and -100 give a mean square of 10000 and so 40; a size under 2
        // returns 0.
        return if (sum == 0.0) 0.0 else 10 * log10(sum / count)
    }
}
