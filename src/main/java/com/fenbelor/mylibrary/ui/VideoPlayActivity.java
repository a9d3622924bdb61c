package com.fenbelor.mylibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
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
import com.taobao.weex.bridge.JSCallback;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.widget.CustomTouchListener;
import com.fenbelor.mylibrary.ui.banner.Banner;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.module.bean.LoginResponseBean;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.view.CustomDialog;
import com.fenbelor.mylibrary.ui.view.InputDialog;
import com.fenbelor.mylibrary.ui.view.ScreenDirectionView;
import com.fenbelor.mylibrary.ui.view.TimeAxisView;
import com.fenbelor.mylibrary.ui.view.VideoSurfaceView;
import com.fenbelor.ymlibrary.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Screen that plays a camera stream through EZPlayer, with a separate MediaPlayer for the ad
 * video. It takes steering-view directions and surface callbacks, and finishes itself when onNext
 * is called.
 */
public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener,
        SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext {
    private static final int UPDATE_TALK_TIME = 0x1123;
    private static final int UPDATE_LAND_TALK_TIME = 0x1124;
    private static final int GET_DEVICE_STORAGE_MESSAGE = 0x1125;

    public static JSCallback myCallback;
    private long adPlayTime;
    Button btn_change_playback_rate;
    private InputDialog.Builder builder;
    private Calendar calendar;
    ScreenDirectionView ct_fullScreenDirectionView;
    private String deviceSerial;
    private Dialog dialog;
    FrameLayout fl_display;
    FrameLayout fl_land_display;
    View grayLine;
    ImageView img_unread;
    private boolean isNoticeOverFlow;
    private boolean isSpeak;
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
    private int mAdVideoCount;
    private Timer mAdVideoTimer;
    Button mBtnActVideoCountDown;
    Button mBtnActVideoJump;
    private CameraInfo mCameraInfo;
    private EZCameraInfo mEZCameraInfo;
    private EZPlayer mEZPlayer;
    private boolean mIsScanOtherDevice;
    private boolean mIsTestDevice;
    /**
     * 监听网络广播
     */
    private NetBroadcastReceiver mNetBroadcastReceiver;
    private boolean mOpenLiveCloudOperatorUI;
    private boolean mOpenLiveTalkUI;
    private boolean mPlay;
    private int mPlayback;
    private int mPreview;
    private CustomDialog mPromptDialog;
    private String mVerifyCode;
    private MediaPlayer mediaPlayer;
    ProgressBar pb_video_ad;
    private RadioGroup.OnCheckedChangeListener radioGroupListener;
    RadioButton rb_center_storage;
    RadioButton rb_front_storage;
    private String recordFile;
    long recordTime;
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
    String[] sounds;
    SteerView st_cloud_icon;
    Banner storage_ad_banner;
    VideoSurfaceView surfaceView;
    public long talkOffsetTime;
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
    private Timer updateRealPlayFlowTimer;
    private TimerTask updateRealPlayFlowTimerTask;
    private Timer updateRecordTimer;
    private TimerTask updateRecordTimerTask;
    private String userId;
    private boolean isPlayedAd = true;
    private boolean mIsPauseYsAd = true;
    private boolean canSetup = true;
    private boolean needGrayLine = true;
    /**
     * This holds views by id. It is cleared in onDestroy so no references to the destroyed layout
     * are kept.
     */
    private SparseArray<View> views = new SparseArray<>();
    private Handler mHandler = new MyHandler();
    /**
     * This handler is bound to the main looper, so posted work such as mThumbnailGoneRunnable runs
     * on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isSurfaceDestroyed = false;
    private long talkSecond = 0L;
    private long landtalkSecond = 0L;
    private long lastOperatoCloudTime = 0L;
    private long lastLandOperatoCloudTime = 0L;
    private long selectCloudStoragePosition = 0L;
    private boolean isSupportPTZ = false;
    private boolean isFirstEnter = true;
    private Map<SteerView.Direction, ImageView> mPtzImageView = null;
    private CameraInfo.CameraMode mSaveCameraMode = null;
    private LinkedHashSet<EZConstants.EZVideoLevel> videoQualitySet = new LinkedHashSet<>();
    private EZConstants.EZVideoLevel mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
    private EZDeviceInfo mDeviceInfo = null;
    private CustomTouchListener mRealPlayTouchListener = null;
    private int mStatus = 0;
    private float mPlayScale = 1.0F;
    String accId = "";
    String devId = "";
    String platid = "";
    String channel_name = "";
    String userdata = "";
    String soundmethod = "1,1,0,1,1,5";
    int cameraNo = 0;
    private LoginResponseBean userData = null;
    private List<String> rights = new ArrayList<>();
    private String storagePermission = "2";
    /**
     * This hides the thumbnail view. It must run on the UI thread because it changes a view.
     */
    private Runnable mThumbnailGoneRunnable = new Runnable() {
        @Override
        public void run() {
            ((ImageView) findViewById(R.id.iv_thumbnail)).setVisibility(View.GONE);
        }
    };
    /**
     * Calls collected here are cancelled in onDestroy.
     */
    Set<Call> setCall = new HashSet<>();
    private long mStreamFlow = 0L;
    private boolean isShowChangePlaybackRateWindow = false;
    /**
     * Handles the playback-rate buttons. The label is parsed as a number once any "x" or "X" is
     * removed, so "4x" becomes 4. Any other non-digit text makes parseInt throw.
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
                // The time axis speed is changed only when the parsed number matches one of the
                // EZPlaybackRate values.
                if (rate != null) {
                    TimeAxisView timeAxisView = (TimeAxisView) getView(R.id.timeShaftView);
                    timeAxisView.setSpeed(speed);
                    timeAxisView.invalidate();
                }
                // On success, the button stored as the tag of the popup's content view is
                // relabelled with the chosen rate, so it shows the rate now in use. On failure a
                // toast reports it and the label is left as it was.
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

    @Override
    public void onNext() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * A new receiver is registered on every resume and unregistered in onPause. This keeps each
     * registration paired with exactly one unregister.
     */
    @Override // 多次调用
    protected void onResume() {
        super.onResume();

        mNetBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetBroadcastReceiver, mFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 停止广播接收器
        unregisterReceiver(mNetBroadcastReceiver);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The current camera mode is kept before the streams are closed below.
        if (mCameraInfo != null) {
            mSaveCameraMode = mCameraInfo.getMode();
        }
        // While the ad video is playing, it is only paused and marked with mIsPauseYsAd, and the
        // streams are left open. In every other case, including an exception from the player,
        // closeAll runs.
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
            // Leaving the screen always pauses a playing ad video, even when onPause took the
            // closeAll branch.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mIsPauseYsAd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The streams are closed here only when the activity is finishing. isSurfaceDestroyed is
        // raised just for the duration of closeAll and then reset to false.
        if (this.isFinishing()) {
            isSurfaceDestroyed = true;
            closeAll();
            isSurfaceDestroyed = false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        views.clear();
        if (st_cloud_icon != null) {
            st_cloud_icon.stop();
        }
        if (storage_ad_banner != null) {
            storage_ad_banner.stopAutoPlay();
        }

        // Any network calls still in flight are cancelled so their results do not arrive after the
        // views are gone. Calls that are already cancelled are skipped.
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
        // This stops the stream-flow timer so it no longer fires once the activity is destroyed.
        if (updateRealPlayFlowTimer != null) {
            updateRealPlayFlowTimer.cancel();
        }
        // The field is nulled after release so that the null checks in onPause and onStop skip the
        // released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
