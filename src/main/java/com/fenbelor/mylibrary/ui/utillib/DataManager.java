/*
 * Keeps device verify codes in the sp_verify_code preferences file, keyed by device serial.
 */
package com.fenbelor.mylibrary.ui.utillib;

import com.fenbelor.mylibrary.ui.net.PrefUtils;

/**
 * 萤石设备验证码：按设备序列号保存，重启后仍在
 */
public class DataManager {
    private static final String SP_NAME = "sp_verify_code";
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public String getDeviceSerialVerifyCode(String deviceSerial) {
        // Returns null when the serial has never been stored or has been cleared.
        return PrefUtils.read(SP_NAME, deviceSerial, null);
    }

    /**
     * verifyCode 为 null 时清除
     */
    public void setDeviceSerialVerifyCode(String deviceSerial, String verifyCode) {
        // Because PrefUtils passes a null string to putString, the key is removed.
        PrefUtils.write(SP_NAME, deviceSerial, verifyCode);
    }
}
