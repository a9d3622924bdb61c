package com.fenbelor.mylibrary.ui;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.util.ConnectionDetector;
import com.fenbelor.mylibrary.YSModule;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.NetUtils;
import com.fenbelor.mylibrary.ui.utillib.RxUtil;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.CustomDialog;
import com.fenbelor.ymlibrary.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.subscribers.ResourceSubscriber;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener, SurfaceHolder.Callback,
        VideoPlayContract.View, BaseActivity.DoNext{
    private CameraInfo mCameraInfo;
    private Timer updateRealPlayFlowTimer;
    private TimerTask updateRealPlayFlowTimerTask;
    private boolean isNoticeOverFlow ;
    private long mStreamFlow = 0L;
    private Calendar calendar;
    ImageView iv_stop;
    private Handler mHandler = new MyHandler();
    String[] sounds;

    /**
     * Highlights the current level in #269BF5, turns the other three white, hides the picker and
     * sets the label. A level outside these four leaves every view unchanged. The parameter
     * shadows the field of the same name.
     */
    private void setUpVideoLevel(EZCameraInfo mCameraInfo) {
        TextView liuchang = getView(R.id.tv_quality_liuchang);
        TextView junheng = getView(R.id.tv_quality_junheng);
        TextView gaoqing = getView(R.id.tv_quality_gaoqing);
        TextView chaoqing = getView(R.id.tv_quality_chaoqing);
        TextView tv_quality_choose = getView(R.id.tv_quality);
        LinearLayout ll_quality = getView(R.id.ll_quality);

        int videoLevel = mCameraInfo.getVideoLevel().getVideoLevel();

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
    private void updateRealPlayFlowTv(final CameraInfo myCamera, final EZPlayer ezPlayer, final TextView tv, final SurfaceView surfaceView) {
        surfaceView.setBackgroundResource(R.drawable.offline);
        // Resetting to 0 makes the first tick's rate equal the whole counter so far.
        mStreamFlow = 0L;
        // Cancel any earlier timer so only one tick loop updates the text and checks the limit.
        if (null != updateRealPlayFlowTimer) {
            updateRealPlayFlowTimer.cancel();
        }
        updateRealPlayFlowTimer = new Timer();
        updateRealPlayFlowTimerTask = new TimerTask() {
            public void run() {
                // Each tick's work is posted through mHandler rather than run on the Timer thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        long flow = ezPlayer.getStreamFlow();
                        tv.setVisibility(View.VISIBLE);
                        // The change in the cumulative counter since the last tick is treated as
                        // bytes per second because the timer fires every 1000 ms. For example,
                        // 3,145,728 now minus 2,097,152 last tick is 1,048,576, shown as "1024.00
                        // k/s  3.00 MB".
                        long flowKB = flow - mStreamFlow;
                        // A delta of zero or less means no new data, so the surface goes black.
                        // Any growth switches it to the alph colour.
                        if (flowKB <= 0) {
                            surfaceView.setBackgroundResource(R.color.black00);
                        } else {
                            surfaceView.setBackgroundResource(R.color.alph);
                        }

                        // Clamped so a counter that went backwards shows 0.00 k/s, never a
                        // negative rate.
                        if (flowKB < 0) {
                            flowKB = 0;
                        }
                        float streamKBytes = flowKB / 1024F;
                        String streamFormat = "%.2f k/s ";
                        String streamText = String.format(streamFormat, streamKBytes);
                        float flowMB = flow / (1024F * 1024F );
                        String flowFormat = "%.2f MB ";
                        String flowMBText = String.format(flowFormat, flowMB);
                        tv.setText(streamText + " " + flowMBText);
                        // The counter is read again here, so the next delta is measured from this
                        // read, not from `flow`.
                        mStreamFlow = ezPlayer.getStreamFlow();
                        // sounds[1] switches the data reminder on, sounds[2] selects the data limit
                        boolean isReminded =   "1".equals(sounds[1]);
                        if (isReminded) {
                            if (!myCamera.isCheckedWifi()) {
                                myCamera.setCheckedWifi(true);
                            }
                        }
                        String flowstr ="";
                        // The limit is checked only when NetUtils reports state 0.
                        if(NetUtils.getNetWorkState(getContext()) == 0 ){
                            if (isReminded) {
                                String flowLevel = sounds[2];
                                // "0" turns the limit off. Any unknown value falls back to 5M.
                                // `sounds` needs at least three entries, and a null sounds[2]
                                // would throw here.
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
                                // This return ends only this tick's runnable. The timer keeps
                                // firing.
                                if (TextUtils.isEmpty(flowstr)) {
                                    return;

                                }

                                // showWifiFlowRemind sets this flag, so once a reminder has shown,
                                // later ticks skip the check until it is cleared.
                                if (!isNoticeOverFlow) {
                                    if (flowstr.equals("5M")) {
                                        // This compares the cumulative total, not the rate, and is
                                        // strictly greater. Exactly 5.00 MB does not trigger.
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
        // The first tick runs immediately, then once per second.
        updateRealPlayFlowTimer.schedule(updateRealPlayFlowTimerTask, 0, 1000);
    }
    /**
     * The flag is set before the dialog appears, so ticks that run while it is open do not open
     * another. Only the positive button resumes playback. The mode is read from the field
     * mCameraInfo, and landscape also resets the stop icon and its tag.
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
     * This fails fast without network. Otherwise the UI shows the new level before the SDK
     * confirms it, and `tv` stays visible until onNext or onError hides it.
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
            public void subscribe(@io.reactivex.annotations.NonNull FlowableEmitter<Object> e) throws Exception {
                try {
                    YSModule.getEzOpenSdkInstance().setVideoLevel(cameraInfo.getEzCameraInfo().getDeviceSerial(),
                                    cameraInfo.getEzCameraInfo().getCameraNo(), mode.getVideoLevel());
                    e.onNext(new Object());
                } catch (BaseException e1) {
                    e.onError(e1);
                }
                // After onError the emitter is already terminated, so this onComplete has no
                // effect in that case.
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).compose(RxUtil.<Object>rxScheduleHelper()).subscribeWith(new ResourceSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                // Skips all view work if the activity was destroyed while the SDK call was
                // running.
                if (!ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                    int level = mode.getVideoLevel();
                    // A playing stream is stopped and restarted so the new level applies. The 500
                    // ms sleep blocks whichever thread delivers onNext. If the restart fails,
                    // autoChangeVideoQualityLevel is tried.
                    if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                        cameraInfo.getEzCameraInfo().setVideoLevel(level);
                        EZPlayer ezPlayer = cameraInfo.getEzPlayer();
                        ezPlayer.stopRealPlay();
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
                if (!ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                    tv.setVisibility(View.GONE);
                    // SDK errors go to handlePlayFail with their error info. Any other failure
                    // falls back to autoChangeVideoQualityLevel.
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
     * Any requested orientation other than explicit landscape, including unspecified or sensor,
     * counts as portrait.
     */
    private boolean isScreenPortrait() {
        return getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
    /**
     * Sends a short nudge from a new thread: start the command at speed 1, wait 300 ms, then send
     * STOP for the same command. If the first call throws or the sleep is interrupted, STOP is
     * never sent.
     */
    private void ptzOption(final EZCameraInfo mCameraInfo, final EZConstants.EZPTZCommand command, final EZConstants.EZPTZAction action) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            YSModule.getEzOpenSdkInstance().controlPTZ(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo(), command, action, 1);
                            Thread.sleep(300);
                            YSModule.getEzOpenSdkInstance().controlPTZ(mCameraInfo.getDeviceSerial(), mCameraInfo.getCameraNo(), command, EZConstants.EZPTZAction.EZPTZActionSTOP, 1);
                        } catch (BaseException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }
}
