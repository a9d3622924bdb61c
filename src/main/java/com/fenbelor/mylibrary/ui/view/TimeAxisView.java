/*
 * Draws a horizontal 24-hour time ruler for playing back recordings from a device's SD card or
 * from the cloud, and drives an EZPlayer from the position chosen on it. The selected time
 * currentTime and the drag offset currentOffsetX are two views of one state, tied by currentTime =
 * DEFAULT_TIME - offset * seconds-per-pixel, and every drag, zoom step or timer tick rewrites both
 * before calling invalidate. onDraw reads that state to paint the recorded spans, tick labels,
 * centre marker and time text. Touching stops playback; lifting the last finger calls play, which
 * finds the recording under the centre time, starts or resumes the player and runs a one-second
 * Timer that advances currentTime by speed until that recording ends.
 */
package com.fenbelor.mylibrary.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.ymlibrary.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 自定义View实现的时间轴
 */
public class TimeAxisView extends View {
    private static final String TAG = ">>>>";
    //定时器首次执行的延迟
    private static long    DELAY    = 2 * 1000;
    //水平方向Padding
    private int            horizontalPadding;
    //垂直方向Padding
    private int            verticalPadding;
    //画布宽
    private float          canvasWidth;
    //画布高
    private float          canvasHeight;
    //1小时的秒数
    private static final int HOUR = 60 * 60;
    //1分钟的秒数
    private static final int MINUTE = 60;
    //1秒钟
    private static final int SECOND = 1;
    //三种时间精度
    private static final int[] TIME_SCALE = new int[]{HOUR, 20 * MINUTE, 60 * SECOND};
    /**
     * Horizontal divisions of the width. Labelled ticks sit two divisions apart, which is exactly
     * one TIME_SCALE unit because the width spans six units. Minor ticks fall one division after
     * each labelled tick, and the orange box reaches one division either side of centre.
     */
    private static final int X_COUNT = 12;
    //时间轴Y轴分隔数
    private static final int Y_COUNT = 12;
    //时间轴浅灰色刻度列高占数目
    private static final int Y_GRAY = 2;
    //时间轴橙色刻度列高占数目
    private static final int Y_ORANGE = Y_COUNT - Y_GRAY * 2;
    //检索时间部分Y轴所占数目
    private static final int Y_ORANGE_RECT = 3;
    //时间轴字母刻度高占数目
    private static final int Y_TALL = 4;
    //时间轴数值刻度高占数目
    private static final int Y_SHORT = 2;
    //刻度尺半宽
    private static final float RULER_WIDTH_HALF = 2;
    //笔刷宽度
    private static final float RULER_STROKE_4 = 4;
    //笔刷宽度
    private static final float RULER_STROKE_0 = 0;
    //默认检索时间3：00为图片中心
    private static int DEFAULT_TIME = HOUR * 3;
    //当前时间
    private int currentTime = DEFAULT_TIME;
    /**
     * Shared by every draw helper, so a setting such as stroke width left by one helper stays in
     * effect for the next unless that helper sets it again.
     */
    private Paint paint = new Paint();
    /**
     * Reused on every frame for the rounded time box, so onDraw does not allocate one per draw.
     */
    private RectF orangeRectF = new RectF();
    private RectF axisRectF = new RectF();
    /**
     * Bounds of the current-time text, filled by drawCurrentTime. onDraw reads it for the label
     * offset before drawCurrentTime runs, so it holds the previous frame's bounds and is all zeros
     * on the first draw.
     */
    private Rect whiteRect = new Rect();
    /**
     * Recordings for SD playback. drawRecordPart clamps these entries in place to
     * mStartTime..mEndTime, and getIndex and play then read them by time of day.
     */
    private List<EZDeviceRecordFile> listRecordFilesDevice;
    /**
     * Recordings for cloud playback, clamped and read in the same way as the device list.
     */
    private List<EZCloudRecordFile> listRecordFilesCloud;
    //实际时间轴开始时间和结束时间
    private Calendar mStartTime;
    /**
     * Clamp bounds for the record spans. Either setter sets them together with its list, so
     * setting one list also replaces the bounds used for the other.
     */
    private Calendar mEndTime;
    //每像素对应的秒数
    private float avgTime;
    //滑动中X轴的偏移值（最终）
    private float offsetXCount;
    //当前X轴的偏移值（实时）
    private float currentOffsetX;
    //上一个的偏移值
    private float lastOffsetX;
    //模式
    private int mode = 0;
    //默认的时间精度
    private int currentScaleType = 1;
    /**
     * Scale committed at the end of the last pinch. During a pinch currentScaleType may differ
     * from it by at most one, which stops a single pinch from skipping a level. Values run from 1
     * to 3 and index TIME_SCALE, from coarsest (one hour per labelled tick) to finest (one
     * minute).
     */
    private int lastScaleType = 1;
    //开始的距离
    private float startSpace;
    //最小滑动距离
    private float minScaleSpace;
    //x左标算起点
    private float startX;
    //余数X偏移值
    private float restOffsetX;
    //放大（ZOOM_IN）还是缩小（ZOOM_OUT）类型
    private ZoomStatus zoomStatus = ZoomStatus.ZOOM_NULL;
    /**
     * Values of playVideoType. SD_VIDEO selects the device list and getIndex; CLOUD_VIDEO selects
     * the cloud list and cloudPlay.
     */
    public static final int SD_VIDEO = 0;
    public static final int CLOUD_VIDEO = 1;
    private int playVideoType = SD_VIDEO;
    /**
     * Player driven by play, cloudPlay and stop. While it is null, lifting a finger does not call
     * play.
     */
    private EZPlayer ivanEzPlayer;
    /**
     * Scratch flag inside drawRecordPart's loop; it is reset after each write-back.
     */
    private boolean isChange = false;
    /**
     * Used only to post timer ticks onto the UI thread, so it must be set before play starts a
     * timer.
     */
    private Activity activity;
    /**
     * Seconds added to currentTime on each one-second timer tick.
     */
    private int speed = 1;
    /**
     * Its status is set to PLAYBACKING on a new start and to PLAYBACKSTOP in stop. cloudPlay
     * refuses to start without it.
     */
    private CameraInfo mCameraInfo;

    public TimeAxisView(Context context) {
        super(context);
    }

    /**
     * Created together with timeTask by play or cloudPlay only when null, and cancelled and nulled
     * together with it by stop, so at most one tick loop runs per view.
     */
    private Timer timer;
    private TimerTask timeTask;

    public TimeAxisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getCurrentTime() {
        return currentTime;
    }

    /**
     * Sets the time without touching currentOffsetX or calling invalidate. The next drag
     * recomputes currentTime from the stored offset, while the next timer tick rebuilds the offset
     * from this value.
     */
    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPlayVideoType() {
        return playVideoType;
    }

    /**
     * Takes effect on the next draw and the next play call. The lists already set are kept.
     */
    public void setPlayVideoType(int playVideoType) {
        this.playVideoType = playVideoType;
    }

    public TimeAxisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Recomputes the layout from the canvas size on every frame and moves the origin to the bottom
     * edge, so every y value is a negative multiple of the row height canvasHeight / Y_COUNT. The
     * width always spans six units of the current scale. On a 1080 px canvas at scale 1, avgTime
     * is 3600 * 6 / 1080 = 20 seconds per pixel, six hours across; at scale 3 it is 360 / 1080
     * seconds per pixel. Record spans are drawn first, so the ticks and marker paint over them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //繪製刻度尺
        horizontalPadding = 0;
        // A twentieth of the height is taken off above and below the ruler.
        verticalPadding = canvas.getHeight() / 20;
        canvasWidth = canvas.getWidth() - horizontalPadding * 2;
        canvasHeight = canvas.getHeight() - verticalPadding * 2;
        // A pinch must change the finger spread by more than a quarter of the width to count as a
        // zoom step, which is 270 px on a 1080 px canvas.
        minScaleSpace = canvasWidth / 4;
        // The origin goes to the view's bottom edge, and the padding only shrinks canvasHeight, so
        // the bottom band touches the view's bottom.
        canvas.translate(horizontalPadding, canvas.getHeight());


        //余数X偏移值 restOffsetX
        restOffsetX = (currentOffsetX) % (canvasWidth / X_COUNT * 2);
        //根据TIME_SCALE计算每像素对应的秒数
        avgTime = (TIME_SCALE[currentScaleType - 1] * 6) / canvasWidth;
        //画灰色的矩形，传递四个点坐标，分别为左上角坐标，右下角坐标
        paint.setColor(getResources().getColor(R.color.black99));
        // Background band for the bottom two of the twelve rows. drawRecordPart fills recorded
        // spans into the same band.
        canvas.drawRect(0, -canvasHeight / Y_COUNT * Y_GRAY,
                canvasWidth, 0, paint);
        //画录像片段
        drawRecordPart(canvas);
        //画时间轴刻度
        drawAxisValue(canvas, (canvasHeight / Y_COUNT * Y_ORANGE_RECT + whiteRect.top + whiteRect.bottom) / 2 / 2);
        //画橘色部分
        drawOrangePart(canvas);
        //画当前时间
        drawCurrentTime(canvas);
    }

    /**
     * 设置设备录像
     *
     * @param listRecordFiles
     * @param mStartTime
     * @param mEndTime
     */
    public void setRecordFilesDevice(List<EZDeviceRecordFile> listRecordFiles, Calendar mStartTime, Calendar mEndTime) {
        // The list reference itself is kept, so drawRecordPart's clamping writes into the caller's
        // record objects and list.
        this.listRecordFilesDevice = listRecordFiles;
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
    }

    /**
     * 设置云端录像
     *
     * @param listRecordFiles
     * @param mStartTime
     * @param mEndTime
     */
    public void setRecordFilesCloud(List<EZCloudRecordFile> listRecordFiles, Calendar mStartTime, Calendar mEndTime) {
        // Kept by reference, like the device list, and clamped in place when drawn.
        this.listRecordFilesCloud = listRecordFiles;
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        mCameraInfo = cameraInfo;
    }

    /**
     * @param canvas
     * @description 绘制中间的橙色指示线和时间框
     */
    private void drawOrangePart(Canvas canvas) {

        // Draws the fixed centre marker: a 4 px line rising eight rows from the bottom, then a
        // rounded box over rows 8 to 11 reaching one division either side of centre, in which
        // drawCurrentTime writes the time. Stroke width 0 is restored for the draws that follow.
        paint.setColor(getResources().getColor(R.color.yello));
        paint.setStrokeWidth(RULER_STROKE_4);
        canvas.drawLine(canvasWidth / 2, 0,
                canvasWidth / 2, -canvasHeight / Y_COUNT * Y_ORANGE,
                paint);
        paint.setStrokeWidth(RULER_STROKE_0);
        // With a 1080 px width and a 240 px height (canvasHeight 216, rows of 18), the box spans x
        // 450 to 630 and y -198 to -144.
        orangeRectF.set(canvasWidth / 2 - (canvasWidth / X_COUNT), -(canvasHeight / Y_COUNT * (Y_COUNT - 1)),
                canvasWidth / 2 + (canvasWidth / X_COUNT), -(canvasHeight / Y_COUNT * Y_ORANGE));

        canvas.drawRoundRect(orangeRectF, 10, 10, paint);
    }

    /**
     * @param canvas
     * @param offsetWhite 数字的偏移值
     * @description 下半部分刻度渲染
     */
    private void drawAxisValue(Canvas canvas, float offsetWhite) {
        // Draws eight labelled ticks, starting three scale units left of the unit that contains
        // currentTime. Each tick is shifted left by how far currentTime is past that unit, so the
        // ticks slide as time changes.
        paint.setColor(getResources().getColor(R.color.color_484b4f));
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        //中心刻度左侧的刻度数
        int addCount = 3;
        //把时间转成当前精度对应的间隔上
        int currentTimeRounding = (currentTime / TIME_SCALE[currentScaleType - 1]) * TIME_SCALE[currentScaleType - 1];
        //绘制可视范围内的时间轴
        for (int i = 0; i <= 7; i++) {
            // At scale 1 with currentTime 12600 (03:30), the rounding gives 10800, so i covers
            // 00:00 through 07:00.
            int current = currentTimeRounding + (i - addCount) * TIME_SCALE[currentScaleType - 1];
            //获取时分秒
            int hour = current / HOUR;
            // Minutes within the hour: for 4500 s, hour is 1 and minute is 75 - 60 = 15, giving
            // 01:15.
            int minute = current / MINUTE - hour * 60;
            // Ticks before midnight or after 24:00 are skipped, so the ruler ends at 00:00 and
            // 24:00; 24:00 itself is still drawn.
            if (current >= 0 && current <= 24 * HOUR) {
                //拼接时间
                String scaleStr = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
                //小时刻度 ‘=’
                float scaleX = canvasWidth / 2
                        - (currentTime - currentTimeRounding) / avgTime
                        + (i - addCount) * (canvasWidth / X_COUNT * 2);
                // With width 1080 and avgTime 20, currentTime 12600 lies 1800 s = 90 px past
                // 03:00. The 03:00 tick (i = 3) therefore lands at x 540 - 90 = 450, with each
                // neighbour 180 px away.
                canvas.drawText(scaleStr, scaleX,
                        -canvasHeight / Y_COUNT * (Y_TALL + Y_SHORT) - offsetWhite,
                        paint);
                //时间轴数值刻度高度 ‘|’
                paint.setStrokeWidth(RULER_STROKE_4);
                // The labelled tick spans rows 2 to 6, directly above the record band. The minor
                // tick half a unit later spans rows 2 to 4.
                canvas.drawLine(scaleX, -canvasHeight / Y_COUNT * Y_SHORT,
                        scaleX, -canvasHeight / Y_COUNT * (Y_TALL + Y_SHORT),
                        paint);
                //分钟刻度 ‘:’
                scaleX = scaleX + canvasWidth / X_COUNT;
                canvas.drawLine(scaleX, -canvasHeight / Y_COUNT * Y_SHORT,
                        scaleX, -canvasHeight / Y_COUNT * (Y_SHORT + 2),
                        paint);
            }
        }
    }

    /**
     * Paints each recording that overlaps the visible window as a filled span in the bottom band.
     * Each record's start and stop are first clamped to mStartTime and mEndTime, and the clamped
     * Calendar is written back into the record and the list, so getIndex, getCloudVideoIndex and
     * play later see the clamped times. Positions use time of day only, through getSeconds; the
     * two branches differ only in which list they read.
     */
    private void drawRecordPart(Canvas canvas) {
        // Any value other than SD_VIDEO draws the cloud list.
        if (playVideoType == SD_VIDEO) {
            if (listRecordFilesDevice == null) {
                return;
            }
            paint.setColor(getResources().getColor(R.color.theme));
            for (int i = 0; i < listRecordFilesDevice.size(); i++) {
                EZDeviceRecordFile record = listRecordFilesDevice.get(i);
                Calendar startTime = record.getStartTime();
                Calendar stopTime = listRecordFilesDevice.get(i).getStopTime();
                if (startTime.before(mStartTime)) {
                    startTime = mStartTime;
                    record.setStartTime(startTime);
                    isChange = true;
                }
                if (stopTime.after(mEndTime)) {
                    stopTime = mEndTime;
                    record.setStopTime(stopTime);
                    isChange = true;
                }
                if (isChange) {
                    listRecordFilesDevice.set(i, record);
                    isChange = false;
                }
                int inTime = getSeconds(startTime);
                int outTime = getSeconds(stopTime);
                // Visible window in seconds is currentTime plus or minus half the width times
                // avgTime; for example, 10800 ± 540 * 20 gives 0 to 21600.
                float leftBoarder = currentTime - avgTime * canvasWidth / 2;
                float rightBoarder = currentTime + avgTime * canvasWidth / 2;

                //录像在显示范围中
                Log.d(TAG, "drawRecordPart: " + inTime + " " + outTime);
                // Together the clauses accept exactly the records that overlap the window. x is (t
                // - currentTime) / avgTime + centre, so with currentTime 10800 and avgTime 20, a
                // record from 9000 to 12600 fills x 450 to 630.
                if (inTime >= leftBoarder && outTime <= rightBoarder || inTime <= leftBoarder && outTime >= leftBoarder || inTime <= rightBoarder && outTime >= leftBoarder) {
                    Log.i(TAG, "drawRecordPart: " + inTime + " " + outTime);
                    canvas.drawRect((inTime - currentTime) / avgTime + canvasWidth / 2,
                            -canvasHeight / Y_COUNT * Y_GRAY,
                            (outTime - currentTime) / avgTime + canvasWidth / 2, 0,
                            paint);
                }
            }
        } else {
            if (listRecordFilesCloud == null) {
                return;
            }
            paint.setColor(getResources().getColor(R.color.theme));
            for (int i = 0; i < listRecordFilesCloud.size(); i++) {
                EZCloudRecordFile recordCloud = listRecordFilesCloud.get(i);
                Calendar startTime = recordCloud.getStartTime();
                Calendar stopTime = recordCloud.getStopTime();
                if (startTime.before(mStartTime)) {
                    startTime = mStartTime;
                    recordCloud.setStartTime(startTime);
                    isChange = true;
                }
                if (stopTime.after(mEndTime)) {
                    stopTime = mEndTime;
                    recordCloud.setStopTime(stopTime);
                    isChange = true;
                }
                if (isChange) {
                    listRecordFilesCloud.set(i, recordCloud);
                    isChange = false;
                }
                int inTime = getSeconds(startTime);
                int outTime = getSeconds(stopTime);
                float leftBoarder = currentTime - avgTime * canvasWidth / 2;
                float rightBoarder = currentTime + avgTime * canvasWidth / 2;

                //录像在显示范围中
                Log.d(TAG, "drawRecordPart: " + inTime + " " + outTime);
                if (inTime >= leftBoarder && outTime <= rightBoarder || inTime <= leftBoarder && outTime >= leftBoarder || inTime <= rightBoarder && outTime >= leftBoarder) {
                    Log.i(TAG, "drawRecordPart: " + inTime + " " + outTime);
                    canvas.drawRect((inTime - currentTime) / avgTime + canvasWidth / 2,
                            -canvasHeight / Y_COUNT * Y_GRAY,
                            (outTime - currentTime) / avgTime + canvasWidth / 2, 0,
                            paint);
                }
            }
        }
    }

    /**
     * Seconds since midnight from the hour, minute and second fields, ignoring the date and
     * milliseconds; 01:02:03 gives 3723. Records on different days therefore map onto the same 0
     * to 86399 range.
     */
    private int getSeconds(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * HOUR
                + calendar.get(Calendar.MINUTE) * MINUTE
                + calendar.get(Calendar.SECOND) * SECOND;
    }

    /**
     * Returns the first device record whose time-of-day span contains currentTime, with both ends
     * included. Returns -1 when the list is unset or no span matches; record dates are not
     * compared.
     */
    private int getIndex() {
        if (listRecordFilesDevice == null) {
            return -1;
        }
        for (int i = 0; i < listRecordFilesDevice.size(); i++) {
            int inTime = getSeconds(listRecordFilesDevice.get(i).getStartTime());
            int outTime = getSeconds(listRecordFilesDevice.get(i).getStopTime());
            if (inTime <= currentTime && outTime >= currentTime) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Cloud-list counterpart of getIndex, with the same inclusive test and the same -1 result.
     */
    private int getCloudVideoIndex() {
        if (listRecordFilesCloud == null) {
            return -1;
        }
        for (int i = 0; i < listRecordFilesCloud.size(); i++) {
            int inTime = getSeconds(listRecordFilesCloud.get(i).getStartTime());
            int outTime = getSeconds(listRecordFilesCloud.get(i).getStopTime());
            if (inTime <= currentTime && outTime >= currentTime) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param canvas
     * @description 渲染当前时间
     */
    private void drawCurrentTime(Canvas canvas) {
        // Writes currentTime as HH:MM:SS in white, centred in the orange box. whiteRect receives
        // the text bounds here, and onDraw reuses them on the next frame.
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        //计算时分秒
        int hour = currentTime / HOUR;
        int minute = (currentTime / MINUTE - hour * 60);
        // Seconds within the minute; 3723 gives 01:02:03.
        int second = currentTime % MINUTE;
        //绘制时间
        String scaleStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        //设置时间矩形框
        paint.getTextBounds(scaleStr, 0, scaleStr.length(), whiteRect);
        // Raises the baseline by half of the box height plus the text bounds' top and bottom. This
        // puts the text's vertical midpoint exactly 1.5 rows above the box bottom, the box's
        // middle.
        float offsetYWhite = (canvasHeight / Y_COUNT * Y_ORANGE_RECT + whiteRect.top + whiteRect.bottom) / 2;
        canvas.drawText(scaleStr,
                canvasWidth / 2,
                -(canvasHeight / Y_COUNT * Y_ORANGE) - offsetYWhite,
                paint);
    }

    /**
     * mode counts fingers in the current gesture: 1 after the first touch means drag, 2 after a
     * second finger means pinch. Any finger lift sets it back to 0, so nothing more happens until
     * a new first touch. Always returns true, so the view receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
        // any finger.
        int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over a horizontal drag; released again on
                // ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                mode++;
                // Drag distance is measured from here and added to lastOffsetX, the offset where
                // the previous drag or scale change ended.
                startX = event.getX();
                //暂停播放
                stop();

                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                mode = 0;
                // Saves where this drag ended, so the next drag continues from it instead of
                // jumping back.
                lastOffsetX = currentOffsetX;
                //move事件surfaceview画面停止，需要重新播放
                if (ivanEzPlayer != null) {
                    // stop in ACTION_DOWN set isNewPlay, so this starts a new playback at the time
                    // the drag settled on rather than resuming.
                    play();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode++;
                // Initial spread of the first two fingers; later moves compare against it.
                startSpace = Math.abs(event.getX(0) - event.getX(1));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                if (zoomStatus == ZoomStatus.ZOOM_IN) {
                    // The scale is committed only when a finger lifts, using the direction of the
                    // last step that passed the threshold. If the spread fell back inside the
                    // threshold, zoomStatus is ZOOM_NULL and the previous scale is restored,
                    // with the offset rebuilt for it. The status is then cleared for the next
                    // pinch.
                    lastScaleType++;
                } else if (zoomStatus == ZoomStatus.ZOOM_OUT) {
                    lastScaleType--;
                }
                zoomStatus = ZoomStatus.ZOOM_NULL;
                currentScaleType = lastScaleType;
                setScale(currentScaleType);
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == 1) {
                    // Any drag makes the next play start fresh at the new time instead of
                    // resuming.
                    isNewPlay = true;
                    //单指拖动
                    currentOffsetX = event.getX() - startX + lastOffsetX;
                    // At scale 1 on a 1080 px width (avgTime 20), dragging 90 px right from offset
                    // 0 gives offset 90 and time 10800 - 1800 = 9000 (02:30). Dragging right
                    // therefore moves to earlier times.
                    currentTime = (int) (DEFAULT_TIME - currentOffsetX * avgTime);
                    // Past either end, the time is pinned and the offset is set to the value the
                    // formula needs for that time, for example -3780 for 24:00 or 540 for 00:00 at
                    // avgTime 20, keeping offset and time consistent.
                    if (currentTime >= 24 * HOUR) {
                        currentTime = 24 * HOUR;
                        currentOffsetX = (DEFAULT_TIME - 24 * HOUR) / avgTime;
                    } else if (currentTime <= 0) {
                        currentTime = 0;
                        currentOffsetX = (DEFAULT_TIME - 0) / avgTime;
                    }
                    invalidate();

                } else if (mode == 2) {
                    //多指触准备动作
                    float distance = Math.abs(event.getX(0) - event.getX(1)) - startSpace;
                    //判断放大还是缩小
                    if (distance > 0 && Math.abs(distance) > minScaleSpace) {
                        //放大
                        currentScaleType++;
                        //差值为1，才能执行动作
                        if (currentScaleType - lastScaleType == 1 && currentScaleType <= 3) {
                            // Tentative step: a move beyond the threshold previews the
                            // neighbouring scale through setScale, but only one level away from
                            // lastScaleType and within 1 to 3.
                            zoomStatus = ZoomStatus.ZOOM_IN;
                            Log.e(TAG, "========= onTouchEvent: " + currentScaleType);
                            setScale(currentScaleType);
                        } else {
                            // Already one level finer than the committed scale, or past 3, so the
                            // increment is undone.
                            currentScaleType--;
                        }
                    } else if (distance < 0 && Math.abs(distance) > minScaleSpace) {
                        //缩小
                        currentScaleType--;
                        //差值为1，才能执行动作
                        if (currentScaleType - lastScaleType == -1 && currentScaleType >= 1) {
                            zoomStatus = ZoomStatus.ZOOM_OUT;
                            Log.w(TAG, "========= onTouchEvent: " + currentScaleType);
                            setScale(currentScaleType);
                        } else {
                            // Already one level coarser than the committed scale, or below 1, so
                            // the decrement is undone.
                            currentScaleType++;
                        }

                    } else {
                        // The spread is back within the threshold of the starting spread.
                        // currentScaleType keeps any preview value, and it stays drawn until the
                        // finger lifts.
                        zoomStatus = ZoomStatus.ZOOM_NULL;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Keeps currentTime fixed across a scale change by solving the offset formula for the new
     * seconds per pixel. With currentTime 9000 and scale 2 on 1080 px, avgTime is 7200 / 1080 ≈
     * 6.67, so the offset becomes 1800 / 6.67 = 270. lastOffsetX is reset too, so a drag after a
     * pinch starts from the new offset.
     */
    private void setScale(int currentScaleType) {
        currentOffsetX = (DEFAULT_TIME - currentTime) / ((TIME_SCALE[currentScaleType - 1] * 6) / canvasWidth);
        lastOffsetX = currentOffsetX;
        invalidate();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEzPlayer(EZPlayer ezPlayer) {
        this.ivanEzPlayer = ezPlayer;
    }

    //是新播放 还是暂停后继续播放
    private boolean isNewPlay = true;

    /**
     * For SD playback, finds the record under currentTime and either starts a new playback from
     * that moment to the record's stop time or resumes a paused one. It then reports onStarted and
     * starts the tick timer. With no record there, it only shows a message and reports onEnded;
     * cloud playback goes to cloudPlay.
     */
    public void play() {
        if (playVideoType == SD_VIDEO) {
            int index = getIndex();
            if (index == -1) {
                ToastUtils.show("当前时间没有可播放录像");
                if (onEndedListener != null) {
                    onEndedListener.onEnded();
                }
                return;
            }
            final Calendar startTime = listRecordFilesDevice.get(index).getStartTime();
            getSeconds(startTime);
            final Calendar stopTime = listRecordFilesDevice.get(index).getStopTime();
            // The tick loop stops once currentTime reaches this time of day.
            final int endTime = getSeconds(stopTime);
            //判断错误并开始播放，方法返回true
            if (isNewPlay) {
                if (ivanEzPlayer == null) {
                    ToastUtils.show("播放失败，请检查设备");
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                // The start moment combines the record's date with currentTime's hours, minutes
                // and seconds; at 9000 that is 02:30:00 on the record's day.
                calendar.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, currentTime / HOUR);
                calendar.set(Calendar.MINUTE, currentTime / MINUTE - (currentTime / HOUR) * 60);
                calendar.set(Calendar.SECOND, currentTime % MINUTE);
                // A false return leaves isNewPlay, the camera status and the timer unchanged.
                if (!ivanEzPlayer.startPlayback(calendar, stopTime)) {
                    ToastUtils.show("播放失败，请检查设备");
                    return;
                }
                mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKING);
                isNewPlay = false;
                // The first tick comes two seconds after a new start, or right away after a
                // resume.
                DELAY = 2 * 1000;
            } else {
                DELAY = 0;
                //重新播放
                ivanEzPlayer.resumePlayback();
            }
            //回调 开始播放
            if (onEndedListener != null) {
                onEndedListener.onStarted();
            }

            // The task and timer are built only when none exists, so a task built earlier keeps
            // the endTime it captured then. stop clears both, and every touch calls stop first.
            if (timeTask == null) {
                //创建定时任务
                timeTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks run on the Timer thread, so the state change and invalidate are
                        // posted to the UI thread through activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Advances by speed seconds and rebuilds both offsets with the
                                // same formula as setScale, so a later drag starts from the moving
                                // ruler's position.
                                currentTime = currentTime + speed;
                                float offset = (DEFAULT_TIME - currentTime) / ((TIME_SCALE[currentScaleType - 1] * 6) / canvasWidth);
                                lastOffsetX = offset;
                                currentOffsetX = offset;
                                invalidate();
                                // Reaching the captured end calls stop, which also cancels this
                                // timer.
                                if (currentTime >= endTime) {
                                    stop();
                                }
                            }
                        });
                    }
                };
            }
            if (timer == null) {
                timer = new Timer();
                // Repeats every 1000 ms after DELAY. Timer.schedule with a period uses fixed-delay
                // timing, so a late tick pushes the later ones back.
                timer.schedule(timeTask, DELAY, 1000);
            }
        } else {
            cloudPlay();
        }
    }

    /**
     * Cloud counterpart of play: finds the cloud record under currentTime, then either starts that
     * file and seeks to the chosen moment or resumes, and runs the same tick loop. It returns
     * early with a message when no camera info is set.
     */
    private void cloudPlay() {
        if (mCameraInfo == null) {
            ToastUtils.show("播放失败，请检查设备");
            return;
        }
        // Any type other than CLOUD_VIDEO does nothing here.
        if (playVideoType == CLOUD_VIDEO) {
            int cloudIndex = getCloudVideoIndex();
            if (cloudIndex == -1) {
                ToastUtils.show("当前时间没有可播放录像");
                if (onEndedListener != null) {
                    onEndedListener.onEnded();
                }
                return;
            }
            EZCloudRecordFile videoFile = listRecordFilesCloud.get(cloudIndex);
            final Calendar startTime = listRecordFilesCloud.get(cloudIndex).getStartTime();
            getSeconds(startTime);
            final int endTime = getSeconds(listRecordFilesCloud.get(cloudIndex).getStopTime());
            //判断错误并开始播放，方法返回true
            if (isNewPlay) {
                if (ivanEzPlayer == null) {
                    ToastUtils.show("播放失败，请检查设备");
                    return;
                }
                // Built before startPlayback, but used only for the seek that follows it.
                Calendar calendar = Calendar.getInstance();
                calendar.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.HOUR_OF_DAY, currentTime / HOUR);
                calendar.set(Calendar.MINUTE, currentTime / MINUTE - (currentTime / HOUR) * 60);
                calendar.set(Calendar.SECOND, currentTime % MINUTE);
                if (!ivanEzPlayer.startPlayback(videoFile)) {
                    ToastUtils.show("播放失败，请检查设备");
                    return;
                }
                // 云录像从文件开头放，跳到时间轴选中的时间
                ivanEzPlayer.seekPlayback(calendar);
                mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKING);
                isNewPlay = false;
                DELAY = 2 * 1000;
            } else {
                DELAY = 0;
                //重新播放
                ivanEzPlayer.resumePlayback();
            }
            //回调 开始播放
            if (onEndedListener != null) {
                onEndedListener.onStarted();
            }

            // Same single task and timer as in play, so only one tick loop runs, whichever path
            // started it.
            if (timeTask == null) {
                //创建定时任务
                timeTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentTime = currentTime + speed;
                                float offset = (DEFAULT_TIME - currentTime) / ((TIME_SCALE[currentScaleType - 1] * 6) / canvasWidth);
                                lastOffsetX = offset;
                                currentOffsetX = offset;
                                invalidate();
                                if (currentTime >= endTime) {
                                    stop();
                                }
                            }
                        });
                    }
                };
            }
            if (timer == null) {
                timer = new Timer();
                timer.schedule(timeTask, DELAY, 1000);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Cancels the tick loop, marks the camera stopped, reports onEnded and stops the player.
        // Both timer references are nulled, so the next play builds a fresh pair with its own end
        // time. Because isNewPlay is set back to true here and ACTION_DOWN calls stop, the next
        // play after a touch always starts a new playback rather than resuming.
        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //画面停止状态
        if (mCameraInfo != null) {
            mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKSTOP);
        }
        if (onEndedListener != null) {
            onEndedListener.onEnded();
        }
        //当执行MOVE时，重新走if判断，执行开始播放
        isNewPlay = true;
        if (ivanEzPlayer != null) {
            ivanEzPlayer.stopPlayback();
        }
    }

    /**
     * Receives onStarted after each successful start or resume. Receives onEnded from every stop,
     * and whenever play or cloudPlay finds no record at the centre time.
     */
    public interface OnEndedListener {
        void onEnded();

        void onStarted();
    }

    private OnEndedListener onEndedListener;

    public void setOnEndedListener(OnEndedListener onEndedListener) {
        this.onEndedListener = onEndedListener;
    }

    /**
     * Direction of the last pinch step that passed the threshold. ACTION_POINTER_UP commits it to
     * lastScaleType and resets it to ZOOM_NULL.
     */
    private enum ZoomStatus {
        ZOOM_IN, ZOOM_OUT, ZOOM_NULL
    }
}
