/*
 * A local image entry. Its path is its key, so two beans with the same path are equal.
 */
package com.fenbelor.mylibrary.ui.module.bean;

/**
 * 本地图片，按文件路径标识
 */
public class LocalPhotoBean extends BasePhotoBean {
    private String path;

    public LocalPhotoBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    protected String key() {
        return path;
    }
}
