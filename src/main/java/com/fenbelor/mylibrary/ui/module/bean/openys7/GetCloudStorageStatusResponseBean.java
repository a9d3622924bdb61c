/*
 * Gson fills this from the cloud storage status reply. It reads only code and data.status, and
 * ignores every other field.
 */
package com.fenbelor.mylibrary.ui.module.bean.openys7;

/**
 * 萤石开放平台云存储状态返回：code "200" 为成功，data.status 为云存储状态
 * （-2 不支持，-1 未开通，0 未激活，1 正常，2 过期）
 */
public class GetCloudStorageStatusResponseBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Holds the data part of the reply. If the reply has no data, getData returns null.
     */
    public static class DataBean {
        /**
         * Stays 0 when the field is missing, which matches one of the real status codes.
         */
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
