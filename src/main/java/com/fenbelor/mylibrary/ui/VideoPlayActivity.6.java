package com.fenbelor.mylibrary.ui;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.DataManager;
import com.fenbelor.mylibrary.ui.utillib.NetUtils;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.CustomDialog;
import com.fenbelor.mylibrary.ui.view.VideoSurfaceView;
import com.fenbelor.ymlibrary.R;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener, SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext{

    private EZPlayer mEZPlayer;
    private CameraInfo mCameraInfo;
    private boolean mIsScanOtherDevice;
    private boolean mIsTestDevice;

    /**
     * Starts true, so the ad counts as played until this flag is cleared.
     */
    private boolean isPlayedAd = true;
    private MediaPlayer mediaPlayer;
    private int mAdVideoCount;
    private Timer mAdVideoTimer;

    VideoSurfaceView surfaceView;

    RelativeLayout rl_video_ad;
    RelativeLayout rl_cover_play;

    Button mBtnActVideoCountDown;
    Button mBtnActVideoJump;
    private boolean mIsPauseYsAd = true;
    private int mPreview;
    private Calendar calendar;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private String deviceSerial;

    private CustomDialog mPromptDialog;
    private LinkedHashSet<EZConstants.EZVideoLevel> videoQualitySet = new LinkedHashSet<>();
    TextView tv_quality_changing;
    private CustomTouchListener mRealPlayTouchListener = null;
    private int mStatus = 0;
    /**
     * 1.0 means the full, unzoomed picture.
     */
    private float mPlayScale = 1.0f;
    TextView tv_rate;
    ImageView iv_volume;
    private Handler mHandler = new MyHandler();
    String[] sounds;

    public void clickLivePlay(){

        // A scanned device with mPreview 0 may not be viewed, so everything is closed before any
        // player work.
        if(mIsScanOtherDevice && mPreview == 0){
            ToastUtils.show(R.string.no_right);
            closeAll();
            return;
        }

        // All three objects are needed below; without them the activity just finishes.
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

        final ImageView iv_volume = (ImageView)getView(R.id.iv_volume);

        // A failed start falls back through autoChangeVideoQualityLevel, which works from
        // videoQualitySet.
        setUpVideoLevel(ezCameraInfo);

        mCameraInfo.setMode(CameraInfo.CameraMode.LIVE);
        final TextView tv_rate = (TextView) getView(R.id.tv_rate);
        final RelativeLayout rl_cover_play = (RelativeLayout)getView(R.id.rl_cover_play);

        final EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        if(ezPlayer == null){
            ToastUtils.show("播放失败，请检查设备");
            return;
        }
        // The stored verify code is applied only to encrypted devices and only when it is
        // non-empty; otherwise the player gets none.
        if (ezDeviceInfo.getIsEncrypt() == 1){
            String deviceSerial = ezDeviceInfo.getDeviceSerial();
            String verifyCode = DataManager.getInstance().getDeviceSerialVerifyCode(deviceSerial);
            if (!TextUtils.isEmpty(verifyCode)){
                ezPlayer.setPlayVerifyCode(verifyCode);
            }
        }
        // The handler is attached before startRealPlay so player messages reach mHandler.
        ezPlayer.setHandler(mHandler);

        SurfaceHolder holder = surfaceView.getHolder();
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


        // A failed start only triggers the level fallback; the steps below still run, so the cover
        // is hidden and the status becomes LIVEPLAYING whatever startRealPlay returns.
        if(!ezPlayer.startRealPlay()){
            autoChangeVideoQualityLevel(ezCameraInfo.getVideoLevel());
        }
        // Sound is opened 5 s after start, only when the camera info asks for it and the activity
        // still exists. The icon and flag are set even if opening fails, and a single retry
        // follows after 3 s without checking its result.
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
        mCameraInfo.setStatus(CameraInfo.CameraStatus.LIVEPLAYING);
        mCameraInfo.setCheckedFlow(false);
        mCameraInfo.setCheckedWifi(false);

        updateRealPlayFlowTv(mCameraInfo,ezPlayer,tv_rate,surfaceView);

        try {
            mEZPlayer.setDisplayRegion(true, null, null);
        } catch (PlaySDKException e) {
            e.printStackTrace();
        } catch (InnerException e) {
            e.printStackTrace();
        }

        mRealPlayTouchListener = new CustomTouchListener() {//视频操作时的触摸监听
            @Override
            public boolean canZoom(float scale) {
                // Zoom is allowed only while mStatus is 3; mStatus starts at 0.
                if (mStatus != 3) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean canDrag(int direction) {
                if (mStatus != 3) {
                    return false;
                }
                if (mEZPlayer != null && direction != 0 && 1 == direction) {
                }
                // Drag is refused for every direction.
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
                    // A scale just above 1 is raised to 1.1, e.g. 1.05 becomes 1.1, while exactly
                    // 1.0 takes the full picture branch in setPlayScaleUI.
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

    private void setRealPlaySvLayout() throws InnerException, PlaySDKException {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕尺寸
        int screenWidth = dm.widthPixels;
        int topHeight = dm.heightPixels;
        // The zoom area is the whole screen, from the origin to the full pixel width and height.
        mRealPlayTouchListener.setSacaleRect(4, 0, 0, screenWidth, topHeight);
        setPlayScaleUI(1.0f, null, null);

    }

    /**
     * 1.0 restores the full picture. A scale equal to the current one only moves the region and
     * returns early, since mPlayScale already holds it. Any other scale moves the region and is
     * then stored. Player errors are only logged.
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
     * Drops the level that just failed and tries the next one. LinkedHashSet keeps insertion
     * order, so the earliest remaining level is picked. Once no level is left the activity
     * finishes. If the activity is already destroyed, nothing is retried.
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
                ToastUtils.show(R.string.change_video_quality_level_prompt, 0, Gravity.CENTER_VERTICAL);
                setQualityMode(goToLevel,mCameraInfo,tv_quality_changing);
            }
        }
    }

    private void playAdVideo() {
        RelativeLayout coverLayout = (RelativeLayout)getView(R.id.rl_cover_play);
        coverLayout.setVisibility(View.GONE);
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * The flag is set before the player is released, so a later livePlayStart goes straight to
     * live play.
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
     * The ad plays only in LIVE mode, while the activity is alive, the ad is not paused, it has
     * not been played yet and a MediaPlayer exists; otherwise nothing happens. Each call registers
     * this activity as another surface callback.
     */
    private void startPlayAdVideo(File path) {
        if (!ViewUtils.isDestroyed(getActivity())) {

            if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {//广告只在直播状态下播放
                final SurfaceView sv_act_video_ad = (SurfaceView)getView(R.id.surfaceView);
                sv_act_video_ad.setBackgroundResource(R.color.alph);
                SurfaceHolder sh_act_video_ad = sv_act_video_ad.getHolder();
                sh_act_video_ad.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                sh_act_video_ad.addCallback(this);

                if (!mIsPauseYsAd) {
                    if(!isPlayedAd){
                        if (mediaPlayer != null) {
                            try {
                                // MediaPlayer accepts a data source only once per player, so a
                                // repeated call throws; the catch then treats the ad as finished
                                // and moves on to playback.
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
                                        // Returning false lets MediaPlayer treat the error as
                                        // unhandled; setHavePlayAd has already released the player
                                        // and moved on.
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
                                        // Duration is whole seconds with the remainder dropped:
                                        // 15800 ms gives 15, and an unknown duration of -1 gives
                                        // 0. The timer fires at once and then every 1000 ms, so
                                        // the button shows 15s, 14s, down to 0s, which hides the
                                        // skip and countdown buttons and cancels the timer.
                                        final int duration = mediaPlayer.getDuration() / 1000;
                                        mAdVideoTimer = new Timer();
                                        mAdVideoCount = 0;
                                        mAdVideoTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // The tick runs on the Timer thread, so the
                                                // remaining time is fixed before the post and only
                                                // the UI work goes through mainHandler.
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

    private void loadAdVideoSuccessOrFailNext() {
        rl_video_ad.setVisibility(View.GONE);
        hideVideoAdsJumpAndCountDown();

        if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
            // The warning is enabled only when sounds[1] is "1", so sounds must hold at least two
            // entries. The dialog appears only when NetUtils.getNetWorkState returns 0.
            boolean isShowPlayWarning = "1".equals(sounds[1]) ? true : false;
            if (isShowPlayWarning && NetUtils.getNetWorkState(getContext()) == 0) {
                if (!ViewUtils.isDestroyed(this)) {
                    // A dialog already on screen is not rebuilt, so repeated calls do not stack
                    // dialogs.
                    if (mPromptDialog == null || !mPromptDialog.isShowing()) {
                        if(!ViewUtils.isDestroyed(this)){
                            mPromptDialog = new CustomDialog.Builder(getContext())
                                    .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming starts live play, and cancelling closes
                                            // everything.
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
            // Outside LIVE mode playback starts from the stored calendar time.
            clickPlayback(calendar);
        }
    }

    /**
     * Live play starts at once if the ad was played or the device is a test device; otherwise the
     * ad is started.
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
     * With no prompt needed the allow callback runs directly. A null callback is skipped.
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

    /**
     * Confirm runs allowDoNext, cancel runs notAllowDoNext, and both dismiss the dialog first.
     */
    private void showNetworkPrompt(final BaseActivity.DoNext allowDoNext,final BaseActivity.DoNext notAllowDoNext){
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
}
