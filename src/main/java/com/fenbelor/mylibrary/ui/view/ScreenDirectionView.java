package com.fenbelor.mylibrary.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横屏云台拖动区域：回报相对按下点的 x、y 距离
 */
public class ScreenDirectionView extends View {

    public interface OnTouchEvent {
        void onMoved(double vectorLengthX, double vectorLengthY);

        void onTouchFinished();

        void onTouch();
    }

    private OnTouchEvent mOnTouchEvent;
    private float mDownX;
    private float mDownY;

    public ScreenDirectionView(Context context) {
        super(context);
    }

    public ScreenDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEvent(OnTouchEvent onTouchEvent) {
        mOnTouchEvent = onTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnTouchEvent == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mOnTouchEvent.onTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                mOnTouchEvent.onMoved(event.getX() - mDownX, event.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOnTouchEvent.onTouchFinished();
                break;
        }
        return true;
    }
}
