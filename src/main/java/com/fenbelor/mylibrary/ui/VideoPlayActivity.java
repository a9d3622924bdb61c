/*
 * Plays one camera channel through an EZPlayer on a SurfaceView, either as live view or as
 * recorded playback chosen on a day timeline, with talk, pan-tilt, recording, screenshots, quality
 * switching and mobile-data reminders. init reads the Intent extras and looks the device up on a
 * background thread. startLoad then fills mCameraInfo, mEZPlayer and mEZCameraInfo, initVideo
 * wires the controls, and onStartPlay begins live play. The shared CameraInfo holds the mode,
 * status and sound setting that most handlers test, and view tags "0" and "1" hold the toggle
 * state of the buttons. Player messages and talk ticks arrive on MyHandler, and closeAll and
 * clickStop tear playback down.
 */
package com.fenbelor.mylibrary.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenbelor.mylibrary.YSModule;
import com.fenbelor.mylibrary.ui.banner.Banner;
import com.fenbelor.mylibrary.ui.banner.holder.BannerViewHolder;
import com.fenbelor.mylibrary.ui.banner.holder.HolderCreator;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.image.CustomViewHolder;
import com.fenbelor.mylibrary.ui.image.ImageUtils;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.module.bean.LoginResponseBean;
import com.fenbelor.mylibrary.ui.module.bean.openys7.GetCloudStorageStatusResponseBean;
import com.fenbelor.mylibrary.ui.net.HttpUtils;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.DataManager;
import com.fenbelor.mylibrary.ui.utillib.DateUtil;
import com.fenbelor.mylibrary.ui.utillib.FileUtils;
import com.fenbelor.mylibrary.ui.utillib.KeyBoardUtils;
import com.fenbelor.mylibrary.ui.utillib.NetUtils;
import com.fenbelor.mylibrary.ui.utillib.RxUtil;
import com.fenbelor.mylibrary.ui.utillib.ScreenUtil;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.StringUtil;
import com.fenbelor.mylibrary.ui.utillib.TimeUtil;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.CustomDialog;
import com.fenbelor.mylibrary.ui.view.InputDialog;
import com.fenbelor.mylibrary.ui.view.ScreenDirectionView;
import com.fenbelor.mylibrary.ui.view.TimeAxisView;
import com.fenbelor.mylibrary.ui.view.VideoSurfaceView;
import com.fenbelor.mylibrary.ui.view.pickerview.TimePickerView;
import com.fenbelor.ymlibrary.R;
import com.google.gson.Gson;
import com.taobao.weex.bridge.JSCallback;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZStorageStatus;
import com.videogo.openapi.bean.EZVideoQualityInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.subscribers.ResourceSubscriber;
import okhttp3.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener,
        SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext {

    /**
     * Message codes handled by MyHandler. While a talk timer runs, each of the two talk codes
     * re-posts itself once a second. GET_DEVICE_STORAGE_MESSAGE hands its list object to
     * handleDeviceStorageMessage.
     */
    private static final int UPDATE_TALK_TIME = 0x1123;
    private static final int UPDATE_LAND_TALK_TIME = 0x1124;
    private static final int GET_DEVICE_STORAGE_MESSAGE = 0x1125;
    /**
     * Static, so the caller that opens this screen can set it beforehand. The microphone consent
     * dialog in the talk button handler reports "1" for agree and "2" for refuse through
     * invokeAndKeepAlive, which leaves the callback usable for later reports.
     */
    public static JSCallback myCallback;
    private long adPlayTime;
    Button btn_change_playback_rate;
    private InputDialog.Builder builder;
    /**
     * Day shown in the playback date bar. initVideo sets it to now, and the arrow buttons and the
     * date picker move it. The pause button, initCloudStorageLabel and clickPlayback read it, and
     * the last two derive a search range from 00:00:00 to 23:59:59 of that day.
     */
    private Calendar calendar;
    ScreenDirectionView ct_fullScreenDirectionView;
    private String deviceSerial; // device serial number // 设备序列号
    private Dialog dialog;
    FrameLayout fl_display;
    FrameLayout fl_land_display;
    View grayLine;
    ImageView img_unread;
    /**
     * Raised by showWifiFlowRemind and never cleared in the activity. The data-limit check in
     * updateRealPlayFlowTv can therefore open its dialog at most once per activity instance.
     */
    private boolean isNoticeOverFlow;
    /**
     * True while the microphone is sending. The portrait and landscape talk panels share it, which
     * lets toggleScreenOrientation carry a running talk timer over to the other panel.
     */
    private boolean isSpeak;
    /**
     * 封面图
     */
    ImageView iv_cover; //停止页面上的显示
    ImageView iv_date_left;
    ImageView iv_date_right;
    ImageView iv_delete_cloud;
    ImageView iv_delete_talk;
    ImageView iv_live_record; //实时预览录像
    ImageView iv_live_screenshot;
    ImageView iv_live_talk;
    ImageView iv_move; //云台控制
    ImageView iv_move_land;
    ImageView iv_offiline;
    ImageView iv_play; //开始播放
    ImageView iv_record_land; //横屏：实时预览和回放录像控件公用
    ImageView iv_replay; //回看视频
    ImageView iv_replay_pause; //回看暂停
    ImageView iv_replay_record; //回看录像
    ImageView iv_replay_screenshot;
    ImageView iv_scale;
    ImageView iv_screenshot_land;
    ImageView iv_setup;
    ImageView iv_stop; //停止播放
    ImageView iv_talk_land;
    ImageView iv_volume;
    LinearLayout ll_live;
    View ll_main;
    LinearLayout ll_quality;
    LinearLayout ll_replay; //半屏回放控制区域
    /**
     * Seconds elapsed in the ad countdown. startPlayAdVideo resets it to 0 when the ad is
     * prepared, and each tick subtracts it from the ad length.
     */
    private int mAdVideoCount;
    /**
     * Timer that drives the ad countdown. It is cancelled when the countdown reaches 0 or when the
     * jump button is tapped.
     */
    private Timer mAdVideoTimer;
    Button mBtnActVideoCountDown;
    Button mBtnActVideoJump;
    // 和已选点对应的镜头
    private CameraInfo mCameraInfo;
    private EZCameraInfo mEZCameraInfo; // camera information object
    private EZPlayer mEZPlayer; // player object
    /**
     * Taken from the isScanOther extra, default true. When true, live view and playback follow the
     * preview and playback extras. When false, the playback button checks the user's rights list
     * instead.
     */
    private boolean mIsScanOtherDevice;
    private boolean mIsTestDevice; //是否是待测试的设备
    /**
     * 监听网络广播
     */
    private NetBroadcastReceiver mNetBroadcastReceiver;
    // 用于方向控制上下左右
    private boolean mOpenLiveCloudOperatorUI;
    private boolean mOpenLiveTalkUI; // 判断是否打开了语音通话UI，默认是false
    /**
     * Target state chosen by the playback pause button: true to play, false to pause. The cancel
     * path of the cost prompt puts it back to false.
     */
    private boolean mPlay;
    /**
     * Playback right, read from the playback extra. A value of 1 lets the playback button proceed;
     * any other number refuses and finishes the screen. A missing or non-numeric extra makes
     * Integer.parseInt throw NumberFormatException, which init turns into 1. mPreview is read the
     * same way, and a value of 0 blocks clickLivePlay for scanned devices.
     */
    private int mPlayback;
    // Preview and playback flags read from the Intent extras
    private int mPreview;
    /**
     * The single cost-warning dialog. Each builder site first checks that it is null or no longer
     * showing before replacing it, so repeated taps do not stack several warnings.
     */
    private CustomDialog mPromptDialog;
    private String mVerifyCode;
    /**
     * Plays the ad video on the shared surface. startLoad creates it. clickPlayback and
     * setHavePlayAd release it and set it to null, which is why each use checks for null first.
     */
    private MediaPlayer mediaPlayer;
    ProgressBar pb_video_ad;
    //监听存储位置切换
    private RadioGroup.OnCheckedChangeListener radioGroupListener;
    RadioButton rb_center_storage;
    RadioButton rb_front_storage;
    /**
     * Path of the current local recording. It is kept after the recording stops so the thumbnail
     * can be loaded from the finished file.
     */
    private String recordFile;
    /**
     * Seconds counted by the timer in updateRecordUI. It is reset to 0 on each start or stop of a
     * recording.
     */
    long recordTime;
    RadioGroup rg_storage_position;
    /**
     * 云台界面父视图
     */
    RelativeLayout rl_cloud;
    RelativeLayout rl_cover_play;
    RelativeLayout rl_land_cloud;
    RelativeLayout rl_land_talk;
    RelativeLayout rl_play_menu;
    /**
     * 音频父容器
     */
    RelativeLayout rl_talk;
    RelativeLayout rl_title;
    RelativeLayout rl_video_ad;
    View rootView;
    /**
     * soundmethod split on commas. Index 1 turns the mobile-data reminders on when it is "1", and
     * index 2 picks the data limit used in updateRealPlayFlowTv. With the default "1,1,0,1,1,5"
     * the reminders are on and index 2 is "0", which means no limit.
     */
    String[] sounds;
    SteerView st_cloud_icon;
    Banner storage_ad_banner;
    VideoSurfaceView surfaceView;
    /**
     * Time of the latest press on the hold-to-talk icon. The release handler compares the current
     * time against it to decide whether to consume the up event.
     */
    public long talkOffsetTime;
    TimeAxisView timeShaftView; //回放时间轴控件
    TextView tvToolBarTitle;
    TextView tv_date; //日期时间选择框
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
    /**
     * 流量
     */
    TextView tv_rate; //流量值显示
    TextView tv_talk_time;
    private Timer updateRealPlayFlowTimer; // 更新播放流量的定时器 // 获取流量任务
    /**
     * Task run by updateRealPlayFlowTimer. It is replaced together with the timer on each
     * updateRealPlayFlowTv call.
     */
    private TimerTask updateRealPlayFlowTimerTask;
    /**
     * Timer and task for the recording clock. updateRecordUI cancels the old timer before it
     * creates a new one, so at most one clock is ticking.
     */
    private Timer updateRecordTimer;
    private TimerTask updateRecordTimerTask;
    private String userId;
    /**
     * While true, livePlayStart goes straight to clickLivePlay. startPlayAdVideo prepares the ad
     * only while it is false. clickPlayback and setHavePlayAd set it back to true.
     */
    private boolean isPlayedAd = true; //  广告播放
    private boolean mIsPauseYsAd = true; //是否进入视频广告页面 // 播放萤石云广告，来做区分暂停。
    /**
     * Read by initVideo: canSetup shows or hides the playback button, and needGrayLine shows or
     * hides the gray divider. Both start true and are not changed anywhere in the activity.
     */
    private boolean canSetup = true;
    private boolean needGrayLine = true;
    /**
     * Cache behind getView, keyed by view id. It is cleared in onDestroy.
     */
    private SparseArray<View> views = new SparseArray<>();
    /**
     * Given to the EZPlayer as its message handler in clickPlayback, and also used for the delayed
     * hiding of the thumbnail.
     *
     * This handler carries the UPDATE_TALK_TIME and UPDATE_LAND_TALK_TIME talk ticks and the
     * delayed open sound.
     */
    private Handler mHandler = new MyHandler();
    /**
     * Handler on the main looper. The Timer thread of the ad countdown posts its label updates
     * through it, because Timer tasks run on a background thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised only around the closeAll call in onStop when the activity is finishing. While it is
     * up, closeAll and clickStop skip starting a GetCoverTask.
     */
    private boolean isSurfaceDestroyed = false;
    /**
     * Seconds counted by the portrait and landscape talk timers in MyHandler. The matching init
     * and close methods set them to zero. When talk is active, toggleScreenOrientation copies one
     * into the other.
     */
    private long talkSecond = 0L;
    private long landtalkSecond = 0L;
    /**
     * Times of the last pan-tilt START sent from the portrait steering view and from the
     * full-screen direction view. A value of 0 lets the next command through at once; a later
     * command within 1000 ms is dropped.
     */
    private long lastOperatoCloudTime = 0L;
    private long lastLandOperatoCloudTime = 0L;
    /**
     * Storage searched for the timeline: 0 for device storage, 1 for cloud storage. The
     * cloud-status reply may reset it before initCloudStorageLabel reads it.
     */
    private long selectCloudStoragePosition = 0L;
    /**
     * Copied from the device info in startLoad. When it is false, both pan-tilt buttons show a
     * toast instead of opening the control panel.
     */
    private boolean isSupportPTZ = false;
    /**
     * Makes onStartPlay start live play only on its first call. Later calls leave playback as it
     * is.
     */
    private boolean isFirstEnter = true;
    /**
     * Arrow images of the landscape direction overlay, keyed by direction and built once in
     * initVideo. initLandCloudDirectionImage shows the image for the current direction and hides
     * the rest. DEFAULT is not a key, so it hides all four.
     */
    private Map<SteerView.Direction, ImageView> mPtzImageView = null;
    /**
     * Mode saved in onPause and put back into mCameraInfo by onStartPlay.
     */
    private CameraInfo.CameraMode mSaveCameraMode = null;
    /**
     * Levels the camera reports, in the order of its quality list. autoChangeVideoQualityLevel
     * removes a level that failed and tries the first one left, so each level is tried at most
     * once.
     */
    private LinkedHashSet<EZConstants.EZVideoLevel> videoQualitySet = new LinkedHashSet<>();
    private EZConstants.EZVideoLevel mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
    private EZDeviceInfo mDeviceInfo = null;
    /**
     * Zoom and drag listener built by clickLivePlay. setRealPlaySvLayout passes it the screen size
     * once play has started.
     */
    private CustomTouchListener mRealPlayTouchListener = null;
    /**
     * Player state kept by MyHandler and clickStop. It becomes 3 after MSG_REALPLAY_PLAY_SUCCESS,
     * and 2 after a play failure or a stop. The touch listener allows zoom only at 3.
     */
    private int mStatus = 0;
    /**
     * Scale last stored by setPlayScaleUI. A value of 1.0 is the full, unzoomed picture.
     */
    private float mPlayScale = 1.0F;
    /**
     * Launch extras read in init. accId names the folder for recordings and screenshots, devId is
     * copied into the CameraInfo, platid is the serial passed to getDeviceInfo, and channel_name
     * becomes the camera name.
     */
    String accId = "";
    String devId = "";
    String platid = "";
    String channel_name = "";
    String userdata = "";
    /**
     * Default used when the soundmethod extra is missing or shorter than 10 characters.
     */
    String soundmethod = "1,1,0,1,1,5";
    /****************************** 录像列表获取相关逻辑 ***********************************/
    int cameraNo = 0;
    /**
     * Login data parsed from the userData extra. Rights checks are skipped for accType 1 and 4;
     * other accounts need the matching code in rights.
     */
    private LoginResponseBean userData = null;
    /**
     * Right codes split from userData.right on commas. The list stays empty when either is
     * missing.
     */
    private List<String> rights = new ArrayList<>(); //用户的权限
    /**
     * Must equal "1" before the talk button requests the microphone; otherwise a consent dialog
     * comes first. Agreeing sets it to "1" for the rest of this instance.
     */
    private String storagePermission = "2"; //存储位置的权限
    // 隐藏截图缩略图
    private Runnable mThumbnailGoneRunnable = new Runnable() {
        @Override
        public void run() {
            // One shared Runnable, so clickLiveScreenshot can remove a pending hide before it
            // posts a new one. The thumbnail then stays up four seconds after the latest capture.
            findViewById(R.id.iv_thumbnail).setVisibility(View.GONE);
        }
    };
    /**
     * Calls collected here are cancelled in onDestroy.
     *
     * Pending HTTP calls. stopPlayAndDownloadYSAd cancels every one that is not already cancelled.
     */
    Set<Call> setCall = new HashSet<>();
    /**
     * Stream byte count read at the previous flow tick. Its difference to the current count gives
     * the rate shown in tv_rate.
     */
    private long mStreamFlow = 0L;
    /**
     * True while the speed popup is open. The popup's dismiss listener clears it.
     */
    private boolean isShowChangePlaybackRateWindow = false;
    /**
     * Handles a tap on a speed button in the popup built by onClickChangePlaybackSpeed. Every x or
     * X is removed from the button text, so "2X" parses to 2, and the first EZPlaybackRate with
     * that speed is chosen. A label that is not a number after the removal throws
     * NumberFormatException.
     */
    private View.OnClickListener mChangePlaybackRateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            EZConstants.EZPlaybackRate rate = null;
            PopupWindow popupWindow;
            // the tag of the clicked button may hold the popup it was shown in
            if (tag != null && view.getTag() instanceof PopupWindow) {
                popupWindow = (PopupWindow) view.getTag();
                popupWindow.dismiss();
            } else {
                popupWindow = null;
            }
            if (view instanceof Button) {
                String text = (String) ((Button) view).getText();
                int speed = Integer.parseInt(text.replaceAll("(?i)x", ""));
                for (EZConstants.EZPlaybackRate playbackRate : EZConstants.EZPlaybackRate.values()) {
                    if (speed == playbackRate.speed) {
                        rate = playbackRate;
                        break;
                    }
                }
                // When a rate matched, the timeline gets the same speed and is redrawn.
                if (rate != null) {
                    TimeAxisView timeAxisView = getView(R.id.timeShaftView);
                    timeAxisView.setSpeed(speed);
                    timeAxisView.invalidate();
                }
                // On success, the label of the button that opened the popup takes the chosen text;
                // onClickChangePlaybackSpeed stored that button as the tag of the content view. On
                // failure, a toast shows the text.
                if (mEZPlayer.setPlaybackRate(rate)) {
                    if (popupWindow != null && popupWindow.getContentView() != null
                            && popupWindow.getContentView().getTag() instanceof Button) {
                        ((Button) popupWindow.getContentView().getTag()).setText(text);
                    }
                    return;
                }
                ToastUtils.show("failed to change to " + text);
                return;
            }
        }
    };


    /**
     * DoNext callback that finishes the activity.
     */
    @Override
    public void onNext() {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Registers a fresh receiver on each resume, and onPause unregisters it. The two calls stay
     * paired across repeated pause and resume.
     */
    @Override // 多次调用
    protected void onResume() {
        super.onResume();

        mNetBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetBroadcastReceiver, filter);
    }


    @Override
    protected void onPause() {
        // While the ad MediaPlayer is playing, only the ad is paused, and mIsPauseYsAd marks it
        // for resuming. Otherwise, or if the player throws, closeAll stops live or playback
        // streaming. The mode is saved first so onStartPlay can restore it.
        super.onPause();

        // 停止广播接收器
        unregisterReceiver(mNetBroadcastReceiver);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mCameraInfo != null) {
            mSaveCameraMode = mCameraInfo.getMode();
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mIsPauseYsAd = true;
            } else {
                closeAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeAll();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mIsPauseYsAd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When finishing, isSurfaceDestroyed is raised around closeAll so that no cover fetch
        // starts for a screen that is going away. The flag is lowered again afterwards.
        if (this.isFinishing()) {
            isSurfaceDestroyed = true;
            closeAll();
            isSurfaceDestroyed = false;
        }

    }


    @Override
    public void onDestroy() {
        // Stops the steering view and the banner and cancels every pending HTTP call not already
        // cancelled. It also stops the flow timer and releases the ad player.
        super.onDestroy();
        views.clear();
        if (st_cloud_icon != null) {
            st_cloud_icon.stop();
        }
        if (storage_ad_banner != null) {
            storage_ad_banner.stopAutoPlay();
        }

        Iterator<Call> it = setCall.iterator();
        try {
            while (it.hasNext()) {
                Call call = it.next();
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updateRealPlayFlowTimer != null) {
            updateRealPlayFlowTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Returns the view for id and calls findViewById only when the cache has no entry. The cast is
     * unchecked, so a caller that asks for the wrong type gets a ClassCastException at its
     * assignment.
     */
    public <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }


    /**
     * Reads the launch extras, binds the views, then looks the device up on a background thread.
     * Everything that needs the camera waits until that thread hands over to the UI thread.
     */
    private void init() {
        accId = getIntent().getStringExtra("accid");
        devId = getIntent().getStringExtra("devId");
        platid = getIntent().getStringExtra("platid");
        channel_name = getIntent().getStringExtra("channel_name");
        storagePermission = getIntent().getStringExtra("storagePermission");
        // cameraNo stays 0 when the extra is empty. A non-numeric value throws
        // NumberFormatException here, because it is not caught.
        if (StringUtil.notEmpty(getIntent().getStringExtra("cameraNo"))) {
            cameraNo = Integer.parseInt(getIntent().getStringExtra("cameraNo"));
        }
        userdata = getIntent().getStringExtra("userData");
        soundmethod = getIntent().getStringExtra("soundmethod");
        // A missing extra, or one shorter than 10 characters, falls back to the default, which has
        // six comma-separated fields.
        if (StringUtil.empty(soundmethod) || soundmethod.length() < 10) {
            soundmethod = "1,1,0,1,1,5";
        }
        sounds = soundmethod.split(",");

        // Without userData, or without its right string, rights stays empty and userData may stay
        // null. The talk and pan-tilt handlers in initVideo treat a null userData in different
        // ways.
        if (StringUtil.notEmpty(userdata)) {
            userData = JSONObject.parseObject(userdata, LoginResponseBean.class);

            if (userData != null) {
                if (userData.right != null) {
                    rights = Arrays.asList(userData.right.split(","));
                }
            }
        }

        // Integer.parseInt(null) also throws NumberFormatException, so a missing preview or
        // playback extra counts as 1.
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

        img_unread = findViewById(R.id.img_unread);
        // The activity is the click listener for the unread icon, the back button, the speed
        // button and the ad jump button. onClick tells them apart by id.
        img_unread.setOnClickListener(this);
        findViewById(R.id.tv_toolbar_back).setOnClickListener(this);
        tvToolBarTitle = findViewById(R.id.tvToolBarTitle);
        tvToolBarTitle.setText("视频应用");

        rootView = findViewById(R.id.rootView);
        ll_main = findViewById(R.id.ll_main);
        rl_title = findViewById(R.id.rl_title);
        iv_cover = findViewById(R.id.iv_cover);
        iv_offiline = findViewById(R.id.iv_offiline);
        iv_play = findViewById(R.id.iv_play);
        tv_device_name = findViewById(R.id.tv_device_name);
        surfaceView = findViewById(R.id.surfaceView);
        iv_replay = findViewById(R.id.iv_replay);
        iv_setup = findViewById(R.id.iv_setup);
        grayLine = findViewById(R.id.line_bottom_gray);
        rl_play_menu = findViewById(R.id.rl_play_menu);
        tv_rate = findViewById(R.id.tv_rate);
        ll_quality = findViewById(R.id.ll_quality);
        tv_quality_chaoqing = findViewById(R.id.tv_quality_chaoqing);
        tv_quality_gaoqing = findViewById(R.id.tv_quality_gaoqing);
        tv_quality_junheng = findViewById(R.id.tv_quality_junheng);
        tv_quality_liuchang = findViewById(R.id.tv_quality_liuchang);
        tv_quality = findViewById(R.id.tv_quality);
        btn_change_playback_rate = findViewById(R.id.btn_change_playback_rate);
        btn_change_playback_rate.setOnClickListener(this);
        iv_stop = findViewById(R.id.iv_stop);
        iv_volume = findViewById(R.id.iv_volume);
        iv_screenshot_land = findViewById(R.id.iv_screenshot_land);
        iv_record_land = findViewById(R.id.iv_record_land);
        iv_talk_land = findViewById(R.id.iv_talk_land);
        iv_move_land = findViewById(R.id.iv_move_land);
        iv_move = findViewById(R.id.iv_move);
        iv_scale = findViewById(R.id.iv_scale);
        ll_live = findViewById(R.id.ll_live);
        iv_live_screenshot = findViewById(R.id.iv_live_screenshot);
        iv_live_record = findViewById(R.id.iv_live_record);
        iv_live_talk = findViewById(R.id.iv_live_talk);
        iv_delete_talk = findViewById(R.id.iv_delete_talk);
        ll_replay = findViewById(R.id.ll_replay);
        iv_replay_screenshot = findViewById(R.id.iv_replay_screenshot);
        iv_replay_pause = findViewById(R.id.iv_replay_pause);
        iv_replay_record = findViewById(R.id.iv_replay_record);
        timeShaftView = findViewById(R.id.timeShaftView);
        iv_date_left = findViewById(R.id.iv_date_left);
        iv_date_right = findViewById(R.id.iv_date_right);
        tv_date = findViewById(R.id.tv_date);
        fl_display = findViewById(R.id.fl_display);
        rl_cover_play = findViewById(R.id.rl_cover_play);
        tv_quality_changing = findViewById(R.id.tv_quality_changing);
        rl_talk = findViewById(R.id.rl_talk);
        tv_talk_time = findViewById(R.id.tv_talk_time);
        fl_land_display = findViewById(R.id.fl_land_display);
        rl_land_talk = findViewById(R.id.rl_land_talk);
        tv_land_talk_time = findViewById(R.id.tv_land_talk_time);
        tv_land_delete_talk = findViewById(R.id.tv_land_delete_talk);
        st_cloud_icon = findViewById(R.id.st_cloud_icon);
        rl_cloud = findViewById(R.id.rl_cloud);
        iv_delete_cloud = findViewById(R.id.iv_delete_cloud);
        rl_land_cloud = findViewById(R.id.rl_land_cloud);
        ct_fullScreenDirectionView = findViewById(R.id.ct_fullScreenDirectionView);
        tv_fullScreenExitPTZ = findViewById(R.id.tv_fullScreenExitPTZ);
        rg_storage_position = findViewById(R.id.rg_storage_position);
        rb_front_storage = findViewById(R.id.rb_front_storage);
        rb_center_storage = findViewById(R.id.rb_center_storage);
        storage_ad_banner = findViewById(R.id.storage_ad_banner);
        pb_video_ad = findViewById(R.id.pb_video_ad);
        rl_video_ad = findViewById(R.id.rl_video_ad);
        mBtnActVideoCountDown = findViewById(R.id.btn_act_video_count_down);
        mBtnActVideoJump = findViewById(R.id.btn_act_video_jump);
        mBtnActVideoJump.setOnClickListener(this);
        // Query the device in the background and pick the camera with the requested number
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getDeviceInfo is a blocking SDK call, which is why it runs on this thread. A
                    // BaseException takes the same path as a null result.
                    EZDeviceInfo ezDeviceInfo = YSModule.getEzOpenSdkInstance().getDeviceInfo(platid);

                    if (ezDeviceInfo != null) {
                        // Stops at the first camera whose number equals cameraNo. If none matches,
                        // mCameraInfo stays null and onCreatedRequest falls back to the
                        // DEVICE_SERIAL and CAMERA_NO extras.
                        for (EZCameraInfo ezCameraInfo : ezDeviceInfo.getCameraInfoList()) {
                            if (ezCameraInfo.getCameraNo() == cameraNo) {
                                ezCameraInfo.setVideoLevel(1); //清晰度赋默认值
                                mCameraInfo = new CameraInfo();
                                mCameraInfo.setMode(CameraInfo.CameraMode.LIVE);
                                mCameraInfo.setEzDeviceInfo(ezDeviceInfo);
                                mCameraInfo.setEzCameraInfo(ezCameraInfo);
                                mCameraInfo.setDevId(devId);
                                mCameraInfo.setDeviceId(devId);
                                mCameraInfo.setCameraName(channel_name);
                                break;
                            }
                        }
                        // View work has to run on the UI thread, so the rest continues through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onCreatedRequest must run first. Through startLoad it sets
                                // mEZPlayer, mEZCameraInfo and mediaPlayer, which onStartPlay
                                // relies on. While the presenter's load is still running,
                                // showHttpYsInfoResult calls onStartPlay once it is done.
                                onCreatedRequest();
                                if (mCameraInfo != null || isFinishing()) {
                                    onStartPlay();
                                }
                            }
                        });
                    }else{
                        // Finishing 1.5 s later gives the toast time to appear before the screen
                        // closes.
                        ToastUtils.show("获取不到数据信息");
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


    /**
     * Runs on the UI thread once the camera is known. It sets the offline image as the cover,
     * restores the saved mode and resumes a paused ad. If the ALARM_VIDEO_PLAYBACK_TIME extra is
     * present it enters playback; otherwise it starts live play, on the first call only. -1000000
     * is the value this activity uses to mean an integer extra is absent.
     */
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
        if (getIntent().getIntExtra("ALARM_VIDEO_PLAYBACK_TIME", -1000000) != -1000000) {
            // intent中带有回放时间时直接进入回放
            iv_replay.performClick();
        } else {
            if (isFirstEnter) {
                isFirstEnter = false;
                // On the cost warning, OK starts play and cancel runs closeAll.
                if (getIntent().getBooleanExtra("mIsTestDevice", false) && NetUtils.getNetWorkState(getContext()) != 1) { // 待测试设备，非WIFI 网络时弹窗提醒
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


    /**
     * init binds rootView, so it must run before the padding is set. On KitKat and later the
     * status bar is made translucent and its height becomes top padding, which keeps the content
     * below it.
     */
    @Override
    protected void initView() {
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


    /**
     * With a complete CameraInfo it calls startLoad at once. Otherwise it needs the DEVICE_SERIAL
     * and CAMERA_NO extras to ask the presenter, whose answer arrives in showHttpYsInfoResult.
     * Without those extras the activity finishes.
     */
    private void onCreatedRequest() {
        if (mCameraInfo != null) {
            // The name is shown before loading; an empty name gives the unNamed string.
            tv_device_name.setText(StringUtil.setTextContent(mCameraInfo.getCameraName(), this.getStringById(R.string.unNamed)));
        }


        if (mCameraInfo != null && mCameraInfo.getEzCameraInfo() != null && mCameraInfo.getEzDeviceInfo() != null) {
            startLoad(mCameraInfo);
        } else if (mCameraInfo == null || mCameraInfo.getEzCameraInfo() == null || mCameraInfo.getEzDeviceInfo() == null) {
            Intent intent = getIntent();
            String deviceSerial = intent.getStringExtra("DEVICE_SERIAL");
            int cameraNo = intent.getIntExtra("CAMERA_NO", -1000000);
            String deviceId = intent.getStringExtra("DEVICE_ID");
            String cameraName = intent.getStringExtra("CAMERA_NAME");
            if (!isEmpty(deviceSerial) && cameraNo != -1000000) {
                mPresenter.loadHttpYsInfo(getContext(), deviceSerial, cameraNo, deviceId, cameraName);
            } else {
                ToastUtils.show(R.string.video_not_play);
                finish();
            }

        }
    }


    /**
     * Presenter callback. Success loads the camera and starts play; failure shows a toast and
     * finishes.
     */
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


    /**
     * An offline camera finishes the activity before any state is set. Otherwise the method adopts
     * the CameraInfo, takes its player and channel, and creates a new MediaPlayer for the ad. It
     * then reads the test-device, scan and user extras and calls initVideo, which relies on the
     * fields set here.
     */
    private void startLoad(CameraInfo cameraInfo) {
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
        mediaPlayer = new MediaPlayer();
        EZDeviceInfo deviceInfo = mCameraInfo.getEzDeviceInfo(); // 设备信息
        if (deviceInfo != null) {
            deviceSerial = deviceInfo.getDeviceSerial();
            isSupportPTZ = deviceInfo.isSupportPTZ();
        }
        mIsTestDevice = intent.getBooleanExtra("mIsTestDevice", false);
        mIsScanOtherDevice = intent.getBooleanExtra("isScanOther", true);
        userId = intent.getStringExtra("userId");
        initVideo();
    }


    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            toggleScreenOrientation(mCameraInfo);
        else
            super.onBackPressed();
    }


    /**
     * Shared click handler for the views that registered the activity. img_unread has no action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_unread) {

        } else if (id == R.id.btn_act_video_jump) {
            // Skipping the ad stops its player and cancels the countdown. setHavePlayAd then moves
            // straight on to live play or playback.
            stopPlayAndDownloadYSAd();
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


    /**
     * Wires the controls of the player screen and sets their first visible state from the camera.
     * It reads mEZCameraInfo for the quality choices and mCameraInfo for mode, status and online
     * state, so startLoad must have set both. It only registers listeners and sets visibility; no
     * stream starts here.
     */
    private void initVideo() {
        if (canSetup) {
            iv_replay.setVisibility(View.VISIBLE);
        } else {
            iv_replay.setVisibility(View.INVISIBLE);
        }

        if (needGrayLine) {
            grayLine.setVisibility(View.VISIBLE);
        } else {
            grayLine.setVisibility(View.GONE);
        }


        // Each reported level from 0 to 3 shows its button and joins videoQualitySet as
        // VIDEO_LEVEL_FLUNET, BALANCED, HD or SUPERCLEAR. Other values are ignored. A level
        // reported twice is kept once, because the set drops duplicates.
        if (null != mEZCameraInfo) {
            ArrayList<EZVideoQualityInfo> videoQualityInfos = mEZCameraInfo.getVideoQualityInfos();
            if (null != videoQualityInfos) {
                for (EZVideoQualityInfo videoQualityInfo : videoQualityInfos) {
                    switch (videoQualityInfo.getVideoLevel()) {
                        case 0:
                            tv_quality_liuchang.setVisibility(View.VISIBLE);
                            videoQualitySet.add(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET);
                            break;
                        case 1:
                            tv_quality_junheng.setVisibility(View.VISIBLE);
                            videoQualitySet.add(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED);
                            break;
                        case 2:
                            tv_quality_gaoqing.setVisibility(View.VISIBLE);
                            videoQualitySet.add(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD);
                            break;
                        case 3:
                            tv_quality_chaoqing.setVisibility(View.VISIBLE);
                            videoQualitySet.add(EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Landscape pan-tilt toggle. It acts only during live play on a non-test device. A missing
        // userData, or an account type other than 1 and 4, also needs the CLOUD_OPERATE right, and
        // a missing right shows a warning dialog.
        iv_move_land.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE && mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                    if (userData == null || (userData.accType != 1 && userData.accType != 4)) {
                        if (!rights.contains(Constants.RightsList.CLOUD_OPERATE)) {
                            showWarmingToastDialog(R.string.no_right);
                            return;
                        }
                    }
                    if (isSupportPTZ) {
                        clickMove(!mOpenLiveCloudOperatorUI);
                    } else {
                        ToastUtils.show(R.string.not_support_cloud);
                    }
                }
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }

        });
        // Landscape talk toggle in live mode. Here a null userData skips the TALK check, while
        // accounts other than types 1 and 4 need the right.
        iv_talk_land.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                    if (userData != null && userData.accType != 1 && userData.accType != 4) {
                        if (!rights.contains(Constants.RightsList.TALK)) {
                            showWarmingToastDialog(R.string.no_right);
                            return;
                        }
                    }
                    clickLiveTalk();
                }
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }
        });
        tv_land_delete_talk.setOnClickListener(v -> {
            clickLandCloseTalk();
        });
        // The landscape record and screenshot buttons follow the mode. Live mode uses the live
        // actions; playback uses the playback ones, which call the same live actions.
        iv_record_land.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                    clickLiveRecord();
                } else {
                    clickPlaybackRecord();
                }
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }
        });
        iv_screenshot_land.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                    clickLiveScreenshot();
                } else {
                    clickPlaybackScreenshot();
                }
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }
        });

        // The quality label shows or hides the list of quality buttons.
        tv_quality.setOnClickListener(v -> {
            if (ll_quality.getVisibility() == View.GONE) {
                ll_quality.setVisibility(View.VISIBLE);
            } else {
                ll_quality.setVisibility(View.GONE);
            }
        });

        // All four quality buttons share one listener, which tells them apart by id.
        TextView[] views = {tv_quality_chaoqing, tv_quality_gaoqing, tv_quality_junheng, tv_quality_liuchang};
        ClearOnClickListener clearOnClickListener = new ClearOnClickListener();
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(clearOnClickListener);
        }


        iv_stop.setOnClickListener(v -> {
            clickStop();
        });
        iv_volume.setOnClickListener(v -> {
            // The stored sound flag decides the new state, so the icon and the player follow the
            // camera setting rather than the icon.
            boolean openSound = !mCameraInfo.getOpenSound();
            clickVolume(openSound);
        });
        iv_scale.setOnClickListener(v -> {
            clickScale();
        });
        // Portrait pan-tilt toggle with the same rules as the landscape one, except that a null
        // userData skips the rights check and a missing right shows a toast.
        iv_move.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE && mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                    if (userData != null && userData.accType != 1 && userData.accType != 4) {
                        if (!rights.contains(Constants.RightsList.CLOUD_OPERATE)) {
                            ToastUtils.show(R.string.no_right);
                            return;
                        }
                    }
                    if (isSupportPTZ) {
                        clickMove(!mOpenLiveCloudOperatorUI);
                    } else {
                        ToastUtils.show(R.string.not_support_cloud);
                    }
                }
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }

        });
        // Built once, so later calls of initVideo reuse the same map.
        if (mPtzImageView == null) {
            mPtzImageView = new HashMap<>();
            mPtzImageView.put(SteerView.Direction.UP, findViewById(R.id.ptzUp2));
            mPtzImageView.put(SteerView.Direction.DOWN, findViewById(R.id.ptzDown));
            mPtzImageView.put(SteerView.Direction.LEFT, findViewById(R.id.ptzLeft2));
            mPtzImageView.put(SteerView.Direction.RIGHT, findViewById(R.id.ptzRight2));
        }
        // The portrait steering view reports its directions to onDirection.
        st_cloud_icon.setOnDirectionListener(this);
        tv_fullScreenExitPTZ.setOnClickListener(v -> {
            closeLandCloudOperator();
        });

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        tv_date.setText(sdf.format(calendar.getTime()));
        tv_date.setOnClickListener(view -> {
            onPopupDatePicker(calendar);
        });
        iv_date_left.setOnClickListener(v -> {
            // Calendar is lenient by default, so day minus one on the first of a month rolls back
            // to the last day of the month before.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            tv_date.setText(sdf.format(calendar.getTime()));
            onTimeShaftDateChange(calendar);
        });
        iv_date_right.setOnClickListener(v -> {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            // A step that would land after the current time is undone, so the bar stops at today.
            if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            } else {
                tv_date.setText(sdf.format(calendar.getTime()));
                onTimeShaftDateChange(calendar);
            }
        });

        // fl_display is tagged "1" here. clickPlayback sets "2" when it returns to live view.
        fl_display.setTag("1");
        ll_live.setVisibility(View.VISIBLE);
        ll_replay.setVisibility(View.GONE);

        // Keeps the screen on while the surface is shown.
        surfaceView.getHolder().setKeepScreenOn(true);
        onSurfaceTouch();

        // 全屏云台控制
        ct_fullScreenDirectionView.setOnTouchEvent(new ScreenDirectionView.OnTouchEvent() {
            @Override
            public void onMoved(double angle, double length) {
                onFullScreenCloudMove(angle, length);
            }

            @Override
            public void onTouchFinished() {
                onFullScreenCloudTouchFinished();
            }

            @Override
            public void onTouch() {

            }
        });


        // Play button. It hides the ad buttons first. When reminders are on (sounds[1] is "1") and
        // the network state is 0, it asks before using mobile data: OK runs livePlayStart, and
        // cancel only closes the dialog.
        iv_play.setOnClickListener(v -> {
            hideVideoAdsJumpAndCountDown();
            boolean reportLiuLiang = false;
            if ("1".equals(sounds[1])) {
                reportLiuLiang = true;
            }
            if (reportLiuLiang && NetUtils.getNetWorkState(getContext()) == 0) {
                // A new dialog is built only when none exists, or when the previous one is hidden
                // and the activity is alive, so repeated taps do not stack dialogs.
                if (mPromptDialog == null
                        || (!mPromptDialog.isShowing() && !ViewUtils.isDestroyed(VideoPlayActivity.this))) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getContext())
                            .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    livePlayStart();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    mPromptDialog = builder.create();
                    mPromptDialog.show();
                }
            } else {
                livePlayStart();
            }
        });

        // Playback toggle. Scanned devices need the playback extra to be 1. Other devices need
        // right "9002", unless userData is null or the account type is 1 or 4. A refusal finishes
        // the screen.
        iv_replay.setOnClickListener(v -> {
            hideVideoAdsJumpAndCountDown();
            if (!mIsTestDevice) {
                if (mIsScanOtherDevice) {
                    if (mPlayback == 1) {
                        clickPlayback(calendar);
                    } else {
                        ToastUtils.show(R.string.no_right);
                        finish();
                    }
                } else {
                    if (userData != null && userData.accType != 1 && userData.accType != 4) {
                        if (!rights.contains("9002")) {
                            ToastUtils.show(R.string.no_right);
                            finish();
                            return;
                        }
                    }
                    clickPlayback(calendar);
                }
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }

        });

        // The listener is kept in a field so initCloudStorageLabel can detach it while it sets the
        // buttons and attach it again afterwards.
        radioGroupListener = (RadioGroup group, int checkedId) -> clickStoragePositionSelect(group, checkedId);
        rg_storage_position.setOnCheckedChangeListener(radioGroupListener);

        iv_setup.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                clickSetup();
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }
        });
        iv_live_screenshot.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                clickLiveScreenshot();
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }
        });
        iv_live_record.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                clickLiveRecord();
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }
        });
        // Talk button. With storagePermission "1" it checks RECORD_AUDIO. If the permission is
        // granted, live talk toggles after the test-device and TALK rights checks. If not, a
        // banner shows while the request runs; success stores videoPermission without starting
        // talk, and failure shows the microphone dialog. Any other storagePermission value shows
        // the consent dialog first.
        iv_live_talk.setOnClickListener(v -> {

          if(storagePermission.equals("1")){
              boolean hasPermission = AndPermission.hasPermission(this, Manifest.permission.RECORD_AUDIO);

              if(hasPermission){
                  if (!mIsTestDevice) {

                      if (userData != null && userData.accType != 1 && userData.accType != 4) {
                          if (!rights.contains(Constants.RightsList.TALK)) {
                              ToastUtils.show(R.string.no_right);
                              return;
                          }
                      }
                      clickLiveTalk();

                  } else {
                      ToastUtils.show(R.string.test_device_not_support_operate);
                  }
              }else{
                  // The explanation banner stays visible until the request reports either way.
                  findViewById(R.id.rl_title_permission).setVisibility(View.VISIBLE);
                  AndPermission.with(this)
                          // 申请录音权限。
                          .permission(Manifest.permission.RECORD_AUDIO)
                          .callback(new PermissionListener() {
                              @Override
                              public void onSucceed(int requestCode, List<String> grantPermissions) {
                                  // 权限申请成功回调。
                                  runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          findViewById(R.id.rl_title_permission).setVisibility(View.GONE);
                                      }
                                  });
                                  PrefUtils.write("sp_user", "videoPermission", true);
                              }

                              @Override
                              public void onFailed(int requestCode, List<String> deniedPermissions) {
                                  // 权限申请失败回调。
                                  runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          findViewById(R.id.rl_title_permission).setVisibility(View.GONE);
                                      }
                                  });

                                  showMicrophoneFailedDialog();
                              }
                          })
                          .start();
              }
          }else{
              // Agreeing only records consent and reports "1" to the JSCallback; talk starts on
              // the next tap.
              new AlertDialog.Builder(this)
                      .setTitle("申请获取麦克风权限")
                      .setMessage("【视频应用】需要您开启并授权星河平台使用以下系统权限\n麦克风权限：实现您语音对讲功能,涉及萤石SDK使用该权限\n您可以在【个人中心】-【通用设置】-【系统管理权限】中随时关闭该权限")
                      .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              storagePermission = "1";
                              if (myCallback != null){
                                  JSONObject object = new JSONObject();
                                  object.put("code","1");
                                  myCallback.invokeAndKeepAlive(object);
                              }
                          }
                      })
                      .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              if (myCallback != null){
                                  JSONObject object = new JSONObject();
                                  object.put("code","2");
                                  myCallback.invokeAndKeepAlive(object);
                              }
                          }
                      })
                      .show();
          }
        });
        iv_delete_talk.setOnClickListener(v -> {
            clickCloseTalk();
        });
        iv_replay_screenshot.setOnClickListener(v -> {
            clickPlaybackScreenshot();
        });
        iv_replay_record.setOnClickListener(v -> {
            clickPlaybackRecord();
        });
        iv_replay_pause.setOnClickListener(v -> {
            // Tag "1" means paused, with the play icon shown. The layout starts it at "1", so the
            // first tap plays.
            mPlay = false;
            if ("1".equals(iv_replay_pause.getTag())) {
                iv_replay_pause.setImageResource(R.drawable.button_xml_pause_playing_unselected);
                iv_replay_pause.setTag("0");
                mPlay = true;
                rl_play_menu.setVisibility(View.VISIBLE);
            } else {
                iv_replay_pause.setImageResource(R.drawable.button_xml_replay_play_unselected);
                iv_replay_pause.setTag("1");
                mPlay = false;
                rl_play_menu.setVisibility(View.GONE);
            }
            // The cost prompt applies only when switching to play. Pausing never asks.
            boolean reportLiuLiang = false;
            if ("1".equals(sounds[1])) {
                reportLiuLiang = true;
            }
            if (reportLiuLiang && NetUtils.getNetWorkState(getContext()) == 0 && mPlay) {
                // play copies mPlay at tap time for the OK handler.
                boolean play = mPlay;
                if (mPromptDialog == null
                        || (!mPromptDialog.isShowing() && !ViewUtils.isDestroyed(VideoPlayActivity.this))) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getContext())
                            .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    clickPlaybackPause(play, calendar);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel puts the button back into the paused state it had
                                    // before the dialog.
                                    iv_replay_pause.setImageResource(R.drawable.button_xml_replay_play_unselected);
                                    iv_replay_pause.setTag("1");
                                    mPlay = false;
                                    rl_play_menu.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            });
                    mPromptDialog = builder.create();
                    mPromptDialog.show();
                }
            } else {
                clickPlaybackPause(mPlay, calendar);
            }
        });

        // A device status other than 1 shows the offline cover and hides the play button.
        // Otherwise, in live mode, the cover stays up until the camera is LIVEPLAYING.
        if (mCameraInfo.getEzDeviceInfo() != null && mCameraInfo.getEzDeviceInfo().getStatus() != 1) {
            iv_cover.setImageDrawable(getResources().getDrawable(R.drawable.offline));
            iv_offiline.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.INVISIBLE);
        } else {
            iv_play.setVisibility(View.VISIBLE);
            iv_offiline.setVisibility(View.GONE);

            if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                if (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                    rl_cover_play.setVisibility(View.GONE);
                } else {
                    rl_cover_play.setVisibility(View.VISIBLE);
                }
            }
        }


    }


    /**
     * Not cancelable, so it closes only through its OK button, which does nothing else.
     */
    private void showMicrophoneFailedDialog() {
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
        // Storage radio handler. Front storage sets position 0 and reloads at once. Center storage
        // first asks the HTTP service for the channel's cloud status with the SDK access token,
        // with the progress dialog up until a reply or failure. Status 1 selects cloud; -2, -1, 0
        // and 2 select device storage and show a toast for their case.
        if (checkedId == rb_front_storage.getId()) {

            selectCloudStoragePosition = 0;
            initCloudStorageLabel();
        } else {

            // Without channel info no status can be requested; the toast is shown and the radio
            // stays checked.
            EZCameraInfo cameraInfo = mCameraInfo.getEzCameraInfo();
            if (null == cameraInfo) {// 如果没有则提示禁用

                ToastUtils.show(R.string.request_data_empty);
                return;
            }

            mProgressDialog.show();
            HttpUtils.getCloudStorageStatus(YSModule.getEzOpenSdkInstance().getEZAccessToken().getAccessToken(), deviceSerial, cameraInfo.getCameraNo(), new Callback<GetCloudStorageStatusResponseBean>() {

                @Override
                public void onResponse(retrofit2.Call<GetCloudStorageStatusResponseBean> call, Response<GetCloudStorageStatusResponseBean> response) {

                    GetCloudStorageStatusResponseBean info = response.body();
                    // A null body or a code other than "200" reloads the timeline with the
                    // position selected before the request, as a failed request does.
                    if (info != null && info.getCode().equals("200")) {

                        // Any status not listed keeps the previous position and shows no toast.
                        int type = info.getData().getStatus();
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
                        // The timeline reloads before the toast, using the position chosen above.
                        initCloudStorageLabel();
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
                    } else {
                        initCloudStorageLabel();
                        ToastUtils.show(R.string.request_data_empty);
                    }

                    mProgressDialog.dismiss();
                }

                @Override
                public void onFailure(retrofit2.Call<GetCloudStorageStatusResponseBean> call, Throwable t) {

                    // A failed request reloads the timeline with the position held before the
                    // request, then dismisses the progress dialog.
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

        // Builds a search range from 00:00:00 to 23:59:59 of the chosen day, stops the timeline,
        // and starts the device search for position 0 or the cloud search for position 1. The
        // radio listener is detached while setChecked runs, because each setChecked would
        // otherwise call clickStoragePositionSelect and start another request.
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

        TimeAxisView timeShaftView = getView(R.id.timeShaftView);
        timeShaftView.stop();
        rg_storage_position.setOnCheckedChangeListener(null);
        if (selectCloudStoragePosition == 0) {

            rb_center_storage.setChecked(false);
            rb_front_storage.setChecked(true);
            timeShaftView.setPlayVideoType(TimeAxisView.SD_VIDEO);
            mProgressDialog.show();
            // The task's onPostExecute dismisses the progress dialog shown just before.
            new SearchRecordFileFromDeviceTask(calStart, calEnd, timeShaftView, mCameraInfo).execute();
        } else if (selectCloudStoragePosition == 1) {

            rb_center_storage.setChecked(true);
            rb_front_storage.setChecked(false);
            timeShaftView.setPlayVideoType(TimeAxisView.CLOUD_VIDEO);
            mProgressDialog.show();
            new SearchRecordFileFromCloudTask(calStart, calEnd, timeShaftView, mCameraInfo).execute();
        }
        rg_storage_position.setOnCheckedChangeListener(radioGroupListener);

    }


    /**
     * Maps the device's talk capability to a number. 0 means no talk or unknown, 1 means half
     * duplex, which openLiveTalkUI turns into hold-to-talk, and 2 means full duplex, which becomes
     * tap-to-toggle.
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

        // Acts only while live play runs. It flips mOpenLiveTalkUI, then opens the talk panel for
        // the current orientation or closes it. A device without talk gets a toast and nothing
        // changes.
        if (mCameraInfo != null && mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {

            int talkType = getTalkType();
            if (talkType == 0) {

                ToastUtils.show(R.string.not_support_speak);
                return;
            }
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
        // Closes the panel of the current orientation and reopens sound when the camera's setting
        // says so.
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
        // Used by closeAll, which closes the sound right afterwards, so the sound setting is not
        // consulted here.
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
        // Shows the talk panel for the requested orientation and attaches the speak icon handler
        // for the talk type. For half duplex, the voice session starts once here; each press then
        // switches sending on and each release switches it off. For full duplex, each tap starts
        // or stops the whole session. The pan-tilt panel of the same orientation closes first.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mOpenLiveTalkUI) {
                iv_live_talk.setTag("1");
                iv_live_talk.setImageResource(R.drawable.speak_sel);
            }
            closeCloudOperator();
            rl_talk.setVisibility(View.VISIBLE);
            ImageView iv_speak_icon = getView(R.id.iv_speak_icon);
            if (talkType == 1) {

                if (isSpeak) {
                    tv_talk_time.setVisibility(View.VISIBLE);
                    iv_speak_icon.setImageResource(R.drawable.speaking);
                } else {
                    tv_talk_time.setVisibility(View.GONE);
                    iv_speak_icon.setImageResource(R.drawable.press_speak);
                }
                ToastUtils.show("开始对讲");
                // Only one of the two listeners stays attached, so a panel reopened with another
                // talk type does not keep the old handler.
                iv_speak_icon.setOnClickListener(null);
                iv_speak_icon.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                // The press time is kept so the release can measure how long the
                                // icon was held.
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
                                // The up event is consumed only after a hold longer than one
                                // second: 1500 ms returns true and 400 ms returns false.
                                return (System.currentTimeMillis() - talkOffsetTime) > 1000;
                        }
                        return false;
                    }
                });

                // Device sound is closed before the voice session starts and stays closed until
                // the panel closes.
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

                        if (!isSpeak) {

                            initTalkTime();
                            // Tap to talk: sound is closed while sending and reopens on stop if
                            // the camera's sound setting is on.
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
            ImageView iv_land_speak_icon = getView(R.id.iv_land_speak_icon);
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

        // Closes the portrait panel, resets the talk icon and timer, stops the voice session, and
        // reopens sound when the camera's setting is on.
        rl_talk.setVisibility(View.GONE);
        iv_live_talk.setImageResource(R.drawable.button_xml_speak_unselected);
        iv_live_talk.setTag("0");
        mOpenLiveTalkUI = false;
        closeTalkTime();
        isSpeak = false;
        if (mEZPlayer != null) {

            mEZPlayer.stopVoiceTalk();
        }
        if (mCameraInfo.getOpenSound()) {

            mEZPlayer.openSound();
        }
    }


    /**
     * 关闭横屏对讲
     */
    private void clickLandCloseTalk() {

        // Landscape counterpart of clickCloseTalk. It also hides the overlay and brings back the
        // play menu.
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
        // Remove any pending tick first so repeated presses never run two timers. Message
        // UPDATE_TALK_TIME drives the portrait talk time, and the first tick comes 1 s later.
        mHandler.removeMessages(UPDATE_TALK_TIME);
        mHandler.sendEmptyMessageDelayed(UPDATE_TALK_TIME, 1000);
    }


    /**
     * 关闭对讲时间
     */
    private void closeTalkTime() {

        tv_talk_time.setVisibility(View.GONE);
        tv_talk_time.setText(R.string.init_time);
        talkSecond = 0;
        // Removing UPDATE_TALK_TIME stops the portrait talk time from counting further.
        mHandler.removeMessages(UPDATE_TALK_TIME);
    }


    /**
     * 初始化横屏对讲时间
     */
    private void initLandTalkTime() {

        tv_land_talk_time.setVisibility(View.VISIBLE);
        tv_land_talk_time.setText(R.string.init_time);
        landtalkSecond = 0;
        // Same as initTalkTime for the landscape timer, using message UPDATE_LAND_TALK_TIME.
        mHandler.removeMessages(UPDATE_LAND_TALK_TIME);
        mHandler.sendEmptyMessageDelayed(UPDATE_LAND_TALK_TIME, 1000);
    }


    /**
     * 关闭横屏对讲时间
     */
    private void closeLandTalkTime() {

        tv_land_talk_time.setVisibility(View.GONE);
        tv_land_talk_time.setText(R.string.init_time);
        landtalkSecond = 0;
        mHandler.removeMessages(UPDATE_LAND_TALK_TIME);
    }


    /***************************************录制相关******************************************/

    public void clickLiveRecord() {

        // Toggles local recording. Each of the three record buttons flips its own tag, and the
        // landscape button's new tag decides the action. "1" starts recording to <external
        // path><videoDir><accId>/<millis>.mp4. "0" stops it and shows a thumbnail of the file for
        // three seconds. Nothing happens unless live play or playback is running.
        if (mCameraInfo == null) {

            return;
        }
        ImageView iv_thumbnail = findViewById(R.id.iv_thumbnail);
        TextView tv_record = findViewById(R.id.tv_record);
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

                FileUtils.createDirs(FileUtils.getExternalPath() + Constants.videoDir + accId + "/");
                recordFile = FileUtils.getExternalPath() + Constants.videoDir + accId + "/" + System.currentTimeMillis() + ".mp4";

                ToastUtils.show("开始录制");
                // updateRecordUI starts the on-screen clock before the player is told to write the
                // file.
                updateRecordUI(true, tv_record);
                ezPlayer.startLocalRecordWithFile(recordFile);
            } else {

                ToastUtils.show("录制结束");
                updateRecordUI(false, tv_record);
                ezPlayer.stopLocalRecord();
                iv_thumbnail.setVisibility(View.VISIBLE);
                //设置缩略图
                ImageUtils.get().loadVideo(getContext(), recordFile, iv_thumbnail);
                // The activity may be gone after three seconds, so the hide checks that first.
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


    /**
     * Captures the current frame on a new thread and writes it as <millis>.jpg into the account's
     * photo folder. Back on the UI thread, it shows the picture as a thumbnail for four seconds,
     * or shows a failure toast when the capture returned null.
     */
    public void clickLiveScreenshot() {
        if (mCameraInfo == null) return;
        final ImageView iv_thumbnail = findViewById(R.id.iv_thumbnail);
        final EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        if (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING || mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKING) {
            new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = ezPlayer.capturePicture();
                    final String picName = System.currentTimeMillis() + ".jpg";
                    FileUtils.createDirs(FileUtils.getExternalPath() + Constants.photoDir + accId + "/");
                    FileUtils.saveBitmap(FileUtils.getExternalPath() + Constants.photoDir + accId + "/", picName, bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                ToastUtils.show("截屏成功");
                                iv_thumbnail.setVisibility(View.VISIBLE);
                                ImageUtils.get().loadImage(getContext(), FileUtils.getExternalPath() + Constants.photoDir + accId + "/" + picName, iv_thumbnail);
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



    /**
     * Playback recording uses the same toggle as live recording.
     */
    public void clickPlaybackRecord() {
        clickLiveRecord();
    }


    /**
     * 回看录像：同步竖屏和横屏两个录像按钮的状态，并开始或结束本地录像。
     */
    public void changePlaybackRecord(boolean isChecked) {
        // Sets both record buttons from isChecked instead of toggling them, and acts only in
        // PLAYBACK mode. setPlayBackStopUI calls it with false to end a recording when playback
        // ends.
        ImageView iv_thumbnail = findViewById(R.id.iv_thumbnail);
        TextView tv_record = findViewById(R.id.tv_record);
        EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        boolean isRecord;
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
                isRecord = false;
            } else {
                iv_record_land.setTag("1");
                iv_record_land.setImageResource(R.drawable.video_sel);
                isRecord = true;
            }
            if (isRecord) {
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
     * Acts only in PLAYBACK mode. The timeline is given this activity and the player, and is
     * stopped first. With isChecked true and playback not already running, a listener is attached
     * and the timeline starts playing; the listener then reports the start and the end. With
     * isChecked false the timeline stays stopped.
     */
    public void clickPlaybackPause(boolean isChecked, Calendar playbackTime) {
        if (mCameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK) {
            final TimeAxisView timeAxisView = getView(R.id.timeShaftView);
            timeAxisView.setActivity(this);
            final EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
            timeAxisView.setEzPlayer(ezPlayer);
            timeAxisView.stop();
            if (isChecked) {
                TimeAxisView.OnEndedListener onEndedListener = new TimeAxisView.OnEndedListener() {
                    @Override
                    public void onStarted() {
                        // On start, the flow label restarts, the pause button shows playing, the
                        // status becomes PLAYBACKING, and sound opens 3 s later if the setting is
                        // on and the activity still exists.
                        updateRealPlayFlowTv(mCameraInfo, ezPlayer, tv_rate, surfaceView);
                        iv_replay_pause.setImageResource(R.drawable.button_xml_pause_playing_unselected);
                        iv_replay_pause.setTag("0");
                        rl_play_menu.setVisibility(View.VISIBLE);
                        mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKING);
                        setPlayBackStartUI();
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
                        // On end, the flow timer stops, the button shows paused again, and the
                        // stop UI ends any recording in progress.
                        if (updateRealPlayFlowTimer != null) {
                            updateRealPlayFlowTimer.cancel();
                        }
                        iv_replay_pause.setImageResource(R.drawable.button_xml_replay_play_unselected);
                        iv_replay_pause.setTag("1");
                        rl_play_menu.setVisibility(View.GONE);
                        setPlayBackStopUI();
                        mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKSTOP);
                    }
                };
                if (mCameraInfo.getStatus() != CameraInfo.CameraStatus.PLAYBACKING) {
                    timeAxisView.setOnEndedListener(onEndedListener);
                    timeAxisView.play();
                }
            } else {
                timeAxisView.stop();
            }
        }
    }


    /**
     * 回放结束时的显示
     */
    private void setPlayBackStopUI() {
        // Checks the record button of the current orientation and ends the recording when that
        // button shows it as active.
        rl_cover_play.setVisibility(View.VISIBLE);
        iv_cover.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.VISIBLE);
        tv_rate.setVisibility(View.GONE);
        rl_play_menu.setVisibility(View.GONE);
        if (isScreenPortrait()) {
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
        // Loads the alarm's day and seeks to playbackTime seconds before the alarm. For alarmTime
        // 10:00:30 with playbackTime 30, the start is 10:00:00, and the timeline cursor is set to
        // 10*3600 + 0*60 + 0 = 36000 seconds into the day. When files are found, the pause button
        // is clicked to start playing.
        Date date = DateUtil.parseDate(alarmTime, DateUtil.DEFAULT_DATETIME_FORMAT);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.SECOND, -playbackTime);
        Date playbackDate = c.getTime();
        final int hour = playbackDate.getHours();
        final int minute = playbackDate.getMinutes();
        final int second = playbackDate.getSeconds();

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

        final TimeAxisView timeAxisView = findViewById(R.id.timeShaftView);
        final TextView tv_date = getView(R.id.tv_date);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        tv_date.setText(dateFormat.format(date));

        mProgressDialog.show();
        // An anonymous subclass overrides onPostExecute to add the seek and the auto-play to the
        // usual file handling.
        new SearchRecordFileFromDeviceTask(startTime, endTime, timeAxisView, mCameraInfo) {
            @Override
            protected void onPostExecute(List<EZDeviceRecordFile> files) {
                mProgressDialog.dismiss();
                if (files == null || files.size() == 0) {
                    ToastUtils.show("当前没有设备存储录像");
                    timeAxisView.setRecordFilesDevice(null, null, null);
                    timeAxisView.setCameraInfo(null);
                    timeAxisView.invalidate();
                    return;
                }
                timeAxisView.setRecordFilesDevice(files, startTime, endTime);
                timeAxisView.setCameraInfo(mCameraInfo);
                timeAxisView.setPlayVideoType(TimeAxisView.SD_VIDEO);// 预览
                timeAxisView.setCurrentTime(hour * 3600 + minute * 60 + second);
                timeAxisView.invalidate();
                // The pause handler flips its tag, so this click starts play when the button shows
                // paused.
                iv_replay_pause.performClick();
            }
        }.execute();
    }


    /**
     * Searches device storage only, for the whole given day. Cloud results load through
     * initCloudStorageLabel instead.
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

        TimeAxisView timeAxisView = findViewById(R.id.timeShaftView);
        mProgressDialog.show();
        new SearchRecordFileFromDeviceTask(startTime, endTime, timeAxisView, mCameraInfo).execute();
    }



    /**
     * The chosen date is written into the passed calendar, which is the shared date field when
     * called from the date label. The timeline then reloads from a copy of that date.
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
                TextView tv_date = getView(R.id.tv_date);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                tv_date.setText(dateFormat.format(date));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                onTimeShaftDateChange(calendar);
            }

        });
        datePick.show();
    }


    /**
     * Switches between live view and playback, using ll_live's visibility as the current mode:
     * gone returns to live, visible moves into playback. Both directions release the ad player,
     * stop local recording and the flow label, and bind the player to mHandler and the surface.
     * Entering playback closes pan-tilt and talk, stops real play, and loads either the alarm
     * playback or the given day's device recordings.
     */
    public void clickPlayback(final Calendar recordDate) {
        if (mCameraInfo == null) return;
        isPlayedAd = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Without network it returns before any state changes.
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
        final TextView tv_record = getView(R.id.tv_record);

        ImageView iv_live_record = getView(R.id.iv_live_record);
        iv_live_record.setImageResource(R.drawable.button_xml_video_unselected);
        iv_live_record.setTag("0");

        ImageView iv_replay_record = getView(R.id.iv_replay_record);
        iv_replay_record.setImageResource(R.drawable.button_xml_video_unselected);
        iv_replay_record.setTag("0");

        if (updateRealPlayFlowTimer != null) {
            updateRealPlayFlowTimer.cancel();
            tv_rate.setVisibility(View.GONE);
        }
        updateRecordUI(false, tv_record); // 关闭录像UI

        final EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        final SurfaceView surfaceView = getView(R.id.surfaceView);
        final ImageView iv_replay = getView(R.id.iv_replay);
        // For encrypted devices, the verification code saved for the serial is given to the
        // player. Without a saved code, none is set.
        if (mCameraInfo.getEzDeviceInfo() != null && mCameraInfo.getEzDeviceInfo().getIsEncrypt() == 1) { // 加密传输的视频
            String serial = mCameraInfo.getEzDeviceInfo().getDeviceSerial();
            String verifyCode = DataManager.getInstance().getDeviceSerialVerifyCode(serial);
            if (!TextUtils.isEmpty(verifyCode)) {
                ezPlayer.setPlayVerifyCode(verifyCode);
            }
        }

        // Player messages, including MSG_REMOTEPLAYBACK_PLAY_FAIL, reach MyHandler.
        ezPlayer.setHandler(mHandler);
        final SurfaceHolder surfaceHold = surfaceView.getHolder();
        ezPlayer.setSurfaceHold(surfaceHold);
        // surfaceDestroyed on this callback runs closeAll, which stops whichever mode is active
        // when the surface goes away.
        surfaceHold.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeAll();
            }
        });
        final FrameLayout fl_display = getView(R.id.fl_display);
        iv_stop = getView(R.id.iv_stop);
        iv_move = getView(R.id.iv_move);
        ll_replay = getView(R.id.ll_replay);
        ll_live = getView(R.id.ll_live);
        rl_cover_play = getView(R.id.rl_cover_play);
        rl_play_menu = getView(R.id.rl_play_menu);
        iv_cover = getView(R.id.iv_cover);
        iv_play = getView(R.id.iv_play);

        rl_play_menu.setVisibility(View.GONE);
        // Local recording stops before the mode switch. The record tags are reset so the next
        // record tap starts a new recording.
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
            ImageView iv_replay_pause = getView(R.id.iv_replay_pause);
            iv_replay_pause.setImageResource(R.drawable.button_xml_replay_play_unselected);
            iv_replay_pause.setTag("1");
            rl_play_menu.setVisibility(View.GONE);
            // The status becomes PLAYBACKSTOP while the mode is LIVE. clickLivePlay sets
            // LIVEPLAYING when play starts again.
            mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKSTOP);
            timeShaftView.stop();
        } else { // 实时预览→回看
            // A running pan-tilt panel and talk panel are closed before leaving live view.
            if (mCameraInfo.isMoving()) {
                closeCloudOperator(); // 如果有在云台控制，关闭云台控制
            }
            if (mOpenLiveTalkUI) {
                clickCloseTalk();  // 关闭语音对话UI
            }
            // The storage banner area is shown while in playback.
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
            // Real play stops and the status becomes LIVESTOP while the mode is PLAYBACK. The
            // timeline listener sets PLAYBACKING once playback starts.
            ezPlayer.stopRealPlay();
            mCameraInfo.setStatus(CameraInfo.CameraStatus.LIVESTOP);

            // An alarm extra seeks to the alarm; otherwise the whole day of recordDate is
            // searched.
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

                TimeAxisView timeAxisView = getView(R.id.timeShaftView);
                mProgressDialog.show();
                new SearchRecordFileFromDeviceTask(startTime, endTime, timeAxisView, mCameraInfo).execute();
            }
        }
    }


    /**
     * Pauses the ad if it is playing, hides the ad area, and cancels each HTTP call in setCall
     * that is not yet cancelled. The calls stay in the set.
     */
    private void stopPlayAndDownloadYSAd() {
        try {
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


    /**
     * Starts live view. It refuses when preview is not allowed for a scanned device, finishes when
     * camera data is missing, and stops when the network is down. It then applies the current
     * quality to the buttons, sets mode LIVE, and gives the player its code, handler and surface.
     * It starts real play and falls back to another level if startRealPlay returns false.
     */
    public void clickLivePlay(){

        if(mIsScanOtherDevice && mPreview == 0){
            ToastUtils.show(R.string.no_right);
            closeAll();
            return;
        }

        if(mCameraInfo == null || mCameraInfo.getEzDeviceInfo() == null || mCameraInfo.getEzCameraInfo() == null){
            ToastUtils.show(R.string.video_not_play);
            finish();
            return;
        }
        EZDeviceInfo ezDeviceInfo = mCameraInfo.getEzDeviceInfo();
        final EZCameraInfo ezCameraInfo = mCameraInfo.getEzCameraInfo();

        if (!ConnectionDetector.isNetworkAvailable(getContext())) {
            ToastUtils.show(R.string.network_off);
            closeAll();
            return;
        }

        final ImageView iv_volume = getView(R.id.iv_volume);

        setUpVideoLevel(ezCameraInfo);

        mCameraInfo.setMode(CameraInfo.CameraMode.LIVE);
        final TextView tv_rate = getView(R.id.tv_rate);
        final RelativeLayout rl_cover_play = getView(R.id.rl_cover_play);

        final EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        if(ezPlayer == null){
            ToastUtils.show("播放失败，请检查设备");
            return;
        }
        if (ezDeviceInfo.getIsEncrypt() == 1){
            String deviceSerial = ezDeviceInfo.getDeviceSerial();
            String verifyCode = DataManager.getInstance().getDeviceSerialVerifyCode(deviceSerial);
            if (!TextUtils.isEmpty(verifyCode)){
                ezPlayer.setPlayVerifyCode(verifyCode);
            }
        }
        ezPlayer.setHandler(mHandler);

        SurfaceHolder holder = surfaceView.getHolder();
        // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored from API 11, where the type is set
        // automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        ezPlayer.setSurfaceHold(holder);

        holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });


        // A false return means the start request failed. The failed level is dropped and the next
        // one is tried.
        if(!ezPlayer.startRealPlay()){
            autoChangeVideoQualityLevel(ezCameraInfo.getVideoLevel());
        }
        // Sound opens 5 s after the start request if the camera's setting is on. If openSound
        // returns false, it is tried once more after another 3 s. Both steps check that the
        // activity still exists.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                    if(mCameraInfo.getOpenSound()){
                        boolean ret = ezPlayer.openSound();
                        iv_volume.setTag("1");
                        iv_volume.setImageResource(R.drawable.volume);
                        mCameraInfo.setOpenSound(true);


                        if (!ret){//声音开启失败时延时重试
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!ViewUtils.isDestroyed(VideoPlayActivity.this)){
                                        ezPlayer.openSound();
                                    }
                                }
                            }, 3000);
                        }
                    }

                }
            }
        },5000);
        rl_cover_play.setVisibility(View.GONE);
        // The status becomes LIVEPLAYING at once. mStatus reaches 3 only when
        // MSG_REALPLAY_PLAY_SUCCESS arrives.
        mCameraInfo.setStatus(CameraInfo.CameraStatus.LIVEPLAYING);
        mCameraInfo.setCheckedFlow(false);
        mCameraInfo.setCheckedWifi(false);

        // Starts the per-second flow label and data-limit check.
        updateRealPlayFlowTv(mCameraInfo,ezPlayer,tv_rate,surfaceView);

        try {
            // The display region is set with null rects before any zoom. Exceptions from it are
            // only logged.
            ezPlayer.setDisplayRegion(true, null, null);
        } catch (PlaySDKException e) {
            e.printStackTrace();
        } catch (InnerException e) {
            e.printStackTrace();
        }

        mRealPlayTouchListener = new CustomTouchListener() {//视频操作时的触摸监听
            @Override
            public boolean canZoom(float scale) {
                // Zoom is allowed only while mStatus is 3, which the play-success message sets.
                if (mStatus != 3) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean canDrag(int direction) {
                // canDrag returns false for every direction, so dragging never moves the picture.
                if (mStatus != 3) {
                    return false;
                }
                if (mEZPlayer != null && direction != 0 && 1 == direction) {
                }
                return false;
            }

            @Override
            public void onZoom(float fScale) {
                if (mEZPlayer != null) {
                }
            }

            @Override
            public void onZoomChange(float scale, CustomRect oRect, CustomRect curRect) {
                if (mStatus == 3) {
                    // Scales just above 1 are raised to 1.1, so 1.05 becomes 1.1 and any zoom-in
                    // is at least 1.1.
                    if (scale > 1 && scale < 1.1f) {
                        scale = 1.1f;
                    }
                    setPlayScaleUI(scale, oRect, curRect);
                }
            }

            public void startDrag(int direction, float moveDistanceX,
                                  float moveDistanceY) {
            }

            @Override
            public void onDrag(int direction, float moveDistanceX,
                               float moveDistanceY) {
                if (mEZPlayer != null) {
                    startDrag(direction, moveDistanceX, moveDistanceY);
                }
            }

            @Override
            public void onEnd(int direction) {
            }

            @Override
            public void onSingleClick() {
            }

            @Override
            public void onDoubleClick(View view, MotionEvent motionEvent) {
            }
        };


        surfaceView.setOnTouchListener(mRealPlayTouchListener);//设置监听
    }


    /**
     * Called on MSG_REALPLAY_PLAY_SUCCESS. It gives the touch listener the screen size in pixels
     * and resets the picture to scale 1.0.
     */
    private void setRealPlaySvLayout() throws InnerException, PlaySDKException {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕尺寸
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        mRealPlayTouchListener.setSacaleRect(4, 0, 0, screenWidth, screenHeight);
        setPlayScaleUI(1.0f, null, null);

    }


    /**
     * Scale 1.0 shows the whole picture and is stored. A scale equal to the stored one only moves
     * the shown region and returns without storing. Any other scale sets the region and is stored.
     * Exceptions from the player are logged and ignored.
     */
    private void setPlayScaleUI(float playScale, CustomRect prevRect, CustomRect curRect) {
        if (playScale == 1.0f) {//全屏
            try {
                if (mEZPlayer != null) mEZPlayer.setDisplayRegion(false, null, null);
            } catch (BaseException e) {
                e.printStackTrace();
            }
        } else if (mPlayScale == playScale) {
            try {
                if (mEZPlayer != null) mEZPlayer.setDisplayRegion(true, prevRect, curRect);
            } catch (BaseException e) {
                e.printStackTrace();
            }
            return;
        } else {
            try {
                if (mEZPlayer != null) {
                    mEZPlayer.setDisplayRegion(true, prevRect, curRect);
                }
            } catch (BaseException e) {
                e.printStackTrace();
            }
        }
        mPlayScale = playScale;
    }


    /**
     * Drops the level that failed. With no level left it shows a toast and finishes; otherwise it
     * switches to the first remaining level. For {FLUNET, BALANCED, HD} with HD failing, {FLUNET,
     * BALANCED} is left and FLUNET is tried. setQualityMode comes back here when that level fails
     * too, so levels are tried in turn until one plays or the set is empty.
     */
    private void autoChangeVideoQualityLevel(EZConstants.EZVideoLevel fromLevel) {
        videoQualitySet.remove(fromLevel);
        if (videoQualitySet.isEmpty()) {
            // 事与愿违，最终没有到播放起来。
            ToastUtils.show("视频播放失败，请检查设备");
            finish();
        } else if (!ViewUtils.isDestroyed(this)) {
            Iterator<EZConstants.EZVideoLevel> it = videoQualitySet.iterator();
            if (it.hasNext()) {
                EZConstants.EZVideoLevel goToLevel = it.next();
                ToastUtils.show(R.string.change_video_quality_level_prompt, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
                setQualityMode(goToLevel,mCameraInfo,tv_quality_changing);
            }
        }
    }


    /**
     * Hides the cover and starts the ad player if it exists and is idle.
     */
    private void playAdVideo() {
        RelativeLayout coverLayout = getView(R.id.rl_cover_play);
        coverLayout.setVisibility(View.GONE);
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }


    /**
     * Marks the ad as played, releases its player, and moves on to live play or playback. The jump
     * button, completion and errors all end here.
     */
    private void setHavePlayAd() {
        isPlayedAd = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        loadAdVideoSuccessOrFailNext();
    }


    /**
     * Plays a downloaded ad on the video surface in live mode, when the ad is neither paused nor
     * already played. The source is prepared asynchronously. Once prepared, the covers hide, the
     * jump and countdown buttons show, and a per-second countdown runs from the length in whole
     * seconds. Completion, an error, or an exception during setup all continue through
     * setHavePlayAd.
     */
    private void startPlayAdVideo(File path) {
        if (!ViewUtils.isDestroyed(getActivity())) {

            if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {//广告只在直播状态下播放
                final SurfaceView sv_act_video_ad = getView(R.id.surfaceView);
                sv_act_video_ad.setBackgroundResource(R.color.alph);
                SurfaceHolder sh_act_video_ad = sv_act_video_ad.getHolder();
                sh_act_video_ad.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                // The activity's own SurfaceHolder callbacks are empty.
                sh_act_video_ad.addCallback(this);

                if (!mIsPauseYsAd) {
                    if(!isPlayedAd){
                        if (mediaPlayer != null) {
                            try {
                                mediaPlayer.setDataSource(getContext(), Uri.parse(path.getAbsolutePath()));
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        setHavePlayAd();
                                    }
                                });
                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        setHavePlayAd();
                                        return false;
                                    }
                                });

                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        showVideoAdsJumpAndCountDown();
                                        rl_video_ad.setVisibility(View.GONE);
                                        rl_cover_play.setVisibility(View.GONE);
                                        mediaPlayer.start();
                                        // Integer division drops partial seconds, so 15800 ms
                                        // gives 15.
                                        final int duration = mediaPlayer.getDuration() / 1000;
                                        mAdVideoTimer = new Timer();
                                        mAdVideoCount = 0;
                                        mAdVideoTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // The first run comes at once, so a 15 s ad shows
                                                // 15s, 14s and so on. At 0s, after 16 ticks, the
                                                // buttons hide and the timer stops.
                                                final int countDownTime = duration - mAdVideoCount++;
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mBtnActVideoCountDown.setText(countDownTime + "s");
                                                        if (countDownTime == 0) {
                                                            hideVideoAdsJumpAndCountDown();
                                                            mAdVideoTimer.cancel();
                                                        }
                                                    }
                                                });
                                            }
                                        }, 0, 1000);
                                    }
                                });
                                sv_act_video_ad.setVisibility(SurfaceView.INVISIBLE);
                                sv_act_video_ad.setVisibility(SurfaceView.VISIBLE);

                            } catch (Exception e) {
                                ToastUtils.show("请勿频繁操作");
                                setHavePlayAd();
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }


    private void hideVideoAdsJumpAndCountDown(){
        mBtnActVideoCountDown.setVisibility(View.GONE);
        mBtnActVideoJump.setVisibility(View.GONE);
    }


    private void showVideoAdsJumpAndCountDown(){
        mBtnActVideoCountDown.setVisibility(View.VISIBLE);
        mBtnActVideoJump.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the ad area and buttons, then continues in the current mode. In live mode it starts
     * live play, after the cost prompt when reminders are on and the network state is 0. In
     * playback it loads the chosen day.
     */
    private void loadAdVideoSuccessOrFailNext() {
        rl_video_ad.setVisibility(View.GONE);
        hideVideoAdsJumpAndCountDown();

        if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
            boolean isShowPlayWarning = "1".equals(sounds[1]) ? true : false;
            if (isShowPlayWarning && NetUtils.getNetWorkState(getContext()) == 0) {
                if (!ViewUtils.isDestroyed(this)) {
                    if (mPromptDialog == null || !mPromptDialog.isShowing()) {
                        if(!ViewUtils.isDestroyed(this)){
                            mPromptDialog = new CustomDialog.Builder(getContext())
                                    .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            clickLivePlay();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            closeAll();
                                        }
                                    })
                                    .create();
                            mPromptDialog.show();
                        }
                    }
                }
            } else {
                clickLivePlay();
            }
        } else {
            clickPlayback(calendar);
        }
    }


    /**
     * Plays live at once when the ad has been played, or for test devices. Otherwise it resumes
     * the ad first, and the ad's end leads back to live play through setHavePlayAd.
     */
    private void livePlayStart() {
        if (isPlayedAd) {
            clickLivePlay();
        } else if (!mIsTestDevice) {
            playAdVideo();
        } else {
            clickLivePlay();
        }
    }


    /**
     * Runs allowDoNext at once unless reminders are on and the network state is 0. In that case
     * the cost prompt decides, and notAllowDoNext runs on cancel. Either callback may be null.
     */
    private void checkMobileNetWork(final BaseActivity.DoNext allowDoNext,final BaseActivity.DoNext notAllowDoNext) {
        hideVideoAdsJumpAndCountDown();

        boolean isShowPlayWarning = "1".equals(sounds[1]) ? true : false;
        if (isShowPlayWarning && NetUtils.getNetWorkState(getContext()) == 0) {
            showNetworkPrompt(allowDoNext,notAllowDoNext);
        } else {
            if(allowDoNext != null){
                allowDoNext.onNext();
            }
        }
    }


    private void showNetworkPrompt(final BaseActivity.DoNext allowDoNext,final BaseActivity.DoNext notAllowDoNext){
        // && binds tighter than ||, so the dialog is built when none exists, or when the old one
        // is hidden and the activity is alive.
        if (mPromptDialog == null || !mPromptDialog.isShowing() && !ViewUtils.isDestroyed(this)) {
            mPromptDialog = new CustomDialog.Builder(getContext())
                    .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(allowDoNext != null){
                                allowDoNext.onNext();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(notAllowDoNext != null){
                                notAllowDoNext.onNext();
                            }
                        }
                    })
                    .create();
            mPromptDialog.show();
        }
    }


    /**
     * 点击后全部停止播放和录像等，然后展示封面内容
     */
    public void clickStop() {
        // Stops playback and shows the cover. In landscape the stop button also serves as play:
        // tag "1" means stopped, so a tap resumes live view or playback after the cost check and
        // returns. Tag "0" flips to "1" and the stop goes ahead. Portrait taps always stop.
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
            if ("1".equals(iv_stop.getTag())) {
                // 根据当前模式和状态判断
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                    if (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVESTOP || mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPAUSE) {
                        checkMobileNetWork(new DoNext() {
                            @Override
                            public void onNext() {
                                iv_stop.setImageResource(R.drawable.stop);
                                iv_stop.setTag("0");
                                livePlayStart();
                            }
                        }, null);
                    }
                    // Live mode returns even when it is not stopped, so a tap in any other live
                    // status does nothing.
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
        if (isScreenPortrait()) {
            ImageUtils.get().loadImage(getContext(), R.drawable.offline, iv_cover);
        } else {
            ImageUtils.get().loadImage(getContext(), R.drawable.offline, iv_cover);
        }
        if (!isSurfaceDestroyed) {
            // Fetches a fresh cover in the background unless the screen is being torn down.
            new GetCoverTask(iv_cover, mCameraInfo.getEzDeviceInfo().getDeviceSerial(), mCameraInfo.getEzCameraInfo().getCameraNo()).execute();
        }

        final TextView tv_rate = getView(R.id.tv_rate);
        final RelativeLayout rl_play_menu = getView(R.id.rl_play_menu);
        EZPlayer player = mCameraInfo.getEzPlayer();

        if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
            rl_talk.setVisibility(View.GONE);
            isSpeak = false;
            closeTalkTime();
            // Live teardown runs in this order: sound, voice talk, local recording, then real
            // play. All talk and record buttons then return to off and the pan-tilt panel closes.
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

            if (updateRealPlayFlowTimer != null) {
                updateRealPlayFlowTimer.cancel();
            }
            // The label hides 500 ms later, after any tick already posted by the flow timer has
            // run; such a tick would set the label visible again.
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
            // In playback, the player stops after the timeline and the recording have been reset.
            player.stopPlayback();
            mCameraInfo.setStatus(CameraInfo.CameraStatus.PLAYBACKSTOP);

        }
    }


    /**
     * 全部关闭资源
     */
    public void closeAll() {

        // Stops everything without the landscape play toggle of clickStop: in landscape the stop
        // button only ever moves to "1". Live teardown goes through closeTalkNotOpenSound, and the
        // cover fetch checks for missing device or channel info. Called from onPause, onStop,
        // surface loss, the cost-prompt cancel and the data-limit dialog.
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
            if (mCameraInfo.getEzDeviceInfo() != null && mCameraInfo.getEzCameraInfo() != null) {
                new GetCoverTask(iv_cover, mCameraInfo.getEzDeviceInfo().getDeviceSerial(), mCameraInfo.getEzCameraInfo().getCameraNo()).execute();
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
     * Sets the icon, the tag, the player's sound and the stored camera sound flag together, so
     * later sound restores follow this choice.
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
     * Opens or closes the pan-tilt control for the current orientation and records the state in
     * both mOpenLiveCloudOperatorUI and the camera's moving flag. Opening in portrait hides the
     * landscape overlay and any talk panel. Opening in landscape shows the overlay with the hand
     * guide and hides the landscape talk panel and play menu.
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
                closeLandCloudOperator();
                // 打开
                mOpenLiveCloudOperatorUI = true;
                mCameraInfo.setMoving(true);
                iv_move.setImageResource(R.drawable.cloud_sel);
                iv_move.setTag("1");
                if (rl_talk.getVisibility() == View.VISIBLE) {
                    clickCloseTalk();
                }
                rl_cloud.setVisibility(View.VISIBLE);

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
            if (isScreenPortrait()) {
                closeCloudOperator();
            } else {
                closeLandCloudOperator();
            }
        }
    }


    /**
     * Portrait close: hides the panel and clears both open flags. The camera flag is skipped when
     * no camera is loaded.
     */
    private void closeCloudOperator() {
        rl_cloud.setVisibility(View.GONE);
        iv_move.setImageResource(R.drawable.button_xml_cloud_unselected);
        iv_move.setTag("0");
        mOpenLiveCloudOperatorUI = false;

        if (mCameraInfo != null) {
            mCameraInfo.setMoving(false);
        }
    }


    /**
     * Landscape close: it also closes the quality list, resets the direction arrows and removes
     * the overlay.
     */
    private void closeLandCloudOperator() {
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


    /**
     * Closes the quality list if it is open.
     */
    public void onSurfaceTouch() {
        if (isScreenPortrait() && (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING
                || mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKING)) {
        }
        if (ll_quality.getVisibility() == View.VISIBLE) {
            ll_quality.setVisibility(View.GONE);
        }
    }



    /**
     * Receives the two values the full-screen direction view reports to onMoved as angle and
     * length. The value with the larger magnitude picks the axis, and its sign picks the way: (3,
     * -5) gives UP, (4, 1) gives RIGHT, and a tie goes to the second value. The arrow updates on
     * every move, but a START goes out only after 1000 ms or a reset.
     */
    public void onFullScreenCloudMove(double vectorLengthX, double vectorLengthY) {
        if (mCameraInfo.isMoving()) {
            View iv_fullScreenHandGuide = getView(R.id.iv_fullScreenHandGuide);
            if (iv_fullScreenHandGuide.getVisibility() == View.VISIBLE) {
                iv_fullScreenHandGuide.setVisibility(View.GONE);
            }
            SteerView.Direction direction;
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
            // ptzOption sends START and then, 300 ms later, STOP, so each accepted move is a short
            // step.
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
        // Resets the throttle so the next drag sends at once, and hides all arrows.
        lastLandOperatoCloudTime = 0;
        initLandCloudDirectionImage(SteerView.Direction.DEFAULT);
    }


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
     * 更新录像界面
     */
    public void updateRecordUI(final boolean isStartRecord, final TextView timeText) {
        // Starting replaces any running clock with one that adds a second per tick through
        // mHandler; stopping cancels it and hides the label. The first tick runs at once, so the
        // label reads 00:01 right away and 01:15 after 75 ticks. The pattern has no hours, so 3661
        // s shows 01:01.
        recordTime = 0;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        // 时长按 UTC 格式化，半小时时区不会多出分钟
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (isStartRecord) {
            if (updateRecordTimer != null) {
                updateRecordTimer.cancel();
            }
            updateRecordTimer = new Timer();
            updateRecordTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recordTime += 1;
                            if (timeText != null) {
                                // recordTime * 1000 turns seconds into the milliseconds Date
                                // needs.
                                timeText.setText(dateFormat.format(new Date(recordTime * 1000)));
                            }
                        }
                    });
                }
            };
            if (timeText != null) {
                timeText.setVisibility(View.VISIBLE);
            }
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


    /**
     * Highlights the current level in #269BF5, turns the other three white, hides the picker and
     * sets the label. A level outside these four leaves every view unchanged.
     */
    private void setUpVideoLevel(EZCameraInfo ezCameraInfo) {
        TextView liuchang = getView(R.id.tv_quality_liuchang);
        TextView junheng = getView(R.id.tv_quality_junheng);
        TextView gaoqing = getView(R.id.tv_quality_gaoqing);
        TextView chaoqing = getView(R.id.tv_quality_chaoqing);
        TextView tv_quality_choose = getView(R.id.tv_quality);
        LinearLayout ll_quality = getView(R.id.ll_quality);

        int videoLevel = ezCameraInfo.getVideoLevel().getVideoLevel();

        if (videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()) {
            liuchang.setTextColor(Color.parseColor("#FFFFFF"));
            junheng.setTextColor(Color.parseColor("#269BF5"));
            gaoqing.setTextColor(Color.parseColor("#FFFFFF"));
            chaoqing.setTextColor(Color.parseColor("#FFFFFF"));
            ll_quality.setVisibility(View.GONE);
            tv_quality_choose.setText("均衡");
        } else if (videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
            liuchang.setTextColor(Color.parseColor("#FFFFFF"));
            junheng.setTextColor(Color.parseColor("#FFFFFF"));
            chaoqing.setTextColor(Color.parseColor("#FFFFFF"));
            gaoqing.setTextColor(Color.parseColor("#269BF5"));
            ll_quality.setVisibility(View.GONE);
            tv_quality_choose.setText("高清");
        } else if (videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            liuchang.setTextColor(Color.parseColor("#269BF5"));
            junheng.setTextColor(Color.parseColor("#FFFFFF"));
            gaoqing.setTextColor(Color.parseColor("#FFFFFF"));
            chaoqing.setTextColor(Color.parseColor("#FFFFFF"));
            ll_quality.setVisibility(View.GONE);
            tv_quality_choose.setText("流畅");
        } else if (videoLevel == EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.getVideoLevel()) {
            chaoqing.setTextColor(Color.parseColor("#269BF5"));
            junheng.setTextColor(Color.parseColor("#FFFFFF"));
            liuchang.setTextColor(Color.parseColor("#FFFFFF"));
            gaoqing.setTextColor(Color.parseColor("#FFFFFF"));
            ll_quality.setVisibility(View.GONE);
            tv_quality_choose.setText("超清");
        }

    }


    /**
     * Each second, on the main thread, reads the total stream bytes, shows the rate and the total,
     * and checks the data limit. No new bytes give a black background; new bytes give a
     * transparent one. For a previous count of 2097152 and a current count of 2150400, the delta
     * is 53248 B, shown as 52.00 k/s and 2.05 MB. The timer starts at once and replaces any
     * earlier one.
     */
    private void updateRealPlayFlowTv(final CameraInfo myCamera, final EZPlayer ezPlayer, final TextView tv, final SurfaceView surfaceView) {
        surfaceView.setBackgroundResource(R.drawable.offline);
        mStreamFlow = 0L;
        if (null != updateRealPlayFlowTimer) {
            updateRealPlayFlowTimer.cancel();
        }
        updateRealPlayFlowTimer = new Timer();
        updateRealPlayFlowTimerTask = new TimerTask() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        long flow = ezPlayer.getStreamFlow();
                        tv.setVisibility(View.VISIBLE);
                        long flowDelta = flow - mStreamFlow;
                        if (flowDelta <= 0) {
                            surfaceView.setBackgroundResource(R.color.black00);
                        } else {
                            surfaceView.setBackgroundResource(R.color.alph);
                        }

                        // A count smaller than before gives 0.00 k/s instead of a negative rate.
                        if (flowDelta < 0) {
                            flowDelta = 0;
                        }
                        float streamKBytes = flowDelta / 1024F;
                        String streamFormat = "%.2f k/s ";
                        String streamText = String.format(streamFormat, streamKBytes);
                        float flowMB = flow / (1024F * 1024F );
                        String flowFormat = "%.2f MB ";
                        String flowMBText = String.format(flowFormat, flowMB);
                        tv.setText(streamText + " " + flowMBText);
                        mStreamFlow = ezPlayer.getStreamFlow();
                        // sounds[1] switches the data reminder on, sounds[2] selects the data limit
                        boolean isReminded =   "1".equals(sounds[1]);
                        if (isReminded) {
                            if (!myCamera.isCheckedWifi()) {
                                myCamera.setCheckedWifi(true);
                            }
                        }
                        String flowstr ="";
                        // Only network state 0 is checked against the limit.
                        if(NetUtils.getNetWorkState(getContext()) == 0 ){
                            if (isReminded) {
                                String flowLevel = sounds[2];
                                // Levels "1" to "6" give 5, 10, 15, 20, 30 and 50 MB. "0" means no
                                // limit and ends the tick, and any other value falls back to 5 MB.
                                switch (flowLevel) {
                                    case "0":
                                        flowstr = "";
                                        break;
                                    case "1":
                                        flowstr = "5M";
                                        break;
                                    case "2":
                                        flowstr = "10M";
                                        break;
                                    case "3":
                                        flowstr = "15M";
                                        break;
                                    case "4":
                                        flowstr = "20M";
                                        break;
                                    case "5":
                                        flowstr = "30M";
                                        break;
                                    case "6":
                                        flowstr = "50M";
                                        break;
                                    default:
                                        flowstr = "5M";
                                        break;

                                }
                                if (TextUtils.isEmpty(flowstr)) {
                                    return;

                                }

                                // When the total passes the limit, the camera's flow flag is set
                                // and showWifiFlowRemind stops play and asks; with level "2", that
                                // happens on the first tick above 10 MB. isNoticeOverFlow keeps
                                // this to one prompt.
                                if (!isNoticeOverFlow) {
                                    if (flowstr.equals("5M")) {
                                        if (flowMB > 5) {
                                            myCamera.setCheckedFlow(true);
                                            showWifiFlowRemind(myCamera, ezPlayer, "将要超过流量限额，播放将产生流量费用");                                            }
                                    } else if (flowstr.equals("10M")) {
                                        if (flowMB > 10) {
                                            myCamera.setCheckedFlow(true);
                                            showWifiFlowRemind(myCamera, ezPlayer, "将要超过流量限额，播放将产生流量费用");                                            }
                                    } else if (flowstr.equals("15M")) {
                                        if (flowMB > 15) {
                                            myCamera.setCheckedFlow(true);
                                            showWifiFlowRemind(myCamera, ezPlayer, "将要超过流量限额，播放将产生流量费用");                                            }
                                    } else if (flowstr.equals("20M")) {
                                        if (flowMB > 20) {
                                            myCamera.setCheckedFlow(true);
                                            showWifiFlowRemind(myCamera, ezPlayer, "将要超过流量限额，播放将产生流量费用");    }
                                    } else if (flowstr.equals("30M")) {
                                        if (flowMB > 30) {
                                            myCamera.setCheckedFlow(true);
                                            showWifiFlowRemind(myCamera, ezPlayer, "将要超过流量限额，播放将产生流量费用");                                            }
                                    } else if (flowstr.equals("50M")) {
                                        if (flowMB > 50) {
                                            myCamera.setCheckedFlow(true);
                                            showWifiFlowRemind(myCamera, ezPlayer, "将要超过流量限额，播放将产生流量费用");                                            }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        updateRealPlayFlowTimer.schedule(updateRealPlayFlowTimerTask, 0, 1000);
    }


    /**
     * Raises isNoticeOverFlow and stops playback with closeAll before asking. OK resumes in the
     * current mode: in portrait, live goes through clickLivePlay and playback through
     * clickPlaybackPause; in landscape the stop button is reset to "0" first. Cancel leaves
     * playback stopped.
     */
    private void showWifiFlowRemind(CameraInfo myCamera, EZPlayer ezPlayer, String title) {
        isNoticeOverFlow = true;
        closeAll();
        new CustomDialog.Builder(getContext())
                .setMessage(title)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE){
                            if (isScreenPortrait()) {
                                clickLivePlay(); // 回复取流
                            } else {
                                iv_stop.setImageResource(R.drawable.stop);
                                iv_stop.setTag("0");
                                livePlayStart();
                            }
                        }else if(mCameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK){
                            if (isScreenPortrait()) {
                                clickPlaybackPause(true,calendar);
                            } else {
                                iv_stop.setImageResource(R.drawable.stop);
                                iv_stop.setTag("0");
                                clickPlaybackPause(true,null);
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }


    /**
     * Switches the channel's quality; without network it stops at a toast. It stores the level and
     * updates the buttons first, then calls the SDK's setVideoLevel through an RxJava Flowable on
     * the schedulers RxUtil supplies. On success, live play restarts with 500 ms between stop and
     * start, and falls back to another level if the start fails. A stopped or paused live view
     * only keeps the level.
     */
    private void setQualityMode(final EZConstants.EZVideoLevel mode, final CameraInfo cameraInfo, final TextView tv) {
        if (!ConnectionDetector.isNetworkAvailable(getContext())) {
            ToastUtils.show(R.string.network_off);
            return;
        }
        cameraInfo.getEzCameraInfo().setVideoLevel(mode.getVideoLevel());
        setUpVideoLevel(cameraInfo.getEzCameraInfo());
        tv.setVisibility(View.VISIBLE);
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull FlowableEmitter<Object> emitter) throws Exception {
                try {
                    YSModule.getEzOpenSdkInstance().setVideoLevel(cameraInfo.getEzCameraInfo().getDeviceSerial(),
                                    cameraInfo.getEzCameraInfo().getCameraNo(), mode.getVideoLevel());
                    emitter.onNext(new Object());
                } catch (BaseException e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).compose(RxUtil.<Object>rxScheduleHelper()).subscribeWith(new ResourceSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                // Results are ignored once the activity is destroyed.
                if (!ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                    int level = mode.getVideoLevel();
                    if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                        cameraInfo.getEzCameraInfo().setVideoLevel(level);
                        EZPlayer ezPlayer = cameraInfo.getEzPlayer();
                        ezPlayer.stopRealPlay();
                        // SystemClock.sleep blocks the calling thread for the pause between stop
                        // and start.
                        SystemClock.sleep(500);
                        if (!ezPlayer.startRealPlay()) {
                            autoChangeVideoQualityLevel(mode);
                        }
                    } else if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVESTOP || cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPAUSE) {
                        cameraInfo.getEzCameraInfo().setVideoLevel(level);
                    }
                    tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable t) {
                // On error, a BaseException goes through handlePlayFail's error-code switch; any
                // other error tries another level.
                if (!ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                    tv.setVisibility(View.GONE);
                    if (t instanceof BaseException) {
                        BaseException e = (BaseException) t;
                        handlePlayFail(e.getErrorInfo());
                    } else {
                        autoChangeVideoQualityLevel(mode);
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * Portrait means anything other than a requested landscape orientation, including an
     * unspecified one.
     */
    private boolean isScreenPortrait() {
        return getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }


    /**
     * Runs on a new thread. It sends the command with START, waits 300 ms and sends STOP for the
     * same command, so each call is a short step. Errors and interrupts are logged and end the
     * step.
     */
    private void ptzOption(final EZCameraInfo ezCameraInfo, final EZConstants.EZPTZCommand command, final EZConstants.EZPTZAction action) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            YSModule.getEzOpenSdkInstance().controlPTZ(ezCameraInfo.getDeviceSerial(), ezCameraInfo.getCameraNo(), command, action, 1);
                            Thread.sleep(300);
                            YSModule.getEzOpenSdkInstance().controlPTZ(ezCameraInfo.getDeviceSerial(), ezCameraInfo.getCameraNo(), command, EZConstants.EZPTZAction.EZPTZActionSTOP, 1);
                        } catch (BaseException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }


    /**
     * Switches between the portrait and landscape layouts for the current mode and status. Going
     * to landscape hides the titles, goes full screen, shows the landscape live controls or moves
     * the playback controls over the video, and carries the talk and pan-tilt panels over. Going
     * to portrait restores the status bar padding and the 210 dp player height, brings back the
     * portrait controls and panels, and resets the stop button to "0".
     */
    private void toggleScreenOrientation(CameraInfo cameraInfo) {
        View ll_land = findViewById(R.id.ll_land);
        View rl_video_title;
        SurfaceView surfaceView = getView(R.id.surfaceView);
        ImageView ivStop = getView(R.id.iv_stop);
        ImageView ivMove = getView(R.id.iv_move);
        // 全屏视频的对讲按钮
        ImageView ivTalkLand = getView(R.id.iv_talk_land);
        // 全屏视频的云台控制按钮
        ImageView ivMoveLand = getView(R.id.iv_move_land);
        rl_video_title = getView(R.id.rl_video_title);
        View rl_play = getView(R.id.rl_play);
        ImageView imagePlayIcon = getView(R.id.iv_play);
        RelativeLayout rlPlayCover = getView(R.id.rl_cover_play);
        ImageView ivCover = getView(R.id.iv_cover);

        LinearLayout llReplay = getView(R.id.ll_replay);

        RelativeLayout rl_play_menu = getView(R.id.rl_play_menu);
        FrameLayout fl_display = getView(R.id.fl_display);
        View ll_play_back_operate = getView(R.id.ll_play_back_operate);
        View line_play_back_under_opearte = getView(R.id.line_play_back_under_opearte);
        View ll_play_back_date_select = getView(R.id.ll_play_back_date_select);
        View timeShaftView = getView(R.id.timeShaftView);
        //非横屏模式，设置成横屏模式
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rl_video_title.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rl_title.setVisibility(View.GONE);
            rootView.setPadding(0, 0, 0, 0);
            if (cameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                ivStop.setVisibility(View.VISIBLE);
                ll_land.setVisibility(View.VISIBLE);
                ivMoveLand.setVisibility(View.VISIBLE);
                ivTalkLand.setVisibility(View.VISIBLE);
                ivMove.setVisibility(View.GONE);
            } else if (cameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK) {
                ivStop.setVisibility(View.VISIBLE);
                ll_land.setVisibility(View.VISIBLE);
                ivMoveLand.setVisibility(View.GONE);
                ivTalkLand.setVisibility(View.GONE);
                ivMove.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The -70 dp top margin and the 70 dp bottom margin shift the display and the menu
                // by the same amount for the landscape playback layout.
                layoutParams.topMargin = ScreenUtil.dip2px(getContext(), -70);
                fl_display.setLayoutParams(layoutParams);

                ll_play_back_operate.setVisibility(View.GONE);
                line_play_back_under_opearte.setVisibility(View.GONE);
                ll_play_back_date_select.setVisibility(View.GONE);

                RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                menuLayoutParams.bottomMargin =  ScreenUtil.dip2px(getContext(), 70);
                rl_play_menu.setLayoutParams(menuLayoutParams);
                timeShaftView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                rg_storage_position.setVisibility(View.GONE);
            }
            //停止状态下隐藏播放图标和封面
            if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVESTOP || cameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKSTOP) {
                imagePlayIcon.setVisibility(View.GONE);
                rlPlayCover.setVisibility(View.GONE);
                ivCover.setVisibility(View.GONE);

            } else if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                //设置横屏状态下需要重置语音计时  即可
                if (isSpeak) {
                    // Carry the talk time over to the landscape counter and swap which tick
                    // message is pending. Only one of UPDATE_TALK_TIME and UPDATE_LAND_TALK_TIME
                    // should be queued at a time, so the count goes on from the same second without
                    // double ticking. The portrait branch does the reverse.
                    landtalkSecond = talkSecond;
                    mHandler.removeMessages(UPDATE_TALK_TIME);
                    mHandler.sendEmptyMessageDelayed(UPDATE_LAND_TALK_TIME, 1000);
                }
                // clickMove with the current flag reopens the pan-tilt panel in the landscape
                // layout if it was open. An open talk panel is rebuilt for landscape. With neither
                // open, the talk panel is closed, which reopens sound if the setting is on.
                if(mOpenLiveTalkUI){
                    clickMove(mOpenLiveCloudOperatorUI);
                    openLiveTalkUI(getTalkType());
                }else {
                    if (mOpenLiveCloudOperatorUI) {
                        clickMove(mOpenLiveCloudOperatorUI);
                    } else {
                        clickLandCloseTalk();
                        clickMove(mOpenLiveCloudOperatorUI);
                    }
                }
            }
            // This hides the status bar. SYSTEM_UI_FLAG_VISIBLE in the portrait branch is 0 and
            // clears every system UI flag.
            rl_play.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl_play.setLayoutParams(params);
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FLAG_FULLSCREEN hides the status bar for the whole window; the portrait branch
            // clears it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rl_title.setVisibility(View.VISIBLE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rl_play.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ViewGroup.LayoutParams params = rl_play.getLayoutParams();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The player area goes back to a fixed 210 dp height.
            params.height = ScreenUtil.dip2px(getContext(), 210);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_play.setLayoutParams(params);
            rl_video_title.setVisibility(View.VISIBLE);
            rootView.setPadding(0, ViewUtils.getStatusBarHeight(getContext()), 0, 0);

            if (cameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                ll_land.setVisibility(View.GONE);
                ivMove.setVisibility(View.VISIBLE);
            } else if (cameraInfo.getMode() == CameraInfo.CameraMode.PLAYBACK) {
                rg_storage_position.setVisibility(View.VISIBLE);
                ivStop.setVisibility(View.GONE);
                ll_land.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = ScreenUtil.dip2px(getContext(), 0);
                fl_display.setLayoutParams(layoutParams);

                ll_play_back_operate.setVisibility(View.VISIBLE);
                line_play_back_under_opearte.setVisibility(View.GONE);
                ll_play_back_date_select.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                menuLayoutParams.bottomMargin =  ScreenUtil.dip2px(getContext(), 0);
                rl_play_menu.setLayoutParams(menuLayoutParams);
                timeShaftView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVESTOP || cameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKSTOP) {
                rl_play_menu.setVisibility(View.GONE);
                // Only a stopped live view shows the play icon; stopped playback shows just the
                // cover.
                if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVESTOP)
                    imagePlayIcon.setVisibility(View.VISIBLE);
                rlPlayCover.setVisibility(View.VISIBLE);
                ivCover.setVisibility(View.VISIBLE);
            } else if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                //切换竖屏时同步语音计时
                if (isSpeak) {
                    // Mirror of the landscape switch: copy the landscape count back, drop
                    // UPDATE_LAND_TALK_TIME and queue UPDATE_TALK_TIME, so the two timers never run
                    // together.
                    talkSecond = landtalkSecond;
                    mHandler.removeMessages(UPDATE_LAND_TALK_TIME);
                    mHandler.sendEmptyMessageDelayed(UPDATE_TALK_TIME, 1000);
                }

                // Re-applies pan-tilt for portrait, then moves an open talk panel from the
                // landscape layout to the portrait one.
                clickMove(mOpenLiveCloudOperatorUI);
                if (mOpenLiveTalkUI) {
                        changeOrientationCloseLandTalkUI();
                    openLiveTalkUI(getTalkType());
                } else {
                    clickCloseTalk();
                }
            }
            //重置停止按钮状态
            ivStop.setImageResource(R.drawable.stop);
            ivStop.setTag("0");

        }
        onSurfaceTouch();
    }


    /**
     * Hides the landscape talk panel without stopping the voice session, so openLiveTalkUI can
     * continue it in portrait.
     */
    private void changeOrientationCloseLandTalkUI(){
        rl_land_talk.setVisibility(View.GONE);
        fl_land_display.setVisibility(View.GONE);
        iv_talk_land.setImageResource(R.drawable.button_xml_land_speak_unselected);
        iv_talk_land.setTag("0");
        closeLandTalkTime();
        rl_play_menu.setVisibility(View.VISIBLE);
    }


    /**
     * Asks for the device verification code. OK saves it for the serial, gives it to the player,
     * starts real play, and opens sound 5 s later if the setting is on. Cancel only shows a toast.
     * The keyboard opens with the dialog and closes on either button.
     */
    public void initDialog(final EZPlayer ezPlayer) {
        builder = new InputDialog.Builder(getContext());
        builder.setTitle("请输入设备验证码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String verifyCode = builder.getEditText().getText().toString();
                DataManager.getInstance().setDeviceSerialVerifyCode(mCameraInfo.getEzDeviceInfo().getDeviceSerial(), verifyCode);
                ezPlayer.setPlayVerifyCode(verifyCode);
                KeyBoardUtils.closeKeybord(builder.getEditText(), getContext());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraInfo.getOpenSound()) {
                            ezPlayer.openSound();
                        }
                    }
                }, 5000);
                ezPlayer.startRealPlay();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyBoardUtils.closeKeybord(builder.getEditText(), getContext());
                ToastUtils.show("未输入验证码，无法查看");
            }
        });
        dialog = builder.create();
        dialog.show();
        KeyBoardUtils.openKeybord(builder.getEditText(), getContext());
    }




    private void handleDeviceStorageMessage(List<EZStorageStatus> storageStatusList) {
        Gson gson = new Gson();
        if (storageStatusList != null) {
            for (EZStorageStatus storageStatus : storageStatusList) {
            }
        }
    }


    /**
     * 播放失败处理
     */
    private void handlePlayFail(Object object) {
        // Takes the error code from an ErrorInfo, or 0 for anything else, and passes it on with
        // the current level, provided the camera and channel are loaded.
        int errorCode = 0;
        if (object != null && object instanceof ErrorInfo) {
            errorCode = ((ErrorInfo) object).errorCode;
        }
        if (mCameraInfo != null && mCameraInfo.getEzCameraInfo() != null)
            updateRealPlayFailUI(errorCode, mCameraInfo.getEzCameraInfo().getVideoLevel());
    }


    /**
     * 更新无法获取码流或者错误码的UI界面
     */
    private void updateRealPlayFailUI(int errorCode, EZConstants.EZVideoLevel videoLevel) {
        // Chooses the reaction by error code. Code 0, 400034 and unlisted codes drop the current
        // level and try another. 400035 and 400036 clear the saved code, stop play and ask for a
        // new code. 395546 stops play. 400902, 400901, 400903 and 380045 only show a toast.
        // Pending toasts are cleared first.
        EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        ToastUtils.clear();
        switch (errorCode) {
            default:
                autoChangeVideoQualityLevel(videoLevel);
                break;
            case 400902:
                ToastUtils.show(R.string.realplay_access_token_error);
                break;
            case 400035:
                EZDeviceInfo deviceInfo = mCameraInfo.getEzDeviceInfo();
                if (deviceInfo != null) {
                    // 清除已保存的验证码，停止播放并弹出验证码输入框
                    DataManager.getInstance().setDeviceSerialVerifyCode(deviceInfo.getDeviceSerial(), null);
                    ezPlayer.closeSound();
                    ezPlayer.stopRealPlay();
                    initDialog(ezPlayer);
                } else
                    ToastUtils.show(R.string.operate_fail);
                break;
            case 400036:
                EZDeviceInfo ezDeviceInfo = mCameraInfo.getEzDeviceInfo();
                if (ezDeviceInfo != null) {
                    // 清除已保存的验证码，停止播放并弹出验证码输入框
                    DataManager.getInstance().setDeviceSerialVerifyCode(ezDeviceInfo.getDeviceSerial(), null);
                    ezPlayer.closeSound();
                    ezPlayer.stopRealPlay();
                    initDialog(ezPlayer);
                } else
                    ToastUtils.show(R.string.operate_fail);
                break;
            case 395546:
                // 未获码流则停止播放
                ToastUtils.show(R.string.realplay_fail_device_getstream_fail);
                ezPlayer.closeSound();
                ezPlayer.stopRealPlay();
                break;
            case 400901:// 该设备不存在
                ToastUtils.show(R.string.realplay_fail_device_not_exist);
                break;
            case 400903:// 关闭设备绑定
                ToastUtils.show(R.string.realplay_fail_close_device_bind);
                break;
            case 400034:
                autoChangeVideoQualityLevel(videoLevel);
                break;
            case 380045://回放转发此链接已断开
                ToastUtils.show(R.string.remoteplayback_over_link);
                break;
        }
    }


    /**
     * 对讲出错处理
     */
    private void handleVoiceTalkFailed(ErrorInfo errorInfo) {

        // Maps talk failures to toasts. Grouped codes share one message, and unlisted codes or a
        // null error get the general failure message.
        if (errorInfo != null){
            switch (errorInfo.errorCode) {
                case 400901:// 该设备不存在
                    ToastUtils.show(R.string.realplay_fail_device_not_exist);
                    break;
                case 361002:
                case 361001:
                case 360001:
                case 360002:
                    ToastUtils.show(R.string.realplay_play_talkback_request_timeout);
                    break;
                case 382101:
                case 382102:
                case 382103:
                    ToastUtils.show(R.string.realplay_play_talkback_network_exception);
                    break;
                case 400904:
                    ToastUtils.show(R.string.realplay_play_talkback_fail_ison);
                    break;
                case 400905:
                    ToastUtils.show(R.string.realplay_play_talkback_fail_privacy);
                    break;
                default:
                    ToastUtils.show(R.string.realplay_play_talkback_fail);
                    break;
            }
        }
        else
            ToastUtils.show(R.string.realplay_play_talkback_fail);
    }


    @Override
    protected void initInject() {

    }


    /**
     * 指点事件
     *
     * @param oldDirection 上一个方向
     * @param newDirection 下一个方向
     */
    @Override
    public void onDirectionChange(SteerView.Direction oldDirection, SteerView.Direction newDirection) {

    }


    /**
     * 指点事件
     *
     * @param direction 方向
     */
    @Override
    public void onDirection(SteerView.Direction direction) {
        // Direction commands are throttled to at most one per 1000 ms. For example, a command at
        // t=0 is sent, one at t=600 is dropped and one at t=1001 is sent. Only START actions go
        // out from here. STOP is never throttled.
        long currentTime = System.currentTimeMillis();
        if(lastOperatoCloudTime == 0||currentTime - lastOperatoCloudTime > 1000 || direction == SteerView.Direction.STOP) {
            lastOperatoCloudTime = currentTime;
            switch (direction) {
                case UP:
                    Log.e("返回数据", "遥感 上" + direction);
                    ptzOption(mCameraInfo.getEzCameraInfo(), EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART);
                    break;
                case DOWN:
                    Log.e("返回数据", "遥感 下" + direction);
                    ptzOption(mCameraInfo.getEzCameraInfo(), EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART);
                    break;
                case LEFT:
                    Log.e("返回数据", "遥感 左" + direction);
                    ptzOption(mCameraInfo.getEzCameraInfo(), EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART);
                    break;
                case RIGHT:
                    Log.e("返回数据", "遥感 右" + direction);
                    ptzOption(mCameraInfo.getEzCameraInfo(), EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART);
                    break;
                case STOP:
                    // Resetting to 0 lets the next direction after a release go out at once.
                    lastOperatoCloudTime = 0;
                    break;
            }
        }

    }


    public void onSurfaceTouchFinished() {

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Sets the storage banner's close button and its title.
     */
    private void initAdBanner(){
        getView(R.id.iv_storage_ad_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView(R.id.rl_storage_ad).setVisibility(View.GONE);
            }
        });
        ((TextView)getView(R.id.tv_storage_ad_title)).setText("萤石广告");
        List<String> list = new ArrayList<>();
    }




    /**
     * 加载默认轮播图
     */
    private void loadDefaultBanner() {
        // Starts the banner with an empty page list, 4 s between pages, using CustomViewHolder for
        // the pages.
        List<String> list = new ArrayList<>();

        storage_ad_banner.setAutoPlay(true)
                .setDelayTime(4000)
                .setIndicatorGravity(6)
                .setPages(list, new HolderCreator<BannerViewHolder>() {
                    @Override
                    public BannerViewHolder createViewHolder() {
                        return new CustomViewHolder();
                    }
                })
                .start();
    }






    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Opens the speed popup above the speed button during playback; it does nothing in live view
     * or when the popup is already open. Each speed button gets the popup as its tag and the
     * shared listener, and the content view gets the opening button so the listener can relabel
     * it. A button whose text appears in the opening button's text is hidden. The popup is shown
     * above the button with a y offset of minus (button height + menu height).
     */
    public void onClickChangePlaybackSpeed(final View view) {
        if (ll_live.getVisibility() == View.VISIBLE) {
            return;
        } else {
            // 窗口已显示时不再重复弹出
            if (isShowChangePlaybackRateWindow) {
                return;
            }
            PopupWindow popupWindow = new PopupWindow(this);
            ViewGroup menuView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_change_playback_rate, (ViewGroup) getWindow().getDecorView(), false);

            popupWindow.setContentView(menuView);
            popupWindow.getContentView().setTag(view);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                View childAt = menuView.getChildAt(i);
                if (childAt instanceof Button) {
                    Button btn = (Button) childAt;
                    btn.setOnClickListener(mChangePlaybackRateListener);
                    btn.setTag(popupWindow);


                    if (view instanceof Button && ((Button) view).getText().toString().contains(btn.getText())) {
                        childAt.setVisibility(View.GONE);
                    }
                }
            }
            popupWindow.setOutsideTouchable(true);
            // The background drawable is set together with outside touch so that a tap outside the
            // popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowChangePlaybackRateWindow = false;
                }
            });
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED specs gives the menu's full height before it is shown.
            popupWindow.getContentView().measure(spec, spec);
            popupWindow.showAsDropDown(view, 0, -(view.getHeight() + popupWindow.getContentView().getMeasuredHeight()));

            isShowChangePlaybackRateWindow = true;

        }
    }


    /**
     * Created on the main thread with the no-argument constructor, so it handles messages on the
     * main looper. Player results, talk timer ticks and storage results all arrive here.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // voice talk started
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS:
                    Log.d("返回数据", "播放成功");
                    break;
                // play failed
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                case EZConstants.EZRealPlayConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL:
                    // A failed live or playback start sets mStatus to 2, which disables zoom, then
                    // handles the error code.
                    mStatus = 2;
                    VideoPlayActivity.this.handlePlayFail(msg.obj);
                    break;
                // start playing
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS:
                    try {
                        // mStatus 3 enables zoom before the layout is reset.
                        mStatus = 3;
                        setRealPlaySvLayout();
                    } catch (InnerException e) {
                        e.printStackTrace();
                    } catch (PlaySDKException e) {
                        e.printStackTrace();
                    }
                    break;
                // voice talk failed
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL:
                    // A talk failure shows the reason in a toast and closes the talk panel of the
                    // current orientation.
                    handleVoiceTalkFailed((ErrorInfo) msg.obj);
                    closeTalk();
                    break;
                // talk timer tick
                case UPDATE_TALK_TIME:
                    talkSecond++;
                    tv_talk_time.setText(getStringById(R.string.talk_time) + TimeUtil.getHMSTime(talkSecond * 1000));
                    // Re-posting the same message keeps the counter ticking once a second until
                    // the pending UPDATE_TALK_TIME message is removed from the handler; after 75
                    // ticks the text shows TimeUtil.getHMSTime(75000).
                    mHandler.sendEmptyMessageDelayed(UPDATE_TALK_TIME, 1000);
                    break;
                // landscape talk timer tick
                case UPDATE_LAND_TALK_TIME:
                    landtalkSecond++;
                    tv_land_talk_time.setText(getStringById(R.string.talk_time) + TimeUtil.getHMSTime(landtalkSecond * 1000));
                    // Landscape tick, handled the same way as the portrait one.
                    mHandler.sendEmptyMessageDelayed(UPDATE_LAND_TALK_TIME, 1000);
                    break;
                // device storage status
                case GET_DEVICE_STORAGE_MESSAGE:
                    handleDeviceStorageMessage((List) msg.obj);
                    break;
            }
        }
    }


    /**
     * get cover image from internet asynchronously
     */
    private class GetCoverTask extends AsyncTask<String, Void, String> {
        /**
         * Fetches a device snapshot in the background. The constructor cancels any earlier task
         * stored on the view under tag_second and stores itself there, so only the latest fetch
         * per view stays live. An SDK error yields an empty string, and a non-empty result is only
         * logged. Once the activity is destroyed, onPostExecute returns at once.
         */
        private ImageView imageView;
        private String deviceSerial;
        private int cameraNo;

        private GetCoverTask(ImageView imageView, String deviceSerial, int cameraNo) {
            Object oldTask = imageView.getTag(R.id.tag_second);
            if (oldTask != null && oldTask instanceof GetCoverTask) {
                ((GetCoverTask) oldTask).cancel(true);
            }
            imageView.setTag(R.id.tag_second, this);

            this.imageView = imageView;
            this.deviceSerial = deviceSerial;
            this.cameraNo = cameraNo;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                result = YSModule.getEzOpenSdkInstance().captureCamera(deviceSerial, cameraNo);
            } catch (BaseException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                return;
            }

            if (!TextUtils.isEmpty(result)) {
                Log.e("返回数据","rrrrrrrrrrrrr=>"+result);
            }
        }
    }


    /**
     * Searches device storage for recordings between the two times and puts them on the timeline.
     * It keeps its own CameraInfo, which shadows the activity's field. A missing camera, a missing
     * channel or an SDK error all give null, which is handled like an empty list.
     */
    private class SearchRecordFileFromDeviceTask extends AsyncTask<Void, Void, List<EZDeviceRecordFile>> {
        private Calendar startTime;
        private Calendar endTime;
        private TimeAxisView timeAxisView;
        private CameraInfo mCameraInfo;

        private SearchRecordFileFromDeviceTask(Calendar stime, Calendar etime, TimeAxisView timeAxisView, CameraInfo mCameraInfo) {
            this.startTime = stime;
            this.endTime = etime;
            this.timeAxisView = timeAxisView;
            this.mCameraInfo = mCameraInfo;
        }

        @Override
        protected List<EZDeviceRecordFile> doInBackground(Void... params) {
            if (mCameraInfo == null) {
                return null;
            }
            EZCameraInfo ezCameraInfo = mCameraInfo.getEzCameraInfo();
            if (ezCameraInfo == null) {
                return null;
            }
            String deviceSerial = ezCameraInfo.getDeviceSerial();
            int cameraNo = ezCameraInfo.getCameraNo();

            try {
                return YSModule.getEzOpenSdkInstance().
                        searchRecordFileFromDevice(deviceSerial, cameraNo, startTime, endTime);
            } catch (BaseException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<EZDeviceRecordFile> list) {
            // Dismisses the progress dialog the caller showed before execute. An empty result
            // clears the timeline's files and camera and shows a toast.
            mProgressDialog.dismiss();

            if (list == null || list.size() == 0) {
                // 显示当前没有设备录像
                ToastUtils.show("当前没有设备存储录像");
                timeAxisView.setRecordFilesDevice(null, null, null);
                timeAxisView.setCameraInfo(null);
                timeAxisView.invalidate();
            } else {
                timeAxisView.setRecordFilesDevice(list, startTime, endTime);
                timeAxisView.setCameraInfo(mCameraInfo);
                timeAxisView.invalidate();
            }

        }
    }


    /**
     * Follows the same flow as the device search, but queries cloud storage and fills the
     * timeline's cloud files. On an SDK error it shows the message in a toast and returns null.
     */
    private class SearchRecordFileFromCloudTask extends AsyncTask<Void, Void, List<EZCloudRecordFile>> {
        private Calendar startTime;
        private Calendar endTime;
        private TimeAxisView timeAxisView;
        private CameraInfo mCameraInfo;

        private SearchRecordFileFromCloudTask(Calendar stime, Calendar etime, TimeAxisView timeAxisView, CameraInfo mCameraInfo) {
            this.startTime = stime;
            this.endTime = etime;
            this.timeAxisView = timeAxisView;
            this.mCameraInfo = mCameraInfo;
        }

        @Override
        protected List<EZCloudRecordFile> doInBackground(Void... params) {
            if (mCameraInfo == null) {
                return null;
            }
            EZCameraInfo ezCameraInfo = mCameraInfo.getEzCameraInfo();
            if (ezCameraInfo == null) {
                return null;
            }
            String deviceSerial = ezCameraInfo.getDeviceSerial();
            int cameraNo = ezCameraInfo.getCameraNo();

            try {
                return YSModule.getEzOpenSdkInstance().
                        searchRecordFileFromCloud(deviceSerial, cameraNo, startTime, endTime);
            } catch (BaseException e) {
                ToastUtils.show(e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<EZCloudRecordFile> list) {
            mProgressDialog.dismiss();

            if (list == null || list.size() == 0) {
                // 显示当前没有云存储录像
                ToastUtils.show("当前没有云存储录像");
                timeAxisView.setRecordFilesCloud(null, null, null);
                timeAxisView.setCameraInfo(null);
                timeAxisView.invalidate();
            } else {
                timeAxisView.setRecordFilesCloud(list, startTime, endTime);
                timeAxisView.setCameraInfo(mCameraInfo);
                timeAxisView.invalidate();
            }

        }
    }


    /**
     * Quality button listener. It colors the tapped button #269BF5 and the rest white, closes the
     * list, sets the label, and switches quality through setQualityMode, which updates the buttons
     * again. A view with another id is only recolored and closes the list.
     */
    private class ClearOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EZConstants.EZVideoLevel videoLevel = null;
            int valueId = 0;
            int vId = v.getId();
            if (vId == R.id.tv_quality_chaoqing) {
                videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR;
                valueId = R.string.super_clear;
            } else if (vId == R.id.tv_quality_gaoqing) {
                videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
                valueId = R.string.hd_clear;
            } else if (vId == R.id.tv_quality_liuchang) {
                videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                valueId = R.string.flunet_clear;
            } else if (vId == R.id.tv_quality_junheng) {
                videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
                valueId = R.string.balanced_clear;
            }

            int[] ids = new int[]{R.id.tv_quality_chaoqing, R.id.tv_quality_gaoqing, R.id.tv_quality_junheng, R.id.tv_quality_liuchang};
            for (int item : ids) {
                TextView textView = getView(item);
                if (item == v.getId()) {
                    textView.setTextColor(Color.parseColor("#269BF5"));
                } else {
                    textView.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
            ll_quality.setVisibility(View.GONE);
            if (videoLevel != null) {
                tv_quality.setText(valueId);
                // 设置清晰度
                setQualityMode(videoLevel, mCameraInfo, tv_quality_changing);
            }
        }
    }


    /**
     * 网络状态改变Receiver
     */
    class NetBroadcastReceiver extends BroadcastReceiver {

        /**
         * Reacts only to CONNECTIVITY_ACTION broadcasts that carry a NetworkInfo. A DISCONNECTED
         * state while live play or playback runs shows a centered toast and clicks the stop
         * button, so the usual clickStop path tears playback down. In landscape, that click also
         * sets the stop button to its play state when it was showing stop.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.DISCONNECTED) {
                        if (mCameraInfo != null && (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING
                                || mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKING)) {
                            Toast toast = Toast.makeText(getContext(), R.string.network_disconn, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            iv_stop.performClick();
                        }
                    }
                }
            }
        }
    }
}
