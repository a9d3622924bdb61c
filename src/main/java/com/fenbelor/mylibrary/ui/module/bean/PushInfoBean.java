/*
 * Holds a notification channel's type, vibration and ringtone name, and prints them as a JSON
 * object.
 */
package com.fenbelor.mylibrary.ui.module.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 通知渠道信息：类型、震动、铃声名
 */
public class PushInfoBean {
    public String type;
    public String vibration;
    public String name;

    @Override
    public String toString() {
        // Fields that are null are left out of the output under fastjson's default settings.
        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("vibration", vibration);
        object.put("name", name);
        return object.toJSONString();
    }
}
