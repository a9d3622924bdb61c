// Stand-in for the EZVIZ SDK's com.videogo.widget.CustomTouchListener (the SDK is not served by
// any registry): the touch listener of the play view. Two fingers pinch the picture between 1 and
// the maximum scale of setSacaleRect (onZoomChange gets the whole picture and the zoomed part of
// it, centred between the fingers). The player screen neither drags nor takes clicks here, so the
// drag and click callbacks are declared for it but never called.
package com.videogo.widget;

import android.view.MotionEvent;
import android.view.View;

public abstract class CustomTouchListener implements View.OnTouchListener {
    private float maxScale = 1f;
    private CustomRect wholeRect;
    private float scale = 1f;
    private float pinchStartSpace;
    private float pinchStartScale;

    public abstract boolean canZoom(float scale);

    public abstract boolean canDrag(int direction);

    public abstract void onZoom(float scale);

    public abstract void onZoomChange(float scale, CustomRect oRect, CustomRect curRect);

    public abstract void onDrag(int direction, float moveDistanceX, float moveDistanceY);

    public abstract void onEnd(int direction);

    public abstract void onSingleClick();

    public abstract void onDoubleClick(View view, MotionEvent motionEvent);

    public void setSacaleRect(float maxScale, int left, int top, int right, int bottom) {
        this.maxScale = maxScale;
        this.wholeRect = new CustomRect(left, top, right, bottom);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartSpace = space(event);
                pinchStartScale = scale;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && pinchStartSpace > 0) {
                    float newScale = Math.max(1f, Math.min(maxScale, pinchStartScale * space(event) / pinchStartSpace));
                    if (newScale != scale && canZoom(newScale)) {
                        scale = newScale;
                        onZoom(scale);
                        if (wholeRect != null) {
                            float w = wholeRect.getWidth() / scale;
                            float h = wholeRect.getHeight() / scale;
                            float cx = (event.getX(0) + event.getX(1)) / 2 - w / 2;
                            float cy = (event.getY(0) + event.getY(1)) / 2 - h / 2;
                            cx = Math.max(wholeRect.getLeft(), Math.min(cx, wholeRect.getLeft() + wholeRect.getWidth() - w));
                            cy = Math.max(wholeRect.getTop(), Math.min(cy, wholeRect.getTop() + wholeRect.getHeight() - h));
                            onZoomChange(scale, wholeRect, new CustomRect(cx, cy, cx + w, cy + h));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinchStartSpace = 0;
                break;
        }
        return true;
    }

    private static float space(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
