package com.fenbelor.mylibrary.location;

import android.content.Context;

/**
 * wifi自动关闭的业务代理方法
 */
public interface IWifiAutoCloseDelegate {

    /**
     * 服务启动时初始化业务代理
     */
    void initOnServiceStarted(Context context);

    /**
     * 判断是否适用
     */
    boolean isUseful(Context context);

    /**
     * 定位成功的回调
     */
    void onLocateSuccess(Context context, boolean isWifiEnable, boolean isCloseable);

    /**
     * 定位失败的回调
     */
    void onLocateFail(Context context, int resultCode, boolean isWifiEnable, boolean isResart);
}
