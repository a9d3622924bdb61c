// Stand-in for the EZVIZ SDK's com.videogo.widget.CustomRect (the SDK is not served by any
// registry): a rectangle of the picture, used for the zoomed display region.
package com.videogo.widget;

public class CustomRect {
    private float left;
    private float top;
    private float right;
    private float bottom;

    public CustomRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }
}
