// Stand-in for the EZVIZ SDK's com.videogo.widget.CustomTouchListener (the SDK is not served by
// any registry): the touch listener of the play view. A tap is a single click (two within 300 ms a
// double click), two fingers pinch the picture between 1 and the maximum scale of setSacaleRect
// (onZoomChange gets the whole picture and the zoomed part of it, centred between the fingers),
// one finger moving over 10 px drags (direction 0 left, 1 right, 2 up, 3 down).
package com.videogo.widget;

import android.view.MotionEvent;
import android.view.View;

public abstract class CustomTouchListener implements View.OnTouchListener {
    private float maxScale = 1f;
    private CustomRect wholeRect;
    private float scale = 1f;
    private float pinchStartSpace;
    private float pinchStartScale;
    private float downX;
    private float downY;
    private boolean moved;
    private int dragDirection = -1;
    private long lastClickTime;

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
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                dragDirection = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartSpace = space(event);
                pinchStartScale = scale;
                moved = true;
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
                } else if (event.getPointerCount() == 1) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                        moved = true;
                        int direction = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 0 : 1) : (dy < 0 ? 2 : 3);
                        if (canDrag(direction)) {
                            dragDirection = direction;
                            onDrag(direction, dx, dy);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinchStartSpace = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    long now = event.getEventTime();
                    if (now - lastClickTime < 300) {
                        lastClickTime = 0;
                        onDoubleClick(v, event);
                    } else {
                        lastClickTime = now;
                        onSingleClick();
                    }
                } else if (dragDirection != -1) {
                    onEnd(dragDirection);
                }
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
