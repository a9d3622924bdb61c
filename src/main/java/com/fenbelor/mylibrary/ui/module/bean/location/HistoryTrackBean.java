/*
 * Holds one track point: the time it was located and its latitude and longitude, kept as strings.
 */
package com.fenbelor.mylibrary.ui.module.bean.location;

import com.alibaba.fastjson.JSONObject;

/**
 * 历史轨迹点
 */
public class HistoryTrackBean {
    public String locateTime;
    public String latitude;
    public String longitude;

    // 列表的文本直接交给 JS，所以每个点输出为 JSON 对象
    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
