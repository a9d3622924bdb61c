package com.fenbelor.mylibrary.ui;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.ConnectionDetector;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.image.ImageUtils;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.DataManager;
import com.fenbelor.mylibrary.ui.utillib.DateUtil;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.TimeAxisView;
import com.fenbelor.mylibrary.ui.view.VideoSurfaceView;
import com.fenbelor.mylibrary.ui.view.pickerview.TimePickerView;
import com.fenbelor.ymlibrary.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import okhttp3.Call;

/**
 * Screen for live preview and device playback of one camera. It also listens for
 * direction-control, surface and presenter callbacks. mCameraInfo holds the player, the mode (LIVE
 * or PLAYBACK) and the play status.
 */
public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener,
        SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext {

    private String deviceSerial;// 设备序列号
    private boolean mOpenLiveTalkUI;// 判断是否打开了语音通话UI，默认是false

    ImageView iv_play;//开始播放
    ImageView iv_stop;//停止播放
    ImageView iv_replay;//回看视频
    ImageView iv_move;//云台控制
    ImageView iv_live_record;//实时预览录像
    ImageView iv_replay_pause;//回看暂停
    ImageView iv_replay_record;//回看录像
    ImageView iv_record_land;//横屏：实时预览和回放录像控件公用
    ImageView iv_cover;//停止页面上的显示

    LinearLayout ll_replay;//半屏回放控制区域
    LinearLayout ll_live;

    RelativeLayout rl_play_menu;
    RelativeLayout rl_cover_play;
    RelativeLayout rl_video_ad;

    VideoSurfaceView surfaceView;
    TextView tv_rate;//流量值显示
    TimeAxisView timeShaftView;//回放时间轴控件
    TextView tv_date;//日期时间选择框
    FrameLayout fl_display;

    private MediaPlayer mediaPlayer;
    private boolean isPlayedAd = true;  //  广告播放
    private boolean mIsPauseYsAd = true;// 播放萤石云广告，来做区分暂停。

    private CameraInfo mCameraInfo;
    private EZPlayer mEZPlayer;
    private String recordFile;
    private Timer updateRealPlayFlowTimer; // 更新播放流量的定时器
    /**
     * Given to the EZPlayer as its message handler in clickPlayback, and also used for the delayed
     * hiding of the thumbnail.
     */
    private Handler mHandler = new MyHandler();
    /**
     * Used as a per-account subfolder for both screenshots and recordings.
     */
    String accId = "";
    // 隐藏截图缩略图
    private Runnable mThumbnailGoneRunnable = new Runnable() {
        @Override
        public void run() {
            ((ImageView) findViewById(R.id.iv_thumbnail)).setVisibility(View.GONE);
        }
    };
    /**
     * Pending HTTP calls. stopPlayAndDownloadYSAd cancels every one that is not already cancelled.
     */
    Set<Call> setCall = new HashSet<>();

    /**
     * Takes a screenshot only while live or playback is actually playing; in any other status it
     * does nothing.
     */
    public void clickLiveScreenshot() {
        if (mCameraInfo == null) return;
        final ImageView iv_thumbnail = findViewById(R.id.iv_thumbnail);
        // Uses the player held by mCameraInfo, not the mEZPlayer field.
        final EZPlayer mEZPlayer = mCameraInfo.getEzPlayer();
        if (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING || mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKING) {
            // The capture and the file write run off the UI thread; only the result is posted back
            // to it.
            new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = mEZPlayer.capturePicture();
                    // The file is named by the current time in milliseconds, so two shots in the
                    // same millisecond would share one name.
                    final String picName = System.currentTimeMillis() + ".jpg";
                    FileUtils.createDirs(FileUtils.getExternalPath() + Constants.photoDir + accId + "/");
                    FileUtils.saveBitmap(FileUtils.getExternalPath() + Constants.photoDir + accId + "/", picName, bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap means the capture failed, and only the failure toast
                            // is shown.
                            if (bitmap != null) {
                                ToastUtils.show("截屏成功");
                                iv_thumbnail.setVisibility(View.VISIBLE);
                                ImageUtils.get().loadImage(getContext(), FileUtils.getExternalPath() + Constants.photoDir + accId + "/" + picName, iv_thumbnail);
                                // Dropping the pending hide first means a second screenshot within
                                // 4 s keeps its thumbnail for a full 4 s.
                                mHandler.removeCallbacks(mThumbnailGoneRunnable);
                                mHandler.postDelayed(mThumbnailGoneRunnable, 4 * 1000);
                            } else {
                                ToastUtils.show("截屏失败");
                            }
                        }
                    });
                }
            }.start();
        }
    }


    public void clickPlaybackRecord() {
        clickLiveRecord();
    }

    /**
     * 回看录像：同步竖屏和横屏两个录像按钮的状态，并开始或结束本地录像。
     */
    public void changePlaybackRecord(boolean isChecked) {
        ImageView iv_thumbnail = findViewById(R.id.iv_thumbnail);
        TextView tv_record = findViewById(R.id.tv_record);
        // mCameraInfo must be non-null here; unlike the screenshot path, there is no null check.
        EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        boolean isPlaying;
        // Acts only in PLAYBACK mode. The "0"/"1" tags record the state of the portrait and
        // landscape buttons, and setPlayBackStopUI reads them.
        if (mCameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK) {
            if (!isChecked) {
                iv_replay_record.setImageResource(R.drawable.button_xml_video_unselected);
                iv_replay_record.setTag("0");
            } else {
                iv_replay_record.setTag("1");
                iv_replay_record.setImageResource(R.drawable.video_sel);
            }
            if (!isChecked) {
                iv_record_land.setImageResource(R.drawable.button_xml_land_video_unselected);
                iv_record_land.setTag("0");
                isPlaying = false;
            } else {
                iv_record_land.setTag("1");
                iv_record_land.setImageResource(R.drawable.video_sel);
                isPlaying = true;
            }
            if (isPlaying) {
                // A new file name is chosen per recording. The stop branch shows the thumbnail
                // from this same path, so it must stay set until stop.
                recordFile = FileUtils.getExternalPath() + Constants.videoDir + accId + "/" + System.currentTimeMillis() + ".mp4";
                ToastUtils.show("开始录制");
                updateRecordUI(true, tv_record);
                ezPlayer.startLocalRecordWithFile(recordFile);// 开始本地录像
            } else {
                ToastUtils.show("录制结束");
                updateRecordUI(false, tv_record);
                ezPlayer.stopLocalRecord();
                iv_thumbnail.setVisibility(View.VISIBLE);
                ImageUtils.get().loadVideo(getContext(), recordFile, iv_thumbnail);
                // This hide is not removed by a later call, so two stops within 3 s each hide the
                // thumbnail on their own timer.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_thumbnail.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
    }


    public void clickPlaybackScreenshot() {
        clickLiveScreenshot();
    }

    /**
     * playbackTime is not used. The time axis decides where playback starts.
     */
    public void clickPlaybackPause(boolean isChecked, Calendar playbackTime) {
        if (mCameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK) {
            final TimeAxisView view = (TimeAxisView) getView(R.id.timeShaftView);
            view.setActivity(this);
            final EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
            view.setEzPlayer(ezPlayer);
            // The axis is always stopped first, so a checked call restarts it from a clean state.
            view.stop();
            if (isChecked) {
                TimeAxisView.OnEndedListener runnable = new TimeAxisView.OnEndedListener() {
                    @Override
                    public void onStarted() {
                        updateRealPlayFlowTv(mCameraInfo, ezPlayer, tv_rate, surfaceView);
                        iv_replay_pause.setImageResource(R.drawable.button_xml_pause_playing_unselected);
                        iv_replay_pause.setTag("0");
                        rl_play_menu.setVisibility(View.VISIBLE);
                        mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKING);
                        setPlayBackStartUI();
                        // Sound is opened 3 s after playback starts, and only if the activity
                        // still exists then and the camera setting asks for sound.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                                    return;
                                }
                                if (mCameraInfo.getOpenSound()) { // 按设置决定是否打开声音
                                    ezPlayer.openSound();
                                }
                            }
                        }, 3000);
                    }

                    @Override
                    public void onEnded() {
                        // Stops the flow-rate updates started in onStarted.
                        if (updateRealPlayFlowTimer != null) {
                            updateRealPlayFlowTimer.cancel();
                        }
                        iv_replay_pause.setImageResource(R.drawable.button_xml_replay_play_unselected);
                        // Tag "1" means the button now offers "play". "0" means it offers "pause".
                        iv_replay_pause.setTag("1");
                        rl_play_menu.setVisibility(View.GONE);
                        setPlayBackStopUI();
                        mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKSTOP);
                    }
                };
                // Starts only when not already PLAYBACKING, so repeated presses do not start a
                // second playback.
                if (mCameraInfo.getStatus() != CameraInfo.CameraStatus.PLAYBACKING) {
                    view.setOnEndedListener(runnable);
                    view.play();
                }
            } else {
                view.stop();
            }
        }
    }

    /**
     * 回放结束时的显示
     */
    private void setPlayBackStopUI() {
        rl_cover_play.setVisibility(View.VISIBLE);
        iv_cover.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.VISIBLE);
        tv_rate.setVisibility(View.GONE);
        rl_play_menu.setVisibility(View.GONE);
        // Checks the record button of the current orientation only. changePlaybackRecord(false)
        // then resets both buttons and stops the local recording.
        boolean screenPortrait = isScreenPortrait();
        if (screenPortrait) {
            if ("1".equals(iv_replay_record.getTag())) {
                changePlaybackRecord(false);
            }
        } else {
            if ("1".equals(iv_record_land.getTag())) {
                changePlaybackRecord(false);
            }
        }
    }

    /**
     * 回放开始时的显示
     */
    private void setPlayBackStartUI() {
        rl_cover_play.setVisibility(View.GONE);
        iv_cover.setVisibility(View.GONE);
        tv_rate.setVisibility(View.VISIBLE);
    }

    public void clickSetup() {
        if (mCameraInfo == null) return;
    }


    /**
     * 播放历史视频。
     * 有告警信息，要播放告警视频。
     */
    public void playbackHistoryVideo(String alarmTime, int playbackTime) {
        // alarmTime must match DateUtil.DEFAULT_DATETIME_FORMAT. Playback starts playbackTime
        // seconds before it. Example: alarm 10:05:30 with playbackTime 30 gives 10:05:00, which is
        // 10*3600 + 5*60 + 0 = 36300 seconds into the day.
        Date date = DateUtil.parseDate(alarmTime, DateUtil.DEFAULT_DATETIME_FORMAT);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.SECOND, -playbackTime);
        Date playbackDate = c.getTime();
        final int hour = playbackDate.getHours();
        final int minute = playbackDate.getMinutes();
        final int second = playbackDate.getSeconds();

        // The search covers the whole day of the alarm, 00:00:00 to 23:59:59.
        final Calendar startTime = Calendar.getInstance();
        startTime.setTime(date);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);

        final Calendar endTime = Calendar.getInstance();
        endTime.setTime(date);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);

        final TimeAxisView timeAxisView = (TimeAxisView) findViewById(R.id.timeShaftView);
        final TextView tv_date = (TextView) getView(R.id.tv_date);

        // Shows the alarm's day in the date box so that it matches the searched range.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String fdate = dateFormat.format(date);
        tv_date.setText(fdate);

        mProgressDialog.show();
        new SearchRecordFileFromDeviceTask(startTime, endTime, timeAxisView, mCameraInfo) {
            @Override
            protected void onPostExecute(List<EZDeviceRecordFile> files) {
                mProgressDialog.dismiss();
                if (files == null || files.size() == 0) {
                    ToastUtils.show("当前没有设备存储录像");
                    timeAxisView.setRecordFilesDevice(null, null, null);
                    timeAxisView.setCameraInfo(null);
                    timeAxisView.invalidate();
                }
                timeAxisView.setRecordFilesDevice(files, startTime, endTime);
                timeAxisView.setCameraInfo(mCameraInfo);
                timeAxisView.setPlayVideoType(0);// 预览
                // The axis position is seconds since midnight, in the range 0 to 86399.
                timeAxisView.setCurrentTime(hour * 3600 + minute * 60 + second);
                timeAxisView.invalidate();
                // Triggers the pause/play button as a tap would, so playback starts once the files
                // are on the axis.
                iv_replay_pause.performClick();
            }
        }.execute();
    }

    /**
     * Reloads the device recordings for the whole day of recordDate.
     */
    public void onTimeShaftDateChange(Calendar recordDate) {
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();

        startTime.setTime(recordDate.getTime());
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);

        endTime.setTime(recordDate.getTime());
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);

        TimeAxisView view = (TimeAxisView) findViewById(R.id.timeShaftView);
        mProgressDialog.show();
        new SearchRecordFileFromDeviceTask(startTime, endTime, view, mCameraInfo).execute();
    }


    /**
     * The picked date is written back into the caller's calendar. A separate Calendar is passed on
     * for the reload.
     */
    public void onPopupDatePicker(final Calendar calendar) {
        final TimePickerView datePick = new TimePickerView(getContext(), TimePickerView.Type.YEAR_MONTH_DAY, null);
        datePick.setTime(calendar.getTime());
        datePick.getTopbar().setVisibility(View.GONE);
        datePick.getTimepickerview().setVisibility(View.VISIBLE);
        datePick.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                calendar.setTime(date);
                TextView tv_date = (TextView) getView(R.id.tv_date);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String fdate = dateFormat.format(date);
                tv_date.setText(fdate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                onTimeShaftDateChange(calendar);
            }

        });
        datePick.show();
    }

    /**
     * Switches between live preview and playback. Which way it goes depends on whether ll_live is
     * currently hidden.
     */
    public void clickPlayback(final Calendar recordDate) {
        if (mCameraInfo == null) return;
        isPlayedAd = true;
        // The ad player is released before the network check, so it is released even when the
        // switch is refused.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        boolean isNetworkAvailable = ConnectionDetector.isNetworkAvailable(getContext());
        if (!isNetworkAvailable) {
            ToastUtils.show(R.string.network_off);
            return;
        }

        LinearLayout ll_replay;
        LinearLayout ll_live;

        final RelativeLayout rl_cover_play;
        final RelativeLayout rl_play_menu;
        final ImageView iv_cover;
        final ImageView iv_play;
        final View iv_stop;
        final View iv_move;
        final View tv_rate = getView(R.id.tv_rate);
        final TextView tv_record = (TextView) getView(R.id.tv_record);

        ImageView iv_live_record = (ImageView) getView(R.id.iv_live_record);
        iv_live_record.setImageResource(R.drawable.button_xml_video_unselected);
        iv_live_record.setTag("0");

        ImageView iv_replay_record = (ImageView) getView(R.id.iv_replay_record);
        iv_replay_record.setImageResource(R.drawable.button_xml_video_unselected);
        iv_replay_record.setTag("0");

        // The flow-rate label is hidden only when a timer existed to cancel.
        if (updateRealPlayFlowTimer != null) {
            updateRealPlayFlowTimer.cancel();
            tv_rate.setVisibility(View.GONE);
        }
        updateRecordUI(false, tv_record); // 关闭录像UI

        final EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        final SurfaceView surfaceView = (SurfaceView) getView(R.id.surfaceView);
        final ImageView iv_replay = (ImageView) getView(R.id.iv_replay);
        // For devices that encrypt their stream, the stored verify code is set only when one is
        // saved for that serial.
        if (mCameraInfo.getEzDeviceInfo() != null && mCameraInfo.getEzDeviceInfo().getIsEncrypt() == 1) { // 加密传输的视频
            String serial = mCameraInfo.getEzDeviceInfo().getDeviceSerial();
            String verifyCode = DataManager.getInstance().getDeviceSerialVerifyCode(serial);
            if (!TextUtils.isEmpty(verifyCode)) {
                ezPlayer.setPlayVerifyCode(verifyCode);
            }
        }

        ezPlayer.setHandler(mHandler);
        final SurfaceHolder surfaceHold = surfaceView.getHolder();
        ezPlayer.setSurfaceHold(surfaceHold);
        surfaceHold.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Losing the surface closes everything, whatever the current mode.
                closeAll();
            }
        });
        final FrameLayout fl_display = (FrameLayout) getView(R.id.fl_display);
        iv_stop = getView(R.id.iv_stop);
        iv_move = getView(R.id.iv_move);
        ll_replay = (LinearLayout) getView(R.id.ll_replay);
        ll_live = (LinearLayout) getView(R.id.ll_live);
        rl_cover_play = (RelativeLayout) getView(R.id.rl_cover_play);
        rl_play_menu = (RelativeLayout) getView(R.id.rl_play_menu);
        iv_cover = (ImageView) getView(R.id.iv_cover);
        iv_play = (ImageView) getView(R.id.iv_play);

        rl_play_menu.setVisibility(View.GONE);
        // Any local recording is stopped before the mode changes, in either direction.
        ezPlayer.stopLocalRecord();
        iv_live_record.setTag(0);
        iv_replay_record.setTag(0);
        iv_record_land.setTag(0);
        if (ll_live.getVisibility() == View.GONE) { // 回看→实时预览
            iv_replay.setImageResource(R.drawable.playback2);
            ll_live.setVisibility(View.VISIBLE);
            ll_replay.setVisibility(View.GONE);

            rl_cover_play.setVisibility(View.VISIBLE);
            iv_cover.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.VISIBLE);

            iv_stop.setVisibility(View.VISIBLE);
            iv_move.setVisibility(View.VISIBLE);
            fl_display.setTag("2");

            mCameraInfo.setMode(CameraInfo.CameraMode.LIVE);
            ezPlayer.stopPlayback();
            ImageView iv_replay_pause = (ImageView) getView(R.id.iv_replay_pause);
            iv_replay_pause.setImageResource(R.drawable.button_xml_replay_play_unselected);
            iv_replay_pause.setTag("1");
            rl_play_menu.setVisibility(View.GONE);
            mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKSTOP);
            timeShaftView.stop();
        } else { // 实时预览→回看
            // Cloud-platform control and the talk UI belong to live mode, so they are closed
            // before leaving it.
            if (mCameraInfo.isMoving()) {
                closeCloudOperator(); // 如果有在云台控制，关闭云台控制
            }
            if (mOpenLiveTalkUI) {
                clickCloseTalk();  // 关闭语音对话UI
            }
            getView(R.id.rl_storage_ad).setVisibility(View.VISIBLE);
            iv_replay.setImageResource(R.drawable.playback);
            ll_live.setVisibility(View.GONE);
            ll_replay.setVisibility(View.VISIBLE);

            rl_cover_play.setVisibility(View.VISIBLE);
            iv_cover.setVisibility(View.VISIBLE);
            iv_stop.setVisibility(View.GONE);
            iv_play.setVisibility(View.GONE);
            iv_move.setVisibility(View.GONE);
            mCameraInfo.setMode(CameraInfo.CameraMode.PLAYBACK);
            ezPlayer.stopRealPlay();
            mCameraInfo.setStatus(CameraInfo.CameraStatus.LIVESTOP);

            // -1000000 marks "no alarm extra". Any other value, including 0 or a negative one,
            // plays the alarm video instead of the chosen day.
            int playback_time = this.getIntent().getIntExtra("ALARM_VIDEO_PLAYBACK_TIME", -1000000);
            if (playback_time != -1000000) {
                String alarmTime = this.getIntent().getStringExtra("ALARM_TIME");
                playbackHistoryVideo(alarmTime, playback_time);
            } else {
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();

                startTime.setTime(recordDate.getTime());
                startTime.set(Calendar.HOUR_OF_DAY, 0);
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.SECOND, 0);

                endTime.setTime(recordDate.getTime());
                endTime.set(Calendar.HOUR_OF_DAY, 23);
                endTime.set(Calendar.MINUTE, 59);
                endTime.set(Calendar.SECOND, 59);

                TimeAxisView view = (TimeAxisView) getView(R.id.timeShaftView);
                mProgressDialog.show();
                new SearchRecordFileFromDeviceTask(startTime, endTime, view, mCameraInfo).execute();
            }
        }
    }

    private void stopPlayAndDownloadYSAd() {
        try {
            // Only a playing ad is paused. mIsPauseYsAd then marks that it was paused here.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mIsPauseYsAd = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_video_ad.setVisibility(View.GONE);//  播放萤石云广告结束。

        try {
            for (final Call call : setCall) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
