package com.fenbelor.mylibrary.watermarkcamera.codec

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import com.fenbelor.mylibrary.watermarkcamera.utils.GravityUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * 在当前GL环境里画相机纹理（滤镜：type 1 时按color权重转灰度）并在gravity处叠加水印；
 * 预览（CameraSurfaceView）和录像编码共用
 */
class VideoEncodeRender(
    context: Context,
    private val textureId: Int,
    var type: Int,
    var color: FloatArray,
    private val waterBitmap: Bitmap?,
    private val gravity: Int
) {
    /** 相机纹理坐标的变换矩阵，预览时取自SurfaceTexture */
    val texMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    private val identity = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    private var cameraProgram = 0
    private var waterProgram = 0
    private var waterTextureId = 0
    private var waterVertex: FloatBuffer? = null

    fun onSurfaceCreated() {
        cameraProgram = createProgram(FRAGMENT_CAMERA)
        waterProgram = createProgram(FRAGMENT_WATER)
        if (waterBitmap != null && !waterBitmap.isRecycled) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            waterTextureId = ids[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, waterTextureId)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, waterBitmap, 0)
        }
    }

    fun onSurfaceChanged(width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        if (waterBitmap != null) {
            waterVertex = buffer(GravityUtils.getVerData(waterBitmap, gravity, width.toFloat(), height.toFloat(), 0))
        }
    }

    fun onDrawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(cameraProgram)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(cameraProgram, "u_Type"), type)
        GLES20.glUniform3fv(GLES20.glGetUniformLocation(cameraProgram, "u_Color"), 1, color, 0)
        draw(cameraProgram, FULL_VERTEX, 2, CAMERA_TEXTURE, texMatrix)
        val vertex = waterVertex
        if (waterTextureId != 0 && vertex != null) {
            // 水印位图是预乘透明度的
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            GLES20.glUseProgram(waterProgram)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, waterTextureId)
            draw(waterProgram, vertex, 3, WATER_TEXTURE, identity)
            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    private fun draw(program: Int, vertex: FloatBuffer, size: Int, texture: FloatBuffer, matrix: FloatArray) {
        val position = GLES20.glGetAttribLocation(program, "v_Position")
        val coordinate = GLES20.glGetAttribLocation(program, "f_Position")
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_TexMatrix"), 1, false, matrix, 0)
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, size, GLES20.GL_FLOAT, false, size * 4, vertex)
        GLES20.glEnableVertexAttribArray(coordinate)
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 8, texture)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(coordinate)
    }

    companion object {
        private const val VERTEX = "attribute vec4 v_Position;\nattribute vec4 f_Position;\n" +
                "uniform mat4 u_TexMatrix;\nvarying vec2 ft_Position;\n" +
                "void main() {\n  gl_Position = v_Position;\n  ft_Position = (u_TexMatrix * f_Position).xy;\n}"
        private const val FRAGMENT_CAMERA = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\nvarying vec2 ft_Position;\nuniform samplerExternalOES sTexture;\n" +
                "uniform int u_Type;\nuniform vec3 u_Color;\nvoid main() {\n" +
                "  vec4 c = texture2D(sTexture, ft_Position);\n" +
                "  if (u_Type == 1) { float g = dot(c.rgb, u_Color); gl_FragColor = vec4(g, g, g, c.a); }\n" +
                "  else { gl_FragColor = c; }\n}"
        private const val FRAGMENT_WATER = "precision mediump float;\nvarying vec2 ft_Position;\n" +
                "uniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, ft_Position);\n}"

        // 顶点顺序：左下、右下、左上、右上
        private val FULL_VERTEX = buffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
        private val CAMERA_TEXTURE = buffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
        // 位图第一行在纹理的t=0处
        private val WATER_TEXTURE = buffer(floatArrayOf(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f))

        private fun buffer(data: FloatArray): FloatBuffer {
            val buffer = ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            buffer.put(data).position(0)
            return buffer
        }

        private fun createProgram(fragment: String): Int {
            val program = GLES20.glCreateProgram()
            for ((kind, source) in listOf(GLES20.GL_VERTEX_SHADER to VERTEX, GLES20.GL_FRAGMENT_SHADER to fragment)) {
                val shader = GLES20.glCreateShader(kind)
                GLES20.glShaderSource(shader, source)
                GLES20.glCompileShader(shader)
                GLES20.glAttachShader(program, shader)
            }
            GLES20.glLinkProgram(program)
            return program
        }
    }
}
