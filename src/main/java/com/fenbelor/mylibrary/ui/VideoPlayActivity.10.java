package com.fenbelor.mylibrary.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.fenbelor.mylibrary.YSModule;
import com.fenbelor.mylibrary.ui.base.BaseActivity;
import com.fenbelor.mylibrary.ui.module.bean.CameraInfo;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayContract;
import com.fenbelor.mylibrary.ui.presenter.VideoPlayPresenter;
import com.fenbelor.mylibrary.ui.root.RootActivity;
import com.fenbelor.mylibrary.ui.utillib.SteerView;
import com.fenbelor.mylibrary.ui.utillib.TimeUtil;
import com.fenbelor.mylibrary.ui.utillib.ToastUtils;
import com.fenbelor.mylibrary.ui.utillib.ViewUtils;
import com.fenbelor.mylibrary.ui.view.TimeAxisView;
import com.fenbelor.ymlibrary.R;
import java.util.Calendar;
import java.util.List;

public class VideoPlayActivity extends RootActivity<VideoPlayPresenter> implements
        SteerView.OnDirectionListener, SurfaceHolder.Callback,
        VideoPlayContract.View, BaseActivity.DoNext {

    private String deviceSerial;
    ImageView iv_stop;
    LinearLayout ll_quality;
    TextView tv_land_talk_time;
    TextView tv_quality;
    TextView tv_quality_changing;
    TextView tv_quality_chaoqing, tv_quality_gaoqing, tv_quality_liuchang, tv_quality_junheng;
    TextView tv_talk_time;
    private Handler mHandler = new MyHandler();
    private long talkSecond = 0;
    private long landtalkSecond = 0;
    private int mStatus = 0;
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // play started successfully
                case 113:
                    Log.d("返回数据", "播放成功");
                    break;
                // play failed
                case 103:
                case 206:
                    mStatus = 2;
                    VideoPlayActivity.this.handlePlayFail(msg.obj);
                    break;
                // start playing
                case 102:
                    try {
                        // mStatus becomes 3 before the layout call, so if setRealPlaySvLayout
                        // throws, the status stays 3 and the exception is only printed.
                        mStatus = 3;
                        setRealPlaySvLayout();
                    } catch (InnerException e) {
                        e.printStackTrace();
                    } catch (PlaySDKException e) {
                        e.printStackTrace();
                    }
                    break;
                // voice talk failed
                case 114:
                    ErrorInfo info = (ErrorInfo) msg.obj;
                    handleVoiceTalkFailed(info);
                    // The talk is closed after the failure is reported, whatever the error info
                    // holds.
                    closeTalk();
                    break;
                // talk timer tick
                case 4387:
                    talkSecond++;
                    tv_talk_time.setText(getStringById(R.string.talk_time) + TimeUtil.getHMSTime(talkSecond * 1000));
                    // Re-posting the same message keeps the counter ticking once a second until
                    // the pending 4387 message is removed from the handler; after 75 ticks the
                    // text shows TimeUtil.getHMSTime(75000).
                    mHandler.sendEmptyMessageDelayed(4387, 1000);
                    break;
                // landscape talk timer tick
                case 4388:
                    landtalkSecond++;
                    tv_land_talk_time.setText(getStringById(R.string.talk_time) + TimeUtil.getHMSTime(landtalkSecond * 1000));
                    // The landscape timer is a separate counter and message, so stopping one timer
                    // leaves the other running.
                    mHandler.sendEmptyMessageDelayed(4388, 1000);
                    break;
                // device storage status
                case 4389:
                    handleDeviceStorageMessage((List) msg.obj);
                    break;
            }
        }
    }

    /**
     * get cover image from internet asynchronously
     */
    private class GetCoverTask extends AsyncTask<String, Void, String> {
        private ImageView imageView;
        private String deviceSerial;
        private int cameraNo;

        private GetCoverTask(ImageView imageView, String deviceSerial, int cameraNo) {
            Object tmp = imageView.getTag(R.id.tag_second);
            if (tmp != null && tmp instanceof GetCoverTask) {
                ((GetCoverTask) tmp).cancel(true);
            }
            // Tagging the view with this task lets the next task built for the same ImageView find
            // and cancel this one, so only the newest capture request per view stays active.
            imageView.setTag(R.id.tag_second, this);

            this.imageView = imageView;
            this.deviceSerial = deviceSerial;
            this.cameraNo = cameraNo;
        }

        @Override
        protected String doInBackground(String... params) {
            // An SDK exception leaves the result empty, and onPostExecute skips empty results.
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
            // The capture can finish after the activity is gone, so the result is dropped in that
            // case.
            if (ViewUtils.isDestroyed(VideoPlayActivity.this)) {
                return;
            }

            if (!TextUtils.isEmpty(result)) {
                Log.e("返回数据","rrrrrrrrrrrrr=>"+result);
            }
        }
    }

    /****************************** 录像列表获取相关逻辑 ***********************************/

    int cameraNo = 0;

    /**
     * Searches the device's own storage for recordings between startTime and endTime off the UI
     * thread, then draws the result on the time axis.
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
            // Missing camera info returns null, which onPostExecute handles the same way as an
            // empty list or an SDK error.
            if (mCameraInfo == null) {
                return null;
            }
            EZCameraInfo ezCameraInfo = mCameraInfo.getEzCameraInfo();
            if (ezCameraInfo == null) {
                return null;
            }
            // Serial and camera number come from the camera info passed in, not from the
            // activity's fields of the same names.
            String deviceSerial = ezCameraInfo.getDeviceSerial();
            int cameraNo = ezCameraInfo.getCameraNo();

            try {
                List<EZDeviceRecordFile> list = YSModule.getEzOpenSdkInstance().
                        searchRecordFileFromDevice(deviceSerial, cameraNo, startTime, endTime);
                return list;
            } catch (BaseException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<EZDeviceRecordFile> list) {
            // The dialog is dismissed before the result check, so it closes whether or not
            // recordings were found.
            mProgressDialog.dismiss();

            if (list == null || list.size() == 0) {
                // 显示当前没有设备录像
                ToastUtils.show("当前没有设备存储录像");
                // Files, times and camera info are all cleared, so the axis keeps nothing from an
                // earlier search.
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
     * Same flow as the device search, but queries cloud recordings and fills the axis's cloud
     * record list.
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
                List<EZCloudRecordFile> list = YSModule.getEzOpenSdkInstance().
                        searchRecordFileFromCloud(deviceSerial, cameraNo, startTime, endTime);
                return list;
            } catch (BaseException e) {
                // Unlike the device search, the error message is shown before falling back to the
                // empty-result path.
                ToastUtils.show(e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<EZCloudRecordFile> list) {
            mProgressDialog.dismiss();

            if (list == null || list.size() == 0) {
                // 显示当前没有设备录像
                ToastUtils.show("当前没有设备存储录像");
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
     * Applies the quality picked from the quality panel and updates its highlight and label.
     */
    private class ClearOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // videoLevel stays null for a view id not listed below; the highlight still updates
            // and the panel still hides, but no quality change is requested.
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

            // Exactly one of these views is highlighted, the clicked one; all the others are reset
            // to white.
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
            // Only a recognised quality button changes the label and requests the new level.
            if (videoLevel != null) {
                tv_quality.setText(valueId);
                // 设置清晰度
                setQualityMode(videoLevel, mCameraInfo, tv_quality_changing);
            }
        }
    }

    private CameraInfo mCameraInfo;

    /**
     * 网络状态改变Receiver
     */
    class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other broadcast actions are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    // Only a disconnect during live play or playback stops the stream; other
                    // network states and camera states leave playback alone.
                    if (state == NetworkInfo.State.DISCONNECTED) {
                        if (mCameraInfo != null && (mCameraInfo.getStatus() == CameraInfo.CameraStatus.LIVEPLAYING
                                || mCameraInfo.getStatus() == CameraInfo.CameraStatus.PLAYBACKING)) {
                            Toast toast = Toast.makeText(getContext(), R.string.network_disconn, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // performClick runs the same handler as a user tapping the stop
                            // button.
                            iv_stop.performClick();
                        }
                    }
                }
            }
        }
    }
}
