package com.fenbelor.mylibrary.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.fenbelor.mylibrary.YSModule;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.image.ImageUtils;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.module.bean.openys7.GetCloudStorageStatusResponseBean;
import com.fenbelor.mylibrary.ui.net.HttpUtils;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.TimeAxisView;
import com.fenbelor.ymlibrary.R;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Live view and playback screen for one camera. It handles push-to-talk or click-to-talk, local
 * recording, and switching the playback timeline between device and cloud storage.
 */
public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener, SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext {

    private String deviceSerial;
    private CameraInfo mCameraInfo;
    private EZPlayer mEZPlayer;
    private Handler mHandler = new MyHandler();
    /**
     * Wall-clock time in ms when the current push-to-talk press began.
     */
    public long talkOffsetTime;

    //监听存储位置切换
    private RadioGroup.OnCheckedChangeListener radioGroupListener;

    private String recordFile;
    private boolean mOpenLiveTalkUI, isSpeak;
    /**
     * selectCloudStoragePosition is 0 for device storage and 1 for cloud storage. talkSecond and
     * landtalkSecond count elapsed talk seconds for the two orientations.
     */
    private long talkSecond = 0, landtalkSecond = 0, selectCloudStoragePosition = 0;

    private Calendar calendar;
    String accId = "";

    FrameLayout fl_land_display;
    ImageView iv_live_record;
    ImageView iv_live_talk;
    ImageView iv_record_land;
    ImageView iv_replay_record;
    ImageView iv_talk_land;
    RadioButton rb_center_storage;
    RadioButton rb_front_storage;
    RadioGroup rg_storage_position;
    RelativeLayout rl_land_cloud;
    RelativeLayout rl_land_talk;
    RelativeLayout rl_play_menu;
    RelativeLayout rl_talk;
    TextView tv_land_talk_time;
    TextView tv_talk_time;

    private void startScanWithPermission() {
        // Shows a dialog that cannot be cancelled, saying the microphone may be in use by another
        // app. The button only dismisses it.
        new AlertDialog.Builder(this).setTitle("麦克风权限获取失败").setMessage("您的麦克风可能被其它应用占用，请检查后再使用。").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }


    /**
     * 点击云存储位置
     */
    @SuppressLint("SetTextI18n")
    private void clickStoragePositionSelect(RadioGroup group, int checkedId) {
        if (checkedId == rb_front_storage.getId()) {

            selectCloudStoragePosition = 0;
            initCloudStorageLabel();
        } else {

            // Cloud status is looked up per camera number, so without camera info there is nothing
            // to query.
            EZCameraInfo cameraInfo = mCameraInfo.getEzCameraInfo();
            if (null == cameraInfo) {// 如果没有则提示禁用

                ToastUtils.show(R.string.request_data_empty);
                return;
            }

            // The progress dialog is dismissed in both callbacks.
            mProgressDialog.show();
            HttpUtils.getCloudStorageStatus(YSModule.getEzOpenSdkInstance().getEZAccessToken().getAccessToken(), deviceSerial, cameraInfo.getCameraNo(), new Callback<GetCloudStorageStatusResponseBean>() {

                @Override
                public void onResponse(Call<GetCloudStorageStatusResponseBean> call, Response<GetCloudStorageStatusResponseBean> response) {

                    GetCloudStorageStatusResponseBean info = response.body();
                    // A null body or a code other than "200" skips the reload, but the progress
                    // dialog below is still dismissed.
                    if (info != null && info.getCode().equals("200")) {

                        int type = info.getData().getStatus();
                        // Only status 1 selects cloud storage. The values -2, -1, 0 and 2 fall
                        // back to device storage (0). Any other value leaves
                        // selectCloudStoragePosition as it was.
                        switch (type) {
                            case -2:
                            case -1:
                            case 0:

                                selectCloudStoragePosition = 0;
                                break;
                            case 1:

                                selectCloudStoragePosition = 1;
                                break;
                            case 2:

                                selectCloudStoragePosition = 0;
                                break;
                        }
                        initCloudStorageLabel();
                        // The second switch only picks the message. Status 1 shows nothing because
                        // cloud playback is available.
                        switch (type) {
                            case -2:

                                ToastUtils.show(R.string.device_not_support_cloud);
                                break;
                            case -1:

                                ToastUtils.show(R.string.device_not_open_cloud);
                                break;
                            case 0:

                                ToastUtils.show(R.string.device_not_start_cloud);
                                break;
                            case 1:
                                break;
                            case 2:

                                ToastUtils.show(R.string.device_cloud_overtime);
                                break;
                        }
                    }

                    mProgressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<GetCloudStorageStatusResponseBean> call, Throwable t) {

                    // A failed request reloads the timeline with the position selected before the
                    // request.
                    initCloudStorageLabel();
                    mProgressDialog.dismiss();
                    ToastUtils.show(R.string.network_off);
                }
            });
        }

    }

    /**
     * 初始化回放标签
     */
    private void initCloudStorageLabel() {

        // Build a window that covers the whole day of calendar. For example, 14:30:12 gives
        // 00:00:00 to 23:59:59 of the same day. MILLISECOND is not reset, so both ends keep the
        // millisecond value from calendar.
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        calStart.setTime(calendar.getTime());
        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);

        calEnd.setTime(calendar.getTime());
        calEnd.set(Calendar.HOUR_OF_DAY, 23);
        calEnd.set(Calendar.MINUTE, 59);
        calEnd.set(Calendar.SECOND, 59);

        TimeAxisView timeShaftView = (TimeAxisView) getView(R.id.timeShaftView);
        timeShaftView.stop();
        // Detach the listener while the radio buttons are set from code, so these setChecked calls
        // do not fire radioGroupListener and start another storage switch. It is attached again at
        // the end of this method.
        rg_storage_position.setOnCheckedChangeListener(null);
        // Only positions 0 (device) and 1 (cloud) start a search. Any other value leaves the
        // timeline stopped, with no search.
        if (selectCloudStoragePosition == 0) {

            rb_center_storage.setChecked(false);
            rb_front_storage.setChecked(true);
            timeShaftView.setPlayVideoType(0);
            mProgressDialog.show();
            new SearchRecordFileFromDeviceTask(calStart, calEnd, timeShaftView, mCameraInfo).execute();
        } else if (selectCloudStoragePosition == 1) {

            rb_center_storage.setChecked(true);
            rb_front_storage.setChecked(false);
            timeShaftView.setPlayVideoType(1);
            mProgressDialog.show();
            new SearchRecordFileFromCloudTask(calStart, calEnd, timeShaftView, mCameraInfo).execute();
        }
        rg_storage_position.setOnCheckedChangeListener(radioGroupListener);

    }

    /**
     * Maps talkback capability to 0 (none), 1 (half duplex) or 2 (full duplex). A missing device
     * info or any other capability value gives 0.
     */
    private int getTalkType() {

        int talkType = 0;
        EZDeviceInfo deviceInfo = mCameraInfo.getEzDeviceInfo();
        if (deviceInfo != null) {

            if (deviceInfo.isSupportTalk() != EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
                if (deviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex) {

                    talkType = 1;
                } else if (deviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex) {

                    talkType = 2;
                }
            }
        }
        return talkType;
    }

    public void clickLiveTalk() {

        // Talk is allowed only during live playback.
        if (mCameraInfo != null && mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {

            int talkType = getTalkType();
            if (talkType == 0) {

                ToastUtils.show(R.string.not_support_speak);
                return;
            }
            // Flip the panel state. Opening shows the talk panel; closing stops talk and restores
            // sound.
            if (mOpenLiveTalkUI) {
                mOpenLiveTalkUI = false;
            } else {
                mOpenLiveTalkUI = true;
            }
            if (mOpenLiveTalkUI) {

                openLiveTalkUI(talkType);
            } else {

                closeTalk();
            }
        }
    }

    /**
     * 关闭对讲UI
     */
    private void closeTalk() {
        if (isScreenPortrait()) {

            clickCloseTalk();
        } else {

            clickLandCloseTalk();
        }
    }

    /**
     * 关闭对讲UI不开启声音
     */
    private void closeTalkNotOpenSound() {
        if (isScreenPortrait()) {

            rl_talk.setVisibility(View.GONE);
            iv_live_talk.setImageResource(R.drawable.button_xml_speak_unselected);
            iv_live_talk.setTag("0");
            mOpenLiveTalkUI = false;
            closeTalkTime();
            isSpeak = false;
        } else {

            rl_land_talk.setVisibility(View.GONE);
            fl_land_display.setVisibility(View.GONE);
            iv_talk_land.setImageResource(R.drawable.button_xml_land_speak_unselected);
            mOpenLiveTalkUI = false;
            isSpeak = false;
            iv_talk_land.setTag("0");
            closeLandTalkTime();
            rl_play_menu.setVisibility(View.VISIBLE);
        }
        if (mEZPlayer != null) {

            mEZPlayer.stopVoiceTalk();
        }

    }

    /**
     * 显示对讲UI
     */
    private void openLiveTalkUI(int talkType) {
        // This picks the layout from the requested orientation. closeTalk picks from
        // isScreenPortrait, so both must agree for the right panel to close.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mOpenLiveTalkUI) {
                iv_live_talk.setTag("1");
                iv_live_talk.setImageResource(R.drawable.speak_sel);
            }
            closeCloudOperator();
            rl_talk.setVisibility(View.VISIBLE);
            ImageView iv_speak_icon = (ImageView) getView(R.id.iv_speak_icon);
            if (talkType == 1) {

                if (isSpeak) {
                    tv_talk_time.setVisibility(View.VISIBLE);
                    iv_speak_icon.setImageResource(R.drawable.speaking);
                } else {
                    tv_talk_time.setVisibility(View.GONE);
                    iv_speak_icon.setImageResource(R.drawable.press_speak);
                }
                ToastUtils.show("开始对讲");
                iv_speak_icon.setOnClickListener(null);
                iv_speak_icon.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                talkOffsetTime = System.currentTimeMillis();
                                initTalkTime();
                                isSpeak = true;
                                mEZPlayer.setVoiceTalkStatus(true);
                                iv_speak_icon.setImageResource(R.drawable.speaking);
                                break;
                            case MotionEvent.ACTION_UP:

                                mEZPlayer.setVoiceTalkStatus(false);
                                closeTalkTime();
                                isSpeak = false;
                                iv_speak_icon.setImageResource(R.drawable.press_speak);
                                // A press held longer than 1000 ms consumes the ACTION_UP. A
                                // shorter press returns false and the event passes on to the view.
                                return (System.currentTimeMillis() - talkOffsetTime) > 1000;
                        }
                        return false;
                    }
                });

                // In half duplex, voice talk starts once when the panel opens, with the speaker
                // muted first. Each press then only switches direction through setVoiceTalkStatus.
                mEZPlayer.closeSound();
                mEZPlayer.startVoiceTalk();
            } else {

                if (isSpeak) {

                    tv_talk_time.setVisibility(View.VISIBLE);
                    iv_speak_icon.setImageResource(R.drawable.speaking);
                } else {

                    tv_talk_time.setVisibility(View.GONE);
                    iv_speak_icon.setImageResource(R.drawable.click_to_speak);
                }
                iv_speak_icon.setOnTouchListener(null);
                iv_speak_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // In full duplex, each click starts or stops the whole voice talk. Sound
                        // is restored on stop only if the camera had it switched on.
                        if (!isSpeak) {

                            initTalkTime();
                            mEZPlayer.closeSound();
                            mEZPlayer.startVoiceTalk();
                            ((ImageView) v).setImageResource(R.drawable.speaking);
                            isSpeak = true;
                        } else {

                            closeTalkTime();
                            isSpeak = false;
                            mEZPlayer.stopVoiceTalk();
                            if (mCameraInfo.getOpenSound()) {
                                mEZPlayer.openSound();
                            }
                            ((ImageView) v).setImageResource(R.drawable.click_to_speak);
                        }
                    }
                });
            }

        } else {
            if (mOpenLiveTalkUI) {
                iv_talk_land.setTag("1");
                iv_talk_land.setImageResource(R.drawable.speak_sel);
            }
            closeLandCloudOperator();
            rl_play_menu.setVisibility(View.GONE);
            fl_land_display.setVisibility(View.VISIBLE);
            rl_land_talk.setVisibility(View.VISIBLE);
            rl_land_cloud.setVisibility(View.GONE);

            // 拦截遮罩层点击
            fl_land_display.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            ImageView iv_land_speak_icon = (ImageView) getView(R.id.iv_land_speak_icon);
            if (talkType == 1) {

                if (isSpeak) {
                    tv_land_talk_time.setVisibility(View.VISIBLE);
                    iv_land_speak_icon.setImageResource(R.drawable.speaking);
                } else {
                    tv_land_talk_time.setVisibility(View.GONE);
                    iv_land_speak_icon.setImageResource(R.drawable.press_speak);
                }
                ToastUtils.show("开始对讲");
                iv_land_speak_icon.setOnClickListener(null);
                iv_land_speak_icon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                talkOffsetTime = System.currentTimeMillis();
                                initLandTalkTime();
                                isSpeak = true;
                                mEZPlayer.setVoiceTalkStatus(true);
                                iv_land_speak_icon.setImageResource(R.drawable.speaking);
                                break;
                            case MotionEvent.ACTION_UP:
                                mEZPlayer.setVoiceTalkStatus(false);
                                closeLandTalkTime();
                                isSpeak = false;
                                iv_land_speak_icon.setImageResource(R.drawable.press_speak);
                                return (System.currentTimeMillis() - talkOffsetTime) > 1000;
                        }
                        return false;
                    }
                });

                mEZPlayer.closeSound();
                mEZPlayer.startVoiceTalk();
            } else {

                if (isSpeak) {

                    tv_land_talk_time.setVisibility(View.VISIBLE);
                    iv_land_speak_icon.setImageResource(R.drawable.speaking);
                } else {

                    tv_land_talk_time.setVisibility(View.GONE);
                    iv_land_speak_icon.setImageResource(R.drawable.click_to_speak);
                }
                iv_land_speak_icon.setOnTouchListener(null);
                iv_land_speak_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!isSpeak) {

                            initLandTalkTime();
                            mEZPlayer.closeSound();
                            mEZPlayer.startVoiceTalk();
                            ((ImageView) v).setImageResource(R.drawable.speaking);
                            isSpeak = true;
                        } else {

                            closeLandTalkTime();
                            isSpeak = false;
                            mEZPlayer.stopVoiceTalk();
                            if (mCameraInfo.getOpenSound()) {
                                mEZPlayer.openSound();
                            }
                            ((ImageView) v).setImageResource(R.drawable.click_to_speak);
                        }
                    }
                });
            }
        }

    }

    /**
     * 关闭对讲
     */
    private void clickCloseTalk() {

        rl_talk.setVisibility(View.GONE);
        iv_live_talk.setImageResource(R.drawable.button_xml_speak_unselected);
        iv_live_talk.setTag("0");
        mOpenLiveTalkUI = false;
        closeTalkTime();
        isSpeak = false;
        if (mEZPlayer != null) {

            mEZPlayer.stopVoiceTalk();
        }
        // Sound is reopened only when the camera had it on before talk started.
        if (mCameraInfo.getOpenSound()) {

            mEZPlayer.openSound();
        }
    }

    /**
     * 关闭横屏对讲
     */
    private void clickLandCloseTalk() {

        rl_land_talk.setVisibility(View.GONE);
        fl_land_display.setVisibility(View.GONE);
        iv_talk_land.setImageResource(R.drawable.button_xml_land_speak_unselected);
        mOpenLiveTalkUI = false;
        isSpeak = false;
        iv_talk_land.setTag("0");
        if (mEZPlayer != null) {

            mEZPlayer.stopVoiceTalk();
        }
        if (null != mCameraInfo) {

            if (mCameraInfo.getOpenSound()) {

                mEZPlayer.openSound();
            }
        }

        closeLandTalkTime();
        rl_play_menu.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化对讲时间
     */
    private void initTalkTime() {

        tv_talk_time.setVisibility(View.VISIBLE);
        tv_talk_time.setText(R.string.init_time);
        talkSecond = 0;
        // Remove any pending tick first so repeated presses never run two timers. Message 0x1123
        // drives the portrait talk time, and the first tick comes 1 s later.
        mHandler.removeMessages(0x1123);
        mHandler.sendEmptyMessageDelayed(0x1123, 1000);
    }

    /**
     * 关闭对讲时间
     */
    private void closeTalkTime() {

        tv_talk_time.setVisibility(View.GONE);
        tv_talk_time.setText(R.string.init_time);
        talkSecond = 0;
        // Removing 0x1123 stops the portrait talk time from counting further.
        mHandler.removeMessages(0x1123);
    }

    /**
     * 初始化横屏对讲时间
     */
    private void initLandTalkTime() {

        tv_land_talk_time.setVisibility(View.VISIBLE);
        tv_land_talk_time.setText(R.string.init_time);
        landtalkSecond = 0;
        // Same as initTalkTime for the landscape timer, using message 0x1124.
        mHandler.removeMessages(0x1124);
        mHandler.sendEmptyMessageDelayed(0x1124, 1000);
    }

    /**
     * 关闭横屏对讲时间
     */
    private void closeLandTalkTime() {

        tv_land_talk_time.setVisibility(View.GONE);
        tv_land_talk_time.setText(R.string.init_time);
        landtalkSecond = 0;
        mHandler.removeMessages(0x1124);
    }

    /***************************************录制相关******************************************/

    public void clickLiveRecord() {

        if (mCameraInfo == null) {

            return;
        }
        ImageView iv_thumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        TextView tv_record = (TextView) findViewById(R.id.tv_record);
        EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        if (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING ||
                mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKING) {

            //直播录制
            if ("1".equals(iv_live_record.getTag())) {

                iv_live_record.setImageResource(R.drawable.button_xml_video_unselected);
                iv_live_record.setTag("0");
            } else {

                iv_live_record.setTag("1");
                iv_live_record.setImageResource(R.drawable.video_sel);
            }
            //回放录制
            if ("1".equals(iv_replay_record.getTag())) {

                iv_replay_record.setImageResource(R.drawable.button_xml_video_unselected);
                iv_replay_record.setTag("0");
            } else {

                iv_replay_record.setTag("1");
                iv_replay_record.setImageResource(R.drawable.video_sel);
            }

            // Set only when the landscape tag moves to "1", meaning this click starts recording.
            boolean isRecord = false;
            //横屏录制
            if ("1".equals(iv_record_land.getTag())) {

                iv_record_land.setImageResource(R.drawable.button_xml_land_video_unselected);
                iv_record_land.setTag("0");
            } else {

                iv_record_land.setTag("1");
                iv_record_land.setImageResource(R.drawable.video_sel);
                isRecord = true;
            }

            if (isRecord) {

                // The path is external storage, then videoDir, then accId, then the start time in
                // milliseconds plus ".mp4". It is kept in recordFile because the stop branch needs
                // the same path to load the thumbnail.
                recordFile = FileUtils.getExternalPath() + Constants.videoDir + accId + "/" + System.currentTimeMillis() + ".mp4";

                ToastUtils.show("开始录制");
                updateRecordUI(true, tv_record);
                ezPlayer.startLocalRecordWithFile(recordFile);
            } else {

                ToastUtils.show("录制结束");
                updateRecordUI(false, tv_record);
                ezPlayer.stopLocalRecord();
                iv_thumbnail.setVisibility(View.VISIBLE);
                //设置缩略图
                ImageUtils.get().loadVideo(getContext(), recordFile, iv_thumbnail);
                // Hide the thumbnail after 3000 ms, but only if the activity still exists when the
                // runnable runs.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!ViewUtils.isDestroyed(VideoPlayActivity.this)) {

                            iv_thumbnail.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            }
        }
    }


}
