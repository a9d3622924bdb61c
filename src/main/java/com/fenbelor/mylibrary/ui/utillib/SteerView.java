/*
 * Draws a round pad and turns touches into four directions. On a new direction, it reports
 * onDirectionChange and then onDirection at once. onDirection then repeats every REPEAT_TIME ms
 * through a self-posting runnable while the finger stays down. On release or cancel, the repeat
 * stops, STOP is reported through both callbacks, and the state resets to DEFAULT. Touches and
 * redraws run on the UI thread, which they share with mDirection.
 */
package com.fenbelor.mylibrary.ui.utillib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖屏云台摇杆：按住时不断回报按住的方向，松开时回报 STOP
 */
public class SteerView extends View {

    /**
     * STOP is only reported on release. DEFAULT is the resting state and also the result for the
     * dead centre, so it is never reported as a direction.
     */
    public enum Direction {
        UP, DOWN, LEFT, RIGHT, STOP, DEFAULT
    }

    /**
     * onDirectionChange fires once per change with the old and new value. onDirection fires on
     * every repeat tick and once for STOP.
     */
    public interface OnDirectionListener {
        void onDirectionChange(Direction oldDirection, Direction newDirection);

        void onDirection(Direction direction);
    }

    // 按住时回报方向的间隔
    private static final long REPEAT_TIME = 200;

    private OnDirectionListener mListener;
    /**
     * Any touch or timer tick may read this. Only changeDirection, stop and the release branch
     * change it.
     */
    private Direction mDirection = Direction.DEFAULT;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    /**
     * Reports the current direction and reposts itself. The loop ends by itself once mDirection
     * stops being a move direction or the listener is cleared.
     */
    private final Runnable mRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null && isMoveDirection(mDirection)) {
                mListener.onDirection(mDirection);
                postDelayed(this, REPEAT_TIME);
            }
        }
    };

    public SteerView(Context context) {
        super(context);
    }

    public SteerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDirectionListener(OnDirectionListener listener) {
        mListener = listener;
    }

    /**
     * 停止回报，回到初始状态
     */
    public void stop() {
        // Removing the callback first keeps a posted tick from reporting again. Unlike a release,
        // no STOP is sent to the listener.
        removeCallbacks(mRepeatRunnable);
        mDirection = Direction.DEFAULT;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                Direction direction = directionOf(event.getX(), event.getY());
                // Moving into the dead centre, or staying in the same sector, changes nothing.
                // Sliding from UP to the centre keeps UP repeating. Only a different move
                // direction restarts the loop.
                if (direction != mDirection && isMoveDirection(direction)) {
                    changeDirection(direction);
                    // The old loop is removed before run, so only one repeat chain is ever
                    // pending.
                    removeCallbacks(mRepeatRunnable);
                    // Calling run directly sends the first report at once. Ticks then follow every
                    // 200 ms.
                    mRepeatRunnable.run();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mRepeatRunnable);
                // The old direction passed on here is the last one held. It is DEFAULT if the
                // finger never left the centre.
                changeDirection(Direction.STOP);
                if (mListener != null) {
                    mListener.onDirection(Direction.STOP);
                }
                // Set back to DEFAULT rather than left at STOP, so that on the next press every
                // direction counts as new.
                mDirection = Direction.DEFAULT;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void changeDirection(Direction direction) {
        Direction old = mDirection;
        mDirection = direction;
        if (mListener != null) {
            mListener.onDirectionChange(old, direction);
        }
        invalidate();
    }

    /**
     * True only for the four arrow directions. STOP and DEFAULT are never repeated or drawn.
     */
    private static boolean isMoveDirection(Direction direction) {
        return direction == Direction.UP || direction == Direction.DOWN
                || direction == Direction.LEFT || direction == Direction.RIGHT;
    }

    /**
     * 中心小圆内不算方向，其余按偏离较大的轴决定
     */
    private Direction directionOf(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // The dead radius is a sixth of the smaller side, the same as the white circle drawn at
        // the centre. On a 300×240 view, the radius is 40, so a touch at (170,120) has dx 50 and
        // is outside it.
        float dead = Math.min(getWidth(), getHeight()) / 6f;
        if (dx * dx + dy * dy < dead * dead) {
            return Direction.DEFAULT;
        }
        // When |dx| equals |dy|, the vertical axis wins, so an exact diagonal is DOWN or UP.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? Direction.RIGHT : Direction.LEFT;
        }
        return dy > 0 ? Direction.DOWN : Direction.UP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        mPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawOval(mRect, mPaint);
        // 按住的方向画成蓝色扇形
        if (isMoveDirection(mDirection)) {
            // Arc angles start at 3 o'clock and run clockwise. The sectors cover 90° each: RIGHT
            // is −45 to 45, DOWN 45 to 135, LEFT 135 to 225, and UP 225 to 315.
            float start = mDirection == Direction.RIGHT ? -45 : mDirection == Direction.DOWN ? 45
                    : mDirection == Direction.LEFT ? 135 : 225;
            mPaint.setColor(Color.parseColor("#269BF5"));
            canvas.drawArc(mRect, start, 90, true, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        // The white centre circle marks the dead zone that directionOf ignores.
        canvas.drawCircle(cx, cy, size / 6, mPaint);
    }
}
