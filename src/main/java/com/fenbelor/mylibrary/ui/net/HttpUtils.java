/*
 * Calls the open platform's cloud storage status endpoint through Retrofit. Every call builds a
 * new Retrofit client. The base URL comes from the ezviz.api system property or the default, and
 * replies are converted by Gson. The callback executor posts results to the main looper, so both
 * onResponse and onFailure run on the UI thread.
 */
package com.fenbelor.mylibrary.ui.net;

import android.os.Handler;
import android.os.Looper;

import com.fenbelor.mylibrary.ui.module.bean.openys7.GetCloudStorageStatusResponseBean;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 萤石开放平台接口。地址默认为萤石开放平台，系统属性 ezviz.api 可改为别的地址；
 * 结果在主线程回调。
 */
public class HttpUtils {
    public static final String EZVIZ_API = "https://open.ys7.com/";

    /**
     * Retrofit builds this interface at runtime. The three arguments are sent as a form-encoded
     * POST body.
     */
    interface YsApi {
        // 查询设备通道的云存储状态
        @FormUrlEncoded
        @POST("api/lapp/cloud/storage/device/info")
        Call<GetCloudStorageStatusResponseBean> getCloudStorageStatus(@Field("accessToken") String accessToken,
                                                                      @Field("deviceSerial") String deviceSerial,
                                                                      @Field("channelNo") int channelNo);
    }

    /**
     * Returns at once, because enqueue runs the request in the background. Any HTTP reply, even an
     * error code, reaches onResponse. Only network or parse failures reach onFailure.
     */
    public static void getCloudStorageStatus(String accessToken, String deviceSerial, int cameraNo,
                                             Callback<GetCloudStorageStatusResponseBean> callback) {
        ysApi().getCloudStorageStatus(accessToken, deviceSerial, cameraNo).enqueue(callback);
    }

    private static YsApi ysApi() {
        String baseUrl = System.getProperty("ezviz.api", EZVIZ_API);
        // Retrofit rejects a base URL whose path does not end in a slash. A property such as
        // host/api would fail, so the slash is added here.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // Without this executor, Retrofit would pick its own default for callbacks. Posting to the
        // main looper is what keeps the callbacks on the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        return retrofit.create(YsApi.class);
    }
}
