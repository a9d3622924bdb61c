package com.fenbelor.mylibrary.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.fenbelor.mylibrary.YSModule;
import com.fenbelor.mylibrary.ui.banner.Banner;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.module.bean.LoginResponseBean;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.NetUtils;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.StringUtil;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.CustomDialog;
import com.fenbelor.mylibrary.ui.view.ScreenDirectionView;
import com.fenbelor.mylibrary.ui.view.TimeAxisView;
import com.fenbelor.mylibrary.ui.view.VideoSurfaceView;
import com.fenbelor.ymlibrary.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener, SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext {

    Button btn_change_playback_rate;
    ScreenDirectionView ct_fullScreenDirectionView;
    FrameLayout fl_display;
    FrameLayout fl_land_display;
    View grayLine;
    ImageView img_unread;
    ImageView iv_cover;
    ImageView iv_date_left;
    ImageView iv_date_right;
    ImageView iv_delete_cloud;
    ImageView iv_delete_talk;
    ImageView iv_live_record;
    ImageView iv_live_screenshot;
    ImageView iv_live_talk;
    ImageView iv_move;
    ImageView iv_move_land;
    ImageView iv_offiline;
    ImageView iv_play;
    ImageView iv_record_land;
    ImageView iv_replay;
    ImageView iv_replay_pause;
    ImageView iv_replay_record;
    ImageView iv_replay_screenshot;
    ImageView iv_scale;
    ImageView iv_screenshot_land;
    ImageView iv_setup;
    ImageView iv_stop;
    ImageView iv_talk_land;
    ImageView iv_volume;
    LinearLayout ll_live;
    View ll_main;
    LinearLayout ll_quality;
    LinearLayout ll_replay;
    Button mBtnActVideoCountDown;
    Button mBtnActVideoJump;
    ProgressBar pb_video_ad;
    RadioButton rb_center_storage;
    RadioButton rb_front_storage;
    RadioGroup rg_storage_position;
    RelativeLayout rl_cloud;
    RelativeLayout rl_cover_play;
    RelativeLayout rl_land_cloud;
    RelativeLayout rl_land_talk;
    RelativeLayout rl_play_menu;
    RelativeLayout rl_talk;
    RelativeLayout rl_title;
    RelativeLayout rl_video_ad;
    View rootView;
    SteerView st_cloud_icon;
    Banner storage_ad_banner;
    VideoSurfaceView surfaceView;
    TimeAxisView timeShaftView;
    TextView tvToolBarTitle;
    TextView tv_date;
    TextView tv_device_name;
    TextView tv_fullScreenExitPTZ;
    TextView tv_land_delete_talk;
    TextView tv_land_talk_time;
    TextView tv_quality;
    TextView tv_quality_changing;
    TextView tv_quality_chaoqing;
    TextView tv_quality_gaoqing;
    TextView tv_quality_junheng;
    TextView tv_quality_liuchang;
    TextView tv_rate;
    TextView tv_talk_time;

    private boolean mIsPauseYsAd = true;//是否进入视频广告页面
    private boolean mIsTestDevice;//是否是待测试的设备
    private boolean mIsScanOtherDevice;
    private CustomDialog mPromptDialog;
    private String userId;

    private SparseArray<View> views = new SparseArray<>();

    /**
     * Caches each view lookup by id so repeated calls skip findViewById. A null result is stored
     * too, but get() returns null for it, so that id is looked up again next time. The cast is
     * unchecked: asking for the wrong view type fails with ClassCastException where the caller
     * assigns the result.
     */
    public <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    // Preview and playback flags read from the Intent extras
    private int mPreview, mPlayback;
    private boolean isFirstEnter = true;
    private String deviceSerial; // device serial number
    private CameraInfo mCameraInfo;
    private EZPlayer mEZPlayer; // player object
    private EZCameraInfo mEZCameraInfo; // camera information object
    private boolean isSupportPTZ = false;
    private MediaPlayer mediaPlayer;
    private CameraInfo.CameraMode mSaveCameraMode = null;
    private Timer mAdVideoTimer;


    String accId = "";
    String devId = "";
    String platid = "";
    String channel_name = "";
    String userdata = "";
    String soundmethod = "1,1,0,1,1,5";
    String[] sounds;

    int cameraNo = 0;
    private LoginResponseBean userData = null;
    private String storagePermission = "2";//存储位置的权限
    private List<String> rights = new ArrayList<>();//用户的权限
    private void init() {
        accId = getIntent().getStringExtra("accid");
        devId = getIntent().getStringExtra("devId");
        platid = getIntent().getStringExtra("platid");
        channel_name = getIntent().getStringExtra("channel_name");
        storagePermission = getIntent().getStringExtra("storagePermission");
        // cameraNo is parsed only when the extra is non-empty; otherwise it stays 0 and camera 0
        // is selected below.
        if (StringUtil.notEmpty(getIntent().getStringExtra("cameraNo"))) {
            cameraNo = Integer.parseInt(getIntent().getStringExtra("cameraNo"));
        }
        userdata = getIntent().getStringExtra("userData");
        soundmethod = getIntent().getStringExtra("soundmethod");
        // A missing, empty or short sound string falls back to the default. The default
        // "1,1,0,1,1,5" is 11 characters with six comma-separated fields. A value like "1,1,0,1,1"
        // (9 characters) is replaced, so split() below always gets a string of at least 10
        // characters.
        if (StringUtil.empty(soundmethod) || soundmethod.length() < 10) {
            soundmethod = "1,1,0,1,1,5";
        }
        sounds = soundmethod.split(",");

        if (StringUtil.notEmpty(userdata)) {
            userData = JSONObject.parseObject(userdata, LoginResponseBean.class);

            if (userData != null) {
                // rights stays an empty list unless a right string is present. Arrays.asList
                // returns a fixed-size list, so add and remove on it throw.
                if (userData.right != null) {
                    rights = Arrays.asList(userData.right.split(","));
                }
            }
        }

        // Integer.parseInt(null) also throws NumberFormatException, so a missing extra falls back
        // to 1 just like a non-numeric one.
        try {
            mPreview = Integer.parseInt(getIntent().getStringExtra("preview"));
        } catch (NumberFormatException e) {
            mPreview = 1;
        }
        try {
            mPlayback = Integer.parseInt(getIntent().getStringExtra("playback"));
        } catch (NumberFormatException e) {
            mPlayback = 1;
        }

        img_unread = (ImageView) findViewById(R.id.img_unread);
        img_unread.setOnClickListener(this);
        findViewById(R.id.tv_toolbar_back).setOnClickListener(this);
        tvToolBarTitle = (TextView) findViewById(R.id.tvToolBarTitle);
        tvToolBarTitle.setText("视频应用");

        rootView = findViewById(R.id.rootView);
        ll_main = findViewById(R.id.ll_main);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_offiline = (ImageView) findViewById(R.id.iv_offiline);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        surfaceView = (VideoSurfaceView) findViewById(R.id.surfaceView);
        iv_replay = (ImageView) findViewById(R.id.iv_replay);
        iv_setup = (ImageView) findViewById(R.id.iv_setup);
        grayLine = findViewById(R.id.line_bottom_gray);
        rl_play_menu = (RelativeLayout) findViewById(R.id.rl_play_menu);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        ll_quality = (LinearLayout) findViewById(R.id.ll_quality);
        tv_quality_chaoqing = (TextView) findViewById(R.id.tv_quality_chaoqing);
        tv_quality_gaoqing = (TextView) findViewById(R.id.tv_quality_gaoqing);
        tv_quality_junheng = (TextView) findViewById(R.id.tv_quality_junheng);
        tv_quality_liuchang = (TextView) findViewById(R.id.tv_quality_liuchang);
        tv_quality = (TextView) findViewById(R.id.tv_quality);
        btn_change_playback_rate = (Button) findViewById(R.id.btn_change_playback_rate);
        btn_change_playback_rate.setOnClickListener(this);
        iv_stop = (ImageView) findViewById(R.id.iv_stop);
        iv_volume = (ImageView) findViewById(R.id.iv_volume);
        iv_screenshot_land = (ImageView) findViewById(R.id.iv_screenshot_land);
        iv_record_land = (ImageView) findViewById(R.id.iv_record_land);
        iv_talk_land = (ImageView) findViewById(R.id.iv_talk_land);
        iv_move_land = (ImageView) findViewById(R.id.iv_move_land);
        iv_move = (ImageView) findViewById(R.id.iv_move);
        iv_scale = (ImageView) findViewById(R.id.iv_scale);
        ll_live = (LinearLayout) findViewById(R.id.ll_live);
        iv_live_screenshot = (ImageView) findViewById(R.id.iv_live_screenshot);
        iv_live_record = (ImageView) findViewById(R.id.iv_live_record);
        iv_live_talk = (ImageView) findViewById(R.id.iv_live_talk);
        iv_delete_talk = (ImageView) findViewById(R.id.iv_delete_talk);
        ll_replay = (LinearLayout) findViewById(R.id.ll_replay);
        iv_replay_screenshot = (ImageView) findViewById(R.id.iv_replay_screenshot);
        iv_replay_pause = (ImageView) findViewById(R.id.iv_replay_pause);
        iv_replay_record = (ImageView) findViewById(R.id.iv_replay_record);
        timeShaftView = (TimeAxisView) findViewById(R.id.timeShaftView);
        iv_date_left = (ImageView) findViewById(R.id.iv_date_left);
        iv_date_right = (ImageView) findViewById(R.id.iv_date_right);
        tv_date = (TextView) findViewById(R.id.tv_date);
        fl_display = (FrameLayout) findViewById(R.id.fl_display);
        rl_cover_play = (RelativeLayout) findViewById(R.id.rl_cover_play);
        tv_quality_changing = (TextView) findViewById(R.id.tv_quality_changing);
        rl_talk = (RelativeLayout) findViewById(R.id.rl_talk);
        tv_talk_time = (TextView) findViewById(R.id.tv_talk_time);
        fl_land_display = (FrameLayout) findViewById(R.id.fl_land_display);
        rl_land_talk = (RelativeLayout) findViewById(R.id.rl_land_talk);
        tv_land_talk_time = (TextView) findViewById(R.id.tv_land_talk_time);
        tv_land_delete_talk = (TextView) findViewById(R.id.tv_land_delete_talk);
        st_cloud_icon = (SteerView) findViewById(R.id.st_cloud_icon);
        rl_cloud = (RelativeLayout) findViewById(R.id.rl_cloud);
        iv_delete_cloud = (ImageView) findViewById(R.id.iv_delete_cloud);
        rl_land_cloud = (RelativeLayout) findViewById(R.id.rl_land_cloud);
        ct_fullScreenDirectionView = (ScreenDirectionView) findViewById(R.id.ct_fullScreenDirectionView);
        tv_fullScreenExitPTZ = (TextView) findViewById(R.id.tv_fullScreenExitPTZ);
        rg_storage_position = (RadioGroup) findViewById(R.id.rg_storage_position);
        rb_front_storage = (RadioButton) findViewById(R.id.rb_front_storage);
        rb_center_storage = (RadioButton) findViewById(R.id.rb_center_storage);
        storage_ad_banner = (Banner) findViewById(R.id.storage_ad_banner);
        pb_video_ad = (ProgressBar) findViewById(R.id.pb_video_ad);
        rl_video_ad = (RelativeLayout) findViewById(R.id.rl_video_ad);
        mBtnActVideoCountDown = (Button) findViewById(R.id.btn_act_video_count_down);
        mBtnActVideoJump = (Button) findViewById(R.id.btn_act_video_jump);
        mBtnActVideoJump.setOnClickListener(this);
        // Query the device in the background and pick the camera with the requested number
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EZDeviceInfo ezDeviceInfo = YSModule.getEzOpenSdkInstance().getDeviceInfo(platid);

                    if (ezDeviceInfo != null) {
                        for (EZCameraInfo cameraInfo1 : ezDeviceInfo.getCameraInfoList()) {
                            if (cameraInfo1.getCameraNo() == cameraNo) {
                                // Sets the default clarity level before the camera info is
                                // wrapped.
                                cameraInfo1.setVideoLevel(1); //清晰度赋默认值
                                mCameraInfo = new CameraInfo();
                                mCameraInfo.setMode(CameraInfo.CameraMode.LIVE);
                                mCameraInfo.setEzDeviceInfo(ezDeviceInfo);
                                mCameraInfo.setEzCameraInfo(cameraInfo1);
                                mCameraInfo.setDevId(devId);
                                mCameraInfo.setDeviceId(devId);
                                mCameraInfo.setCameraName(channel_name);
                                break;
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onCreatedRequest must run first. Through startLoad it sets
                                // mEZPlayer, mEZCameraInfo and mediaPlayer, which onStartPlay
                                // relies on.
                                onCreatedRequest();
                                onStartPlay();
                            }
                        });
                    }else{
                        ToastUtils.show("获取不到数据信息");
                        // The 1500 ms delay lets the toast show before the activity closes.
                        ll_main.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                    ToastUtils.show("获取不到数据信息");
                    ll_main.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_monitor2;
    }

    private void onStartPlay() {
        if (mCameraInfo==null){
//            获取数据失败
            ToastUtils.show("获取不到数据信息");
            iv_cover.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1500);
            return;
        }

        // The offline image is set as the cover before any check, so it stays if the method
        // returns early below.
        iv_cover.setImageResource(R.drawable.offline);
        if (mCameraInfo.getEzDeviceInfo() == null) {
            ToastUtils.show(R.string.request_data_empty);
            return;
        }
        // 恢复上次保存的播放模式
        if (mSaveCameraMode != null) {
            mCameraInfo.setMode(mSaveCameraMode);
        }
        // 当从广告页进来时，继续播放视频
        if (mIsPauseYsAd && (mediaPlayer != null && !mediaPlayer.isPlaying())) {
            mediaPlayer.start();
            mIsPauseYsAd = false;
        }
        // -1000000 means no playback time was supplied. Any other value, including 0 or a negative
        // time, goes straight to replay instead of live.
        if (getIntent().getIntExtra("ALARM_VIDEO_PLAYBACK_TIME", -1000000) != -1000000) {
            // intent中带有回放时间时直接进入回放
            iv_replay.performClick();
        } else {
            // The network prompt and automatic live start happen only on the first call. Later
            // calls, such as the one after showHttpYsInfoResult, skip live start.
            if (isFirstEnter) {
                isFirstEnter = false;
                // Only network state 1 skips the prompt, and only test devices are asked.
                // Cancelling closes everything instead of starting live play.
                if (getIntent().getBooleanExtra("mIsTestDevice", false) && NetUtils.getNetWorkState(getContext()) != 1) { // 待测试设备，非WIFI 网络时弹窗提醒
                    // A new dialog is built only if none exists yet, or if the previous one is not
                    // showing and the activity is not destroyed. This avoids stacking prompts or
                    // showing one on a dead window.
                    if (mPromptDialog == null || (!mPromptDialog.isShowing() && !ViewUtils.isDestroyed(this))) {
                        mPromptDialog = new CustomDialog.Builder(getContext()).setMessage("您正在使用非wifi网络，播放将产生流量费用").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                livePlayStart();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                closeAll();
                            }
                        }).create();
                        mPromptDialog.show();
                    }
                } else {
                    livePlayStart();
                }
            }
        }
    }

    @Override
    protected void initView() {
        // init must run first, because it assigns rootView, which is padded below.
        init();
        // A translucent status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
            rootView.setPadding(0, statusBarHeight, 0, 0);
        } else {
            rootView.setPadding(0, 0, 0, 0);
        }
    }

    private void onCreatedRequest() {
        if (mCameraInfo != null) {
            tv_device_name.setText(StringUtil.setTextContent(mCameraInfo.getCameraName(), this.getStringById(R.string.unNamed)));
        }


        // Loads directly only when the camera, channel and device info are all present. Otherwise
        // the presenter fetches them using the Intent extras.
        if (mCameraInfo != null && mCameraInfo.getEzCameraInfo() != null && mCameraInfo.getEzDeviceInfo() != null) {
            startLoad(mCameraInfo);
        } else if (mCameraInfo == null || mCameraInfo.getEzCameraInfo() == null || mCameraInfo.getEzDeviceInfo() == null) {
            Intent intent = getIntent();
            String deviceSerial = intent.getStringExtra("DEVICE_SERIAL");
            // This local variable shadows the field, and it reads the int extra "CAMERA_NO", not
            // the string "cameraNo" used in init. -1000000 marks it as absent.
            int cameraNo = intent.getIntExtra("CAMERA_NO", -1000000);
            String deviceId = intent.getStringExtra("DEVICE_ID");
            String cameraName = intent.getStringExtra("CAMERA_NAME");
            // Without both a serial and a camera number nothing can be loaded, so the activity
            // closes.
            if (!isEmpty(deviceSerial) && cameraNo != -1000000) {
                mPresenter.loadHttpYsInfo(getContext(), deviceSerial, cameraNo, deviceId, cameraName);
            } else {
                ToastUtils.show(R.string.video_not_play);
                finish();
            }

        }
    }

    @Override
    public void showHttpYsInfoResult(boolean isOK, CameraInfo cameraInfo) {
        if (isOK) {
            startLoad(cameraInfo);
            onStartPlay();
        } else {
            ToastUtils.show(R.string.video_not_play);
            finish();
        }
    }

    private void startLoad(CameraInfo cameraInfo) {
        // An offline device closes the activity before any player or field is set up.
        if (cameraInfo.isOffline()) {
            ToastUtils.show(R.string.device_offline);
            finish();
            return;
        }

        // 初始化相关数据
        Intent intent = getIntent();
        mCameraInfo = cameraInfo;
        tv_device_name.setText(StringUtil.setTextContent(mCameraInfo.getCameraName(), this.getStringById(R.string.unNamed)));
        mEZPlayer = mCameraInfo.getEzPlayer(); // 播放器
        mEZCameraInfo = mCameraInfo.getEzCameraInfo(); // 通道信息
        // Each call creates a fresh MediaPlayer; the field holds only the latest one.
        mediaPlayer = new MediaPlayer();
        EZDeviceInfo deviceInfo = mCameraInfo.getEzDeviceInfo(); // 设备信息
        if (deviceInfo != null) {
            deviceSerial = deviceInfo.getDeviceSerial();
            isSupportPTZ = deviceInfo.isSupportPTZ();
        }
        mIsTestDevice = intent.getBooleanExtra("mIsTestDevice", false);
        // isScanOther defaults to true when the extra is absent.
        mIsScanOtherDevice = intent.getBooleanExtra("isScanOther", true);
        userId = intent.getStringExtra("userId");
        initVideo();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving the activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            toggleScreenOrientation(mCameraInfo);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicking the unread icon has no effect here.
        if (id == R.id.img_unread) {

        } else if (id == R.id.btn_act_video_jump) {
            // Skipping the ad stops it and cancels the countdown timer if it was started. The ad
            // is then marked as played.
            stopPlayAndDownloadYSAd();
            // The timer is null when no countdown was started.
            if (mAdVideoTimer != null) {
                mAdVideoTimer.cancel();
            }
            setHavePlayAd();
        } else if (id == R.id.tv_toolbar_back) {
            finish();
        } else if (id == R.id.btn_change_playback_rate) {
            onClickChangePlaybackSpeed(v);//修改播放速率
        }
    }


}
