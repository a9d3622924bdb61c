/*
 * Holds one video list entry. Fastjson fills the named fields, and every key it cannot match goes
 * into others through processExtra. When serialized, the unwrapped map is written back at the top
 * level, so toString returns the known fields and the extra keys together as one flat object.
 */
package com.fenbelor.mylibrary.ui.module.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 视频列表的一项（JS 传来的 VideoList / dev_info）：通道号、设备序列号、状态和封面；
 * JS 传来的其他字段原样保留，toString 时一并返回。
 */
public class VideoBean implements ExtraProcessable {
    public String channel_number;
    public String dev_platid;
    public String status;
    public String mCameraStatus;
    public String mPlayType;
    public String cameraCover;
    // JS 传来的其他字段
    @JSONField(unwrapped = true)
    public Map<String, Object> others = new LinkedHashMap<>();

    /**
     * Fastjson calls this for each key that has no matching field. LinkedHashMap keeps the keys in
     * the order they arrived.
     */
    @Override
    public void processExtra(String key, Object value) {
        others.put(key, value);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
