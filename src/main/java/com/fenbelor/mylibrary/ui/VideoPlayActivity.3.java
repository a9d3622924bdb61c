package com.fenbelor.mylibrary.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZVideoQualityInfo;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.module.bean.LoginResponseBean;
import com.fenbelor.mylibrary.ui.net.PrefUtils;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.Constants;
import com.fenbelor.mylibrary.ui.utillib.NetUtils;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.CustomDialog;
import com.fenbelor.mylibrary.ui.view.InputDialog;
import com.fenbelor.mylibrary.ui.view.ScreenDirectionView;
import com.fenbelor.mylibrary.ui.view.VideoSurfaceView;
import com.fenbelor.ymlibrary.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Activity that shows one camera's live view and recorded playback, with quality, pan-tilt, talk,
 * record and screenshot controls. It also receives steering, surface and presenter callbacks.
 */
public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements SteerView.OnDirectionListener, SurfaceHolder.Callback, VideoPlayContract.View, BaseActivity.DoNext {
    /**
     * Static, so every instance shares it. The microphone consent dialog sends {"code":"1"} on
     * agree and {"code":"2"} on refuse, via invokeAndKeepAlive so the same callback can fire
     * again.
     */
    public static JSCallback myCallback;

    String[] sounds;
    ImageView iv_cover;
    ImageView iv_offiline;
    ImageView iv_play;
    RelativeLayout rl_cover_play;
    ImageView iv_setup;
    ImageView iv_replay;

    ImageView iv_live_screenshot;
    ImageView iv_live_record;
    ImageView iv_live_talk;
    ImageView iv_delete_talk;
    FrameLayout fl_display;
    ImageView iv_stop;
    ImageView iv_move;
    ImageView iv_volume;
    ImageView iv_scale;

    TextView tv_quality;

    LinearLayout ll_quality;

    TextView tv_quality_chaoqing;
    TextView tv_quality_gaoqing;

    TextView tv_quality_junheng;

    TextView tv_quality_liuchang;


    ScreenDirectionView ct_fullScreenDirectionView;

    TextView tv_fullScreenExitPTZ;

    ImageView iv_move_land;

    ImageView iv_record_land;

    ImageView iv_screenshot_land;
    ImageView iv_talk_land;

    TextView tv_land_delete_talk;

    SteerView st_cloud_icon;

    private LoginResponseBean userData = null;
    private List<String> rights = new ArrayList<>();

    ImageView iv_date_left;
    TextView tv_date;
    ImageView iv_date_right;

    RadioGroup rg_storage_position;

    ImageView iv_replay_screenshot;
    ImageView iv_replay_record;
    ImageView iv_replay_pause;

    RelativeLayout rl_play_menu;


    VideoSurfaceView surfaceView;

    LinearLayout ll_live;

    LinearLayout ll_replay;

    View grayLine;

    /**
     * "1" only after the user agrees in the microphone consent dialog. Until then the talk button
     * shows that dialog instead of checking RECORD_AUDIO. It starts at "2" for each new instance.
     */
    private String storagePermission = "2";

    private boolean canSetup = true;
    private boolean needGrayLine = true;

    private Calendar calendar;

    private InputDialog.Builder builder;

    private CustomDialog mPromptDialog;

    private SparseArray<View> views = new SparseArray<>();

    private boolean isSupportPTZ = false;

    private boolean mIsTestDevice;

    /**
     * Keeps levels in the order the device reports them; a level reported twice is stored once.
     */
    private LinkedHashSet<EZConstants.EZVideoLevel> videoQualitySet = new LinkedHashSet<>();

    private boolean mPlay;

    private EZCameraInfo mEZCameraInfo;

    private CameraInfo mCameraInfo;
    private boolean mIsScanOtherDevice;
    private boolean mOpenLiveCloudOperatorUI;
    private int mPlayback;
    private RadioGroup.OnCheckedChangeListener radioGroupListener;
    private Map<SteerView.Direction, ImageView> mPtzImageView = null;

    /**
     * Wires every control and sets initial visibility. mCameraInfo must be non-null, since the
     * offline check below dereferences it unconditionally. Playback clicks read sounds[1], so
     * sounds needs at least two entries by then.
     */
    private void initVideo() {
        // INVISIBLE keeps the replay button's layout space; it is not removed.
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


        if (null != mEZCameraInfo) {
            ArrayList<EZVideoQualityInfo> videoQualityInfos = mEZCameraInfo.getVideoQualityInfos();
            if (null != videoQualityInfos) {
                for (EZVideoQualityInfo videoQualityInfo : videoQualityInfos) {
                    switch (videoQualityInfo.getVideoLevel()) {
                        // Levels 0 to 3 map to fluent, balanced, HD and superclear. Any other
                        // value is ignored and leaves its label untouched.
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

        iv_move_land.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                // Pan-tilt only applies while live and actually playing. In any other state the
                // tap does nothing and shows nothing.
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE && mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                    // Account types 1 and 4 skip the rights check. When userData is null, the
                    // rights list is still checked.
                    if (userData == null || (userData.accType != 1 && userData.accType != 4)) {
                        if (!rights.contains(Constants.RightsList.CLOUD_OPERATE)) {
                            showWarmingToastDialog(R.string.no_right);
                            return;
                        }
                    }
                    if (isSupportPTZ) {
                        // Passes the opposite of the current state, so each tap toggles the
                        // operator UI.
                        clickMove(!mOpenLiveCloudOperatorUI);
                    } else {
                        ToastUtils.show(R.string.not_support_cloud);
                    }
                }
            } else {
                ToastUtils.show(R.string.test_device_not_support_operate);
            }

        });
        iv_talk_land.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                    // Only a loaded userData with an account type other than 1 or 4 is checked;
                    // with no userData, talk proceeds.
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
        // Landscape buttons serve both modes, so record and screenshot dispatch on the current
        // mode.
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

        tv_quality.setOnClickListener(v -> {
            if (ll_quality.getVisibility() == View.GONE) {
                ll_quality.setVisibility(View.VISIBLE);
            } else {
                ll_quality.setVisibility(View.GONE);
            }
        });

        // This local array hides the views field of the same name. One shared listener handles all
        // four quality labels.
        TextView[] views = {tv_quality_chaoqing, tv_quality_gaoqing, tv_quality_junheng, tv_quality_liuchang};
        ClearOnClickListener clearOnClickListener = new ClearOnClickListener();
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(clearOnClickListener);
        }


        iv_stop.setOnClickListener(v -> {
            clickStop();
        });
        iv_volume.setOnClickListener(v -> {
            // Sends the inverse of the camera's current sound flag, so each tap toggles it.
            boolean openSound = !mCameraInfo.getOpenSound();
            clickVolume(openSound);
        });
        iv_scale.setOnClickListener(v -> {
            clickScale();
        });
        iv_move.setOnClickListener(v -> {
            if (!mIsTestDevice) {
                if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE && mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                    // Same rule as the landscape talk button: with no userData, the move proceeds
                    // without a rights check.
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
        // Built only on the first call; later calls reuse the same view lookups.
        if (mPtzImageView == null) {
            mPtzImageView = new HashMap<>();
            mPtzImageView.put(SteerView.Direction.UP, findViewById(R.id.ptzUp2));
            mPtzImageView.put(SteerView.Direction.DOWN, findViewById(R.id.ptzDown));
            mPtzImageView.put(SteerView.Direction.LEFT, findViewById(R.id.ptzLeft2));
            mPtzImageView.put(SteerView.Direction.RIGHT, findViewById(R.id.ptzRight2));
        }
        st_cloud_icon.setOnDirectionListener(this);
        tv_fullScreenExitPTZ.setOnClickListener(v -> {
            closeLandCloudOperator();
        });

        // One formatter and one Calendar are captured by all date listeners, which run on the UI
        // thread.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        tv_date.setText(sdf.format(calendar.getTime()));
        tv_date.setOnClickListener(view -> {
            onPopupDatePicker(calendar);
        });
        iv_date_left.setOnClickListener(v -> {
            // Calendar is lenient by default, so day 0 rolls back. For example, 1 March becomes
            // the last day of February.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            tv_date.setText(sdf.format(calendar.getTime()));
            onTimeShaftDateChange(calendar);
        });
        iv_date_right.setOnClickListener(v -> {
            // The calendar keeps the time of day from Calendar.getInstance(). Stepping from today
            // therefore lands after now and is undone, so this button never moves past today.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            } else {
                tv_date.setText(sdf.format(calendar.getTime()));
                onTimeShaftDateChange(calendar);
            }
        });

        fl_display.setTag("1");
        ll_live.setVisibility(View.VISIBLE);
        ll_replay.setVisibility(View.GONE);

        // Keeps the display awake while this surface is attached.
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


        iv_play.setOnClickListener(v -> {
            hideVideoAdsJumpAndCountDown();
            // sounds[1] == "1" turns on the mobile-data warning. A network state of 0 is treated
            // as non-wifi, matching the dialog text.
            boolean reportLiuLiang = false;
            if ("1".equals(sounds[1])) {
                reportLiuLiang = true;
            }
            if (reportLiuLiang && NetUtils.getNetWorkState(getContext()) == 0) {
                // A new prompt is built only when none exists or the last one is closed and the
                // activity is alive. Otherwise the tap is ignored, so prompts never stack.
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

        iv_replay.setOnClickListener(v -> {
            hideVideoAdsJumpAndCountDown();
            if (!mIsTestDevice) {
                if (mIsScanOtherDevice) {
                    // When viewing another user's device, playback needs mPlayback == 1. Anything
                    // else closes the activity.
                    if (mPlayback == 1) {
                        clickPlayback(calendar);
                    } else {
                        ToastUtils.show(R.string.no_right);
                        finish();
                    }
                } else {
                    if (userData != null && userData.accType != 1 && userData.accType != 4) {
                        // Rights code "9002" gates playback for non-privileged accounts; without
                        // it the activity closes.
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
        iv_live_talk.setOnClickListener(v -> {

          // With consent given, talk needs RECORD_AUDIO. If it is missing, the request is started
          // and the tap ends there. A grant does not start talk; the user taps again.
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
                  // Banner explaining the request. Both the success and failure callbacks hide it
                  // again.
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
                                  // Records the grant under "videoPermission" in the "sp_user"
                                  // preferences.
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

                                  startScanWithPermission();
                              }
                          })
                          .start();
              }
          }else{
              new AlertDialog.Builder(this)
                      .setTitle("申请获取麦克风权限")
                      .setMessage("【视频应用】需要您开启并授权星河平台使用以下系统权限\n麦克风权限：实现您语音对讲功能,涉及萤石SDK使用该权限\n您可以在【个人中心】-【通用设置】-【系统管理权限】中随时关闭该权限")
                      .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              // Agreeing only sets the consent flag; the system permission is
                              // requested on the next tap.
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
            // Tag "1" means paused, with the play icon shown. The tag starts null, which is not
            // "1", so the first tap goes to the paused state.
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
            boolean reportLiuLiang = false;
            if ("1".equals(sounds[1])) {
                reportLiuLiang = true;
            }
            // Only resuming on non-wifi prompts; pausing always goes straight through.
            if (reportLiuLiang && NetUtils.getNetWorkState(getContext()) == 0 && mPlay) {
                // Snapshot of mPlay at tap time. The dialog's OK uses it even if mPlay changes
                // before it is pressed.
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
                                    // The UI was already switched to playing above. Cancel
                                    // restores the paused icon, tag and menu without calling
                                    // clickPlaybackPause.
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

        // Any device status other than 1 is treated as offline. Missing device info counts as
        // online.
        if (mCameraInfo.getEzDeviceInfo() != null && mCameraInfo.getEzDeviceInfo().getStatus() != 1) {
            iv_cover.setImageDrawable(getResources().getDrawable(R.drawable.offline));
            iv_offiline.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.INVISIBLE);
        } else {
            iv_play.setVisibility(View.VISIBLE);
            iv_offiline.setVisibility(View.GONE);

            // The cover with the play button is shown only in live mode when not already playing.
            // Other modes leave it as is.
            if (mCameraInfo.getMode() == CameraInfo.CameraMode.LIVE) {
                if (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING) {
                    rl_cover_play.setVisibility(View.GONE);
                } else {
                    rl_cover_play.setVisibility(View.VISIBLE);
                }
            }
        }


    }

}
