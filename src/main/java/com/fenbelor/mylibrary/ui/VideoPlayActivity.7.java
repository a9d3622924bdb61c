package com.fenbelor.mylibrary.ui;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.image.ImageUtils;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.TimeAxisView;
import com.fenbelor.ymlibrary.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a camera's live or playback stream, with talk, local recording, volume, quality and PTZ
 * controls in both portrait and landscape layouts. Button state is kept as "0"/"1" view tags that
 * later presses read back.
 */
public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener, SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext {

    /**
     * 音频父容器
     */
    RelativeLayout rl_talk;
    /**
     * 封面图
     */
    ImageView iv_cover;
    /**
     * 流量
     */
    TextView tv_rate;
    /**
     * 云台界面父视图
     */
    RelativeLayout rl_cloud;
    FrameLayout fl_land_display;
    ImageView iv_live_talk;
    RelativeLayout rl_land_talk;

    RelativeLayout rl_land_cloud;
    ImageView iv_live_record;
    ImageView iv_move;

    ImageView iv_move_land;
    LinearLayout ll_quality;

    ImageView iv_volume;

    ImageView iv_delete_cloud;
    ImageView iv_replay_pause;

    TimeAxisView timeShaftView;

    ImageView iv_replay_record;

    ImageView iv_stop;

    RelativeLayout rl_play_menu;

    RelativeLayout rl_cover_play;

    ImageView iv_talk_land;

    ImageView iv_play;

    ImageView iv_record_land;

    private Handler mHandler = new MyHandler();
    private boolean isSurfaceDestroyed = false;
    private boolean isSpeak;

    // 用于方向控制上下左右
    private boolean mOpenLiveCloudOperatorUI;
    /**
     * Time in ms of the last PTZ start command in the current full-screen drag. 0 means none has
     * been sent yet.
     */
    private long lastLandOperatoCloudTime = 0;
    private Map<SteerView.Direction, ImageView> mPtzImageView = null;
    // 和已选点对应的镜头
    private CameraInfo mCameraInfo;
    private Timer updateRealPlayFlowTimer; // 获取流量任务

    private int mStatus = 0;

    /**
     * 点击后全部停止播放和录像等，然后展示封面内容
     */
    public void clickStop() {
        // Set before any branch, so even a landscape press that resumes play leaves mStatus at 2.
        mStatus = 2;
        TextView tv_record = getView(R.id.tv_record);
        final ImageView iv_live_talk = getView(R.id.iv_live_talk);
        final ImageView iv_talk_land = getView(R.id.iv_talk_land);
        final ImageView iv_live_record = getView(R.id.iv_live_record);
        final ImageView iv_record_land = getView(R.id.iv_record_land);
        final ImageView iv_stop = getView(R.id.iv_stop);
        final ImageView iv_play = getView(R.id.iv_play);

        // 横屏时播放和暂停共用一个按钮
        if (!isScreenPortrait()) {
            // In landscape one button toggles play and stop. Tag "1" means it currently shows
            // play, so this press resumes and returns without stopping anything. Tag "0" flips it
            // to play and falls through to the full stop below.
            if ("1".equals(iv_stop.getTag())) {
                // 根据当前模式和状态判断
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                    if (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVESTOP || mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPAUSE) {
                        // The icon and tag change only inside the callback, so if the
                        // mobile-network check does not continue, the button keeps showing play.
                        checkMobileNetWork(new DoNext() {
                            @Override
                            public void onNext() {
                                iv_stop.setImageResource(R.drawable.stop);
                                iv_stop.setTag("0");
                                livePlayStart();
                            }
                        }, null);
                    }
                    // Returns even when the status is neither stopped nor paused, so such a press
                    // does nothing. A mode other than LIVE or PLAYBACK skips both returns and
                    // falls through to the stop code.
                    return;
                } else if (mCameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK) {
                    if (mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKSTOP || mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKPAUSE) {
                        checkMobileNetWork(new DoNext() {
                            @Override
                            public void onNext() {
                                iv_stop.setImageResource(R.drawable.stop);
                                iv_stop.setTag("0");
                                clickPlaybackPause(true, null);
                            }
                        }, null);
                    }
                    return;
                }
            } else {
                iv_stop.setImageResource(R.drawable.play_sel);
                iv_stop.setTag("1");
            }
        }


        final ImageView iv_replay_record = getView(R.id.iv_replay_record);
        final ImageView iv_move = getView(R.id.iv_move);
        final ImageView iv_move_land = getView(R.id.iv_move_land);
        final RelativeLayout rl_cover_play = getView(R.id.rl_cover_play);
        ImageView iv_cover = getView(R.id.iv_cover);
        // The offline placeholder shows first. GetCoverTask replaces it with a snapshot only while
        // the surface still exists.
        if (isScreenPortrait()) {
            ImageUtils.get().loadImage(getContext(), R.drawable.offline, iv_cover);
        } else {
            ImageUtils.get().loadImage(getContext(), R.drawable.offline, iv_cover);
        }
        if (!isSurfaceDestroyed) {
            GetCoverTask getCoverTask = new GetCoverTask(iv_cover, mCameraInfo.getEzDeviceInfo().getDeviceSerial(), mCameraInfo.getEzCameraInfo().getCameraNo());
            getCoverTask.execute();
        }

        final TextView tv_rate = getView(R.id.tv_rate);
        final RelativeLayout rl_play_menu = getView(R.id.rl_play_menu);
        EZPlayer player = mCameraInfo.getEzPlayer();

        // Talk and sound are closed before local recording and the real-play stream stop.
        // clickMove(false) then resets both PTZ buttons and closes the panel for the current
        // orientation.
        if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
            rl_talk.setVisibility(View.GONE);
            isSpeak = false;
            closeTalkTime();
            player.closeSound();
            player.stopVoiceTalk();
            player.stopLocalRecord();
            updateRecordUI(false, tv_record);
            player.stopRealPlay();

            iv_live_talk.setImageResource(R.drawable.button_xml_speak_unselected);
            iv_live_talk.setTag("0");
            iv_talk_land.setImageResource(R.drawable.button_xml_land_speak_unselected);
            iv_talk_land.setTag("0");
            iv_live_record.setImageResource(R.drawable.button_xml_video_unselected);
            iv_live_record.setTag("0");
            iv_record_land.setImageResource(R.drawable.button_xml_land_video_unselected);
            iv_record_land.setTag("0");
            mCameraInfo.setStatus(CameraInfo.CameraStatus.LIVESTOP);
            clickMove(false);

            iv_cover.setVisibility(View.VISIBLE);
            rl_cover_play.setVisibility(View.VISIBLE);
            if (isScreenPortrait()) {
                iv_play.setVisibility(View.VISIBLE);
                rl_play_menu.setVisibility(View.GONE);
            } else {
                iv_play.setVisibility(View.GONE);
            }

            // A cancelled java.util.Timer cannot be scheduled again, so showing the flow rate
            // after this needs a new Timer.
            if (updateRealPlayFlowTimer != null) {
                updateRealPlayFlowTimer.cancel();
            }
            // The rate text is hidden half a second later on mHandler, not immediately.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_rate.setVisibility(View.GONE);
                }
            }, 500);


        } else if (mCameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK) {
            final TimeAxisView timeShaftView = getView(R.id.timeShaftView);
            final ImageView iv_replay_pause = getView(R.id.iv_replay_pause);

            iv_replay_pause.setImageResource(R.drawable.button_xml_replay_play_unselected);
            iv_replay_pause.setTag("1");
            rl_play_menu.setVisibility(View.GONE);
            iv_replay_record.setImageResource(R.drawable.button_xml_video_unselected);
            iv_replay_record.setTag("0");
            iv_record_land.setImageResource(R.drawable.button_xml_land_video_unselected);
            iv_record_land.setTag("0");
            player.stopLocalRecord();
            updateRecordUI(false, tv_record);

            timeShaftView.stop();
            if (isScreenPortrait()) {
                rl_cover_play.setVisibility(View.VISIBLE);
                iv_cover.setVisibility(View.VISIBLE);
                rl_play_menu.setVisibility(View.GONE);
            } else {
                iv_play.setVisibility(View.GONE);
            }
            if (updateRealPlayFlowTimer != null) {
                updateRealPlayFlowTimer.cancel();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_rate.setVisibility(View.GONE);
                }
            }, 500);
            // The status becomes PLAYBACKSTOP only after stopPlayback, once the buttons have been
            // reset.
            player.stopPlayback();
            mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKSTOP);

        }
    }

    /**
     * 全部关闭资源
     */
    public void closeAll() {

        // Returns before any view or player work when no camera is bound. Unlike clickStop, this
        // leaves mStatus unchanged.
        if (mCameraInfo == null) {
            return;
        }
        TextView tv_record = getView(R.id.tv_record);
        final ImageView iv_live_talk = getView(R.id.iv_live_talk);
        final ImageView iv_talk_land = getView(R.id.iv_talk_land);
        final ImageView iv_live_record = getView(R.id.iv_live_record);
        final ImageView iv_record_land = getView(R.id.iv_record_land);
        final ImageView iv_stop = getView(R.id.iv_stop);
        final ImageView iv_play = getView(R.id.iv_play);
        if (!isScreenPortrait()) {
            if (!"1".equals(iv_stop.getTag())) {
                iv_stop.setImageResource(R.drawable.play_sel);
                iv_stop.setTag("1");
            }
        }


        final ImageView iv_replay_record = getView(R.id.iv_replay_record);
        final RelativeLayout rl_cover_play = getView(R.id.rl_cover_play);
        ImageView iv_cover = getView(R.id.iv_cover);
        if (isScreenPortrait()) {
            ImageUtils.get().loadImage(getContext(), R.drawable.offline, iv_cover);
        } else {
            ImageUtils.get().loadImage(getContext(), R.drawable.offline, iv_cover);
        }
        if (!isSurfaceDestroyed) {
            // The snapshot needs both the device serial and the camera number. Without either, the
            // offline placeholder loaded above stays.
            if (mCameraInfo.getEzDeviceInfo() != null && mCameraInfo.getEzCameraInfo() != null) {
                GetCoverTask getCoverTask = new GetCoverTask(iv_cover, mCameraInfo.getEzDeviceInfo().getDeviceSerial(), mCameraInfo.getEzCameraInfo().getCameraNo());
                getCoverTask.execute();
            }

        }
        final TextView tv_rate = getView(R.id.tv_rate);
        final RelativeLayout rl_play_menu = getView(R.id.rl_play_menu);
        EZPlayer player = mCameraInfo.getEzPlayer();

        if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
            closeTalkNotOpenSound();
            player.closeSound();
            player.stopLocalRecord();
            updateRecordUI(false, tv_record);
            player.stopRealPlay();
            iv_live_talk.setImageResource(R.drawable.button_xml_speak_unselected);
            iv_live_talk.setTag("0");
            iv_talk_land.setImageResource(R.drawable.button_xml_land_speak_unselected);
            iv_talk_land.setTag("0");
            iv_live_record.setImageResource(R.drawable.button_xml_video_unselected);
            iv_live_record.setTag("0");
            iv_record_land.setImageResource(R.drawable.button_xml_land_video_unselected);
            iv_record_land.setTag("0");
            mCameraInfo.setStatus(CameraInfo.CameraStatus.LIVESTOP);
            clickMove(false);
            iv_cover.setVisibility(View.VISIBLE);
            rl_cover_play.setVisibility(View.VISIBLE);
            if (isScreenPortrait()) {
                iv_play.setVisibility(View.VISIBLE);
                rl_play_menu.setVisibility(View.GONE);
            } else {
                iv_play.setVisibility(View.GONE);
            }
            if (updateRealPlayFlowTimer != null) {
                updateRealPlayFlowTimer.cancel();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_rate.setVisibility(View.GONE);
                }
            }, 500);

        } else if (mCameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK) {
            final TimeAxisView timeShaftView = getView(R.id.timeShaftView);
            final ImageView iv_replay_pause = getView(R.id.iv_replay_pause);

            iv_replay_pause.setImageResource(R.drawable.button_xml_replay_play_unselected);
            iv_replay_pause.setTag("1");
            rl_play_menu.setVisibility(View.GONE);
            iv_replay_record.setImageResource(R.drawable.button_xml_video_unselected);
            iv_replay_record.setTag("0");
            iv_record_land.setImageResource(R.drawable.button_xml_land_video_unselected);
            iv_record_land.setTag("0");
            player.stopLocalRecord();
            updateRecordUI(false, tv_record);

            timeShaftView.stop();
            if (isScreenPortrait()) {
                rl_cover_play.setVisibility(View.VISIBLE);
                iv_cover.setVisibility(View.VISIBLE);
                rl_play_menu.setVisibility(View.GONE);
            } else {
                iv_play.setVisibility(View.GONE);
            }
            if (updateRealPlayFlowTimer != null) {
                updateRealPlayFlowTimer.cancel();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the hide when the activity has been destroyed before the 500 ms delay
                    // ends.
                    if (!ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                        tv_rate.setVisibility(View.GONE);
                    }
                }
            }, 500);
            player.stopPlayback();
            mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKSTOP);
        }
    }

    /**
     * Tag "1" marks sound on, and the choice is also stored in mCameraInfo.
     */
    public void clickVolume(boolean isOpen) {
        EZPlayer player = mCameraInfo.getEzPlayer();
        if (isOpen) {
            iv_volume.setTag("1");
            iv_volume.setImageResource(R.drawable.volume);
            player.openSound();
            mCameraInfo.setOpenSound(true);
        } else {
            iv_volume.setImageResource(R.drawable.mute);
            iv_volume.setTag("0");
            player.closeSound();
            mCameraInfo.setOpenSound(false);
        }

    }

    /**
     * Keeps the portrait and landscape PTZ buttons in step whatever the orientation. The panel
     * opened or closed follows the current orientation.
     */
    public void clickMove(boolean isShowHandGuide) {
        mOpenLiveCloudOperatorUI = isShowHandGuide;
        mCameraInfo.setMoving(isShowHandGuide);
        if (isShowHandGuide) {
            iv_move_land.setTag("1");
            iv_move_land.setImageResource(R.drawable.cloud_sel);
            iv_move.setTag("1");
            iv_move.setImageResource(R.drawable.cloud_sel);
            if (isScreenPortrait()) {
                // closeLandCloudOperator clears mOpenLiveCloudOperatorUI and the moving flag, so
                // the next lines must set both back to true after it. Moving them above this call
                // would leave the panel open with moving off, and drags would then be ignored.
                closeLandCloudOperator();
                // 打开
                mOpenLiveCloudOperatorUI = true;
                mCameraInfo.setMoving(true);
                iv_move.setImageResource(R.drawable.cloud_sel);
                iv_move.setTag("1");
                // Closes the talk panel so it and the PTZ panel are never open together in
                // portrait.
                if (rl_talk.getVisibility() == View.VISIBLE) {
                    clickCloseTalk();
                }
                rl_cloud.setVisibility(View.VISIBLE);

                // The listener is set again on every open, and it runs only the portrait close.
                iv_delete_cloud.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeCloudOperator();
                    }
                });
            } else {
                getView(R.id.iv_fullScreenHandGuide).setVisibility(View.VISIBLE);
                rl_land_talk.setVisibility(View.GONE);
                rl_land_cloud.setVisibility(View.VISIBLE);
                fl_land_display.setVisibility(View.VISIBLE);
                iv_move_land.setImageResource(R.drawable.cloud_sel);
                iv_move_land.setTag("1");
                rl_play_menu.setVisibility(View.GONE);
            }


        } else {


            iv_move.setImageResource(R.drawable.button_xml_cloud_unselected);
            iv_move.setTag("0");
            iv_move_land.setImageResource(R.drawable.button_xml_land_cloud_unselected);
            iv_move_land.setTag("0");
            // Closing follows the orientation at the time of the call, so only that orientation's
            // panel is hidden here.
            if (isScreenPortrait()) {
                closeCloudOperator();
            } else {
                closeLandCloudOperator();
            }
        }
    }

    private void closeCloudOperator() {
        rl_cloud.setVisibility(View.GONE);
        iv_move.setImageResource(R.drawable.button_xml_cloud_unselected);
        iv_move.setTag("0");
        mOpenLiveCloudOperatorUI = false;

        // Tolerates a null mCameraInfo; only the UI is reset then.
        if (mCameraInfo != null) {
            mCameraInfo.setMoving(false);
        }
    }

    private void closeLandCloudOperator() {
        // Also hides the quality list and every direction arrow.
        onSurfaceTouch();
        initLandCloudDirectionImage(SteerView.Direction.DEFAULT);
        rl_land_cloud.setVisibility(View.GONE);
        fl_land_display.setVisibility(View.GONE);
        iv_move_land.setImageResource(R.drawable.button_xml_land_cloud_unselected);
        iv_move_land.setTag("0");
        mOpenLiveCloudOperatorUI = false;
        if (mCameraInfo != null) {
            mCameraInfo.setMoving(false);
        }
    }

    public void clickScale() {
        toggleScreenOrientation(mCameraInfo);
    }

    public void onSurfaceTouch() {
        if (isScreenPortrait() && (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING
                || mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKING)) {
        }
        // Any touch on the surface closes an open quality list.
        if (ll_quality.getVisibility() == View.VISIBLE) {
            ll_quality.setVisibility(View.GONE);
        }
    }


    public void onFullScreenCloudMove(double vectorLengthX, double vectorLengthY) {
        // Drags do nothing unless opening the PTZ panel has set the moving flag.
        if (mCameraInfo.isMoving()) {
            View iv_fullScreenHandGuide = getView(R.id.iv_fullScreenHandGuide);
            if (iv_fullScreenHandGuide.getVisibility() == View.VISIBLE) {
                iv_fullScreenHandGuide.setVisibility(View.GONE);
            }
            SteerView.Direction direction;
            // The larger axis wins, and a tie takes the Y branch. A non-positive Y gives UP, so
            // (30, -50) gives UP and so does (0, 0). Positive Y means DOWN, matching screen
            // coordinates.
            if (Math.abs(vectorLengthX) > Math.abs(vectorLengthY)) {
                // x轴方向速度较大
                if (vectorLengthX > 0) {
                    direction = SteerView.Direction.RIGHT;
                } else {
                    direction = SteerView.Direction.LEFT;
                }
            } else {
                // Y轴方向速度较大
                if (vectorLengthY > 0) {
                    direction = SteerView.Direction.DOWN;
                } else {
                    direction = SteerView.Direction.UP;
                }
            }
            initLandCloudDirectionImage(direction);
            long currentTime = System.currentTimeMillis();
            // Sends at most one PTZ start command per second of dragging. A move at t=0 ms sends,
            // a move at 800 ms only changes the arrow, and a move at 1200 ms sends again. A zero
            // timestamp means nothing has been sent in this touch, so the first move always sends.
            if (lastLandOperatoCloudTime == 0 || (currentTime - lastLandOperatoCloudTime) > 1000) {
                lastLandOperatoCloudTime = currentTime;
                if (direction.equals(SteerView.Direction.UP)) {
                    ptzOption(mCameraInfo.getEzCameraInfo(), EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART);
                } else if (direction.equals(SteerView.Direction.DOWN)) {
                    ptzOption(mCameraInfo.getEzCameraInfo(), EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART);
                } else if (direction.equals(SteerView.Direction.LEFT)) {
                    ptzOption(mCameraInfo.getEzCameraInfo(), EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART);
                } else if (direction.equals(SteerView.Direction.RIGHT)) {
                    ptzOption(mCameraInfo.getEzCameraInfo(), EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART);
                }
            }
        }
    }

    /**
     * 全屏云台操作触摸结束，重置方向指示
     */
    public void onFullScreenCloudTouchFinished() {
        // Resetting to zero lets the first move of the next touch send its command at once,
        // instead of waiting out the previous second.
        lastLandOperatoCloudTime = 0;
        initLandCloudDirectionImage(SteerView.Direction.DEFAULT);
    }

    /**
     * Shows only the arrow for the given direction, and a direction with no entry in the map hides
     * them all. Does nothing until mPtzImageView is set.
     */
    private void initLandCloudDirectionImage(SteerView.Direction direction) {
        if (mPtzImageView == null) {
            return;
        }
        for (SteerView.Direction dir : mPtzImageView.keySet()) {
            if (direction.equals(dir)) {
                mPtzImageView.get(dir).setVisibility(View.VISIBLE);
            } else {
                mPtzImageView.get(dir).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Elapsed recording seconds, one per timer tick.
     */
    long recordTime;
    private Timer updateRecordTimer;
    private TimerTask updateRecordTimerTask;

    /**
     * 更新录像界面
     */
    public void updateRecordUI(final boolean isStartRecord, final TextView timeText) {
        // The counter restarts at zero on both start and stop.
        recordTime = 0;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        if (isStartRecord) {
            // Cancelling any earlier timer keeps two timers from counting into the same
            // recordTime.
            if (updateRecordTimer != null) {
                updateRecordTimer.cancel();
            }
            updateRecordTimer = new Timer();
            updateRecordTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the count and the text change
                    // are posted to mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recordTime += 1;
                            if (timeText != null) {
                                timeText.setText(dateFormat.format(new Date(recordTime * 1000)));
                            }
                        }
                    });
                }
            };
            if (timeText != null) {
                timeText.setVisibility(View.VISIBLE);
            }
            // There is no initial delay, so the first tick runs at once and the text reads 00:01
            // right after start. After 75 ticks it shows 01:15.
            updateRecordTimer.schedule(updateRecordTimerTask, 0, 1000);

        } else {
            if (updateRecordTimer != null) {
                updateRecordTimer.cancel();
            }
            if (timeText != null) {
                timeText.setVisibility(View.GONE);
            }
        }
    }
}
