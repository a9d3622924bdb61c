/*
 * The parsed result of a version check. getData is null when the response has no data object, so
 * callers check it before reading the url.
 */
package com.fenbelor.mylibrary.ui.module.bean;

/**
 * 版本检查返回：data.url 为新版本安装包地址
 */
public class CheckVersionResponseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
