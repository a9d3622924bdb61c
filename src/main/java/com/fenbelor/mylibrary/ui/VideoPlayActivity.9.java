package com.fenbelor.mylibrary.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZStorageStatus;
import com.fenbelor.mylibrary.ui.banner.Banner;
import com.fenbelor.mylibrary.ui.banner.holder.BannerViewHolder;
import com.fenbelor.mylibrary.ui.banner.holder.HolderCreator;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.image.CustomViewHolder;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.DataManager;
import com.fenbelor.mylibrary.ui.utillib.KeyBoardUtils;
import com.fenbelor.mylibrary.ui.utillib.ScreenUtil;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.InputDialog;
import com.fenbelor.ymlibrary.R;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener, SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext {
    private CameraInfo mCameraInfo;
    LinearLayout ll_live;

    RelativeLayout rl_land_talk;
    FrameLayout fl_land_display;
    RelativeLayout rl_title;
    ImageView iv_talk_land;
    RelativeLayout rl_play_menu;
    Banner storage_ad_banner;
    RadioGroup rg_storage_position;
    View rootView;

    private InputDialog.Builder builder;
    private Dialog dialog;
    private boolean isSpeak;

    /**
     * Switches between landscape full screen and portrait. The decision uses the requested
     * orientation, not the current one. rl_title, rootView and rg_storage_position must already be
     * assigned.
     */
    private void toggleScreenOrientation(CameraInfo cameraInfo) {
        View ll_land = findViewById(R.id.ll_land);
        View view;
        SurfaceView surfaceView = getView(R.id.surfaceView);
        ImageView ivStop = getView(R.id.iv_stop);
        ImageView ivMove = getView(R.id.iv_move);
        // 全屏视频的对讲按钮
        ImageView ivTalkLand = getView(R.id.iv_talk_land);
        // 全屏视频的云台控制按钮
        ImageView ivMoveLand = getView(R.id.iv_move_land);
        view = getView(R.id.rl_video_title);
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
            view.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rl_title.setVisibility(View.GONE);
            rootView.setPadding(0, 0, 0, 0);
            // Only the LIVE and PLAYBACK modes change the controls. Any other mode leaves them as
            // they are.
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
                // In landscape playback the display is pulled up by 70dp and the menu lifted by
                // 70dp, so the menu and time axis overlay the video. The portrait branch sets both
                // back to 0, so change all four values together.
                layoutParams.topMargin = ScreenUtil.dip2px(getContext(), -70);
                fl_display.setLayoutParams(layoutParams);

                ll_play_back_operate.setVisibility(View.GONE);
                line_play_back_under_opearte.setVisibility(View.GONE);
                ll_play_back_date_select.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.bottomMargin =  ScreenUtil.dip2px(getContext(), 70);
                rl_play_menu.setLayoutParams(layoutParams1);
                // Alpha 00 makes the time axis background fully transparent over the video.
                // Portrait restores opaque white.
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
                    // message is pending. Only one of 4387 and 4388 should be queued at a time, so
                    // the count goes on from the same second without double ticking. The portrait
                    // branch does the reverse.
                    landtalkSecond = talkSecond;
                    mHandler.removeMessages(4387);
                    mHandler.sendEmptyMessageDelayed(4388,1000);
                }
                // When the talk panel was open it is reopened in the landscape form. Otherwise the
                // landscape talk UI is closed, and the cloud control is restored either way.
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
            // View.INVISIBLE has the value 4, the same bit as SYSTEM_UI_FLAG_FULLSCREEN, so this
            // hides the status bar. View.VISIBLE in the portrait branch is 0 and clears every
            // system UI flag.
            rl_play.setSystemUiVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl_play.setLayoutParams(params);
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rl_title.setVisibility(View.VISIBLE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rl_play.setSystemUiVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = rl_play.getLayoutParams();
            // With a translucent status bar the content would draw under it, so the root view gets
            // top padding of the status bar height. Landscape sets that padding to 0.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Portrait uses a fixed 210dp player height, and landscape uses MATCH_PARENT.
            params.height = ScreenUtil.dip2px(getContext(), 210);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rl_play.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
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

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.bottomMargin =  ScreenUtil.dip2px(getContext(), 0);
                rl_play_menu.setLayoutParams(layoutParams1);
                timeShaftView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            // When stopped in portrait the menu is hidden and the cover is shown. The play icon
            // appears only for a stopped live view, not a stopped playback.
            if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVESTOP || cameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKSTOP) {
                rl_play_menu.setVisibility(View.GONE);
                if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVESTOP)
                    imagePlayIcon.setVisibility(View.VISIBLE);
                rlPlayCover.setVisibility(View.VISIBLE);
                ivCover.setVisibility(View.VISIBLE);
            } else if (cameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                //切换竖屏时同步语音计时
                if (isSpeak) {
                    // Mirror of the landscape switch: copy the landscape count back, drop 4388 and
                    // queue 4387, so the two timers never run together.
                    talkSecond = landtalkSecond;
                    mHandler.removeMessages(4388);
                    mHandler.sendEmptyMessageDelayed(4387,1000);
                }

                // The talk panel is rebuilt in its portrait form only if it was open. The
                // landscape talk UI is closed first so its timer stops.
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
        // This runs after either branch, so touch handling is refreshed in both orientations.
        onSurfaceTouch();
    }


    private boolean mOpenLiveCloudOperatorUI;
    private boolean mOpenLiveTalkUI;
    /**
     * Hides the landscape talk panel, resets its button to unselected with tag "0", stops its
     * timer and shows the play menu again.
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
     * Asks for the device verify code and restarts real play with it. The keyboard is opened right
     * after the dialog is shown, so the field has focus.
     */
    public void initDialog(final EZPlayer ezPlayer) {
        builder = new InputDialog.Builder(getContext());
        builder.setTitle("请输入设备验证码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code is saved per device serial before playback restarts. This needs
                // getEzDeviceInfo() to be non-null when the button is pressed.
                String verifyCode = builder.getEditText().getText().toString();
                DataManager.getInstance().setDeviceSerialVerifyCode(mCameraInfo.getEzDeviceInfo().getDeviceSerial(), verifyCode);
                ezPlayer.setPlayVerifyCode(verifyCode);
                KeyBoardUtils.closeKeybord(builder.getEditText(), getContext());
                // Sound is opened 5000 ms after playback starts, and only if the camera info asks
                // for it. startRealPlay below runs right away, not after the delay.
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
        // Cancel does not restart playback; the player stays stopped.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyBoardUtils.closeKeybord(builder.getEditText(), getContext());
                ToastUtils.show("未输入验证码，无法查看");
            }
        });
        // Each call replaces the stored builder and dialog.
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
        // 0 is used when the object is not an ErrorInfo, and it lands in the default branch of the
        // UI update.
        int errorCode = 0;
        if (object != null && object instanceof ErrorInfo) {
            errorCode = ((ErrorInfo) object).errorCode;
        }
        // Without camera info no fail UI is shown at all.
        if (mCameraInfo != null && mCameraInfo.getEzCameraInfo() != null)
            updateRealPlayFailUI(errorCode, mCameraInfo.getEzCameraInfo().getVideoLevel());
    }

    /**
     * 更新无法获取码流或者错误码的UI界面
     */
    private void updateRealPlayFailUI(int errorCode, EZConstants.EZVideoLevel videoLevel) {
        // The player is used without a null check in the verify code and stream failure cases.
        EZPlayer ezPlayer = mCameraInfo.getEzPlayer();
        // Earlier toasts are cleared first so only the message for this error is visible.
        ToastUtils.clear();
        // The switch matches by value, so listing default first does not change which case runs.
        // Unlisted codes, including 0, fall through to the quality change, the same as 400034.
        switch (errorCode) {
            default:
                autoChangeVideoQualityLevel(videoLevel);
                break;
            case 400902:
                ToastUtils.show(R.string.realplay_access_token_error);
                break;
            case 400035:
                EZDeviceInfo zDeviceInfo = mCameraInfo.getEzDeviceInfo();
                if (zDeviceInfo != null) {
                    // 清除已保存的验证码，停止播放并弹出验证码输入框
                    DataManager.getInstance().setDeviceSerialVerifyCode(zDeviceInfo.getDeviceSerial(), null);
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

        // A null error shows the generic talk failure message.
        if (errorInfo != null){
            switch (errorInfo.errorCode) {
                case 400901:// 该设备不存在
                    ToastUtils.show(R.string.realplay_fail_device_not_exist);
                    break;
                // These four codes share the timeout message, and the three below share the
                // network message.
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
        // out from here.
        long currentTime = System.currentTimeMillis();
        if(lastOperatoCloudTime == 0||currentTime - lastOperatoCloudTime > 1000) {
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
                    // Resetting to 0 lets the next direction after a STOP be sent at once, without
                    // waiting out the 1000 ms window.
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
     * This handler carries the 4387 and 4388 talk ticks and the delayed open sound.
     */
    private Handler mHandler = new MyHandler();
    private long talkSecond = 0L;
    private long landtalkSecond = 0L;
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
    private long lastOperatoCloudTime = 0L;



    /**
     * 加载默认轮播图
     */
    private void loadDefaultBanner() {
        List<String> list = new ArrayList<>();

        // Pages rotate every 4000 ms. An empty list starts the banner with no pages.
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

    private boolean isShowChangePlaybackRateWindow = false;

    public void onClickChangePlaybackSpeed(final View view) {
        // Speed selection is ignored while the live layout is visible.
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
            // The anchor is stored as the content view's tag and the popup as each button's tag,
            // so both can be reached from a clicked button.
            popupWindow.getContentView().setTag(view);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                View childAt = menuView.getChildAt(i);
                if (childAt instanceof Button) {
                    Button btn = (Button) childAt;
                    btn.setOnClickListener(mChangePlaybackRateListener);
                    btn.setTag(popupWindow);


                    // This is a substring match, so any option whose label appears inside the
                    // anchor's current label is hidden, not only an exact match.
                    if (view instanceof Button && ((Button) view).getText().toString().contains(btn.getText())) {
                        childAt.setVisibility(View.GONE);
                    }
                }
            }
            popupWindow.setOutsideTouchable(true);
            // On older platform versions a background is needed for setOutsideTouchable to dismiss
            // the popup on outside taps.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShowChangePlaybackRateWindow = false;
                }
            });
            // Measuring with UNSPECIFIED gives the popup's natural height before it is shown,
            // which the offset below needs.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popupWindow.getContentView().measure(spec, spec);
            // The negative y offset places the popup above the anchor instead of below it. For
            // example, an anchor 40px high and a popup 200px high give -240, so the popup's bottom
            // meets the anchor's top.
            popupWindow.showAsDropDown(view, 0, -(view.getHeight() + popupWindow.getContentView().getMeasuredHeight()));

            // This is set only after the popup is shown and cleared only by the dismiss listener.
            // While it is true, further clicks return early.
            isShowChangePlaybackRateWindow = true;

        }
    }

}
