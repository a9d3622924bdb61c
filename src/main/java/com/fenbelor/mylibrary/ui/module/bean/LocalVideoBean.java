/*
 * Marks a local recording by its file path, which also serves as its key.
 */
package com.fenbelor.mylibrary.ui.module.bean;

/**
 * 本地录像，按文件路径标识
 */
public class LocalVideoBean extends BasePhotoBean {
    private String path;

    public LocalVideoBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    protected String key() {
        // The path given to the constructor is the key, so two recordings with the same path share
        // a key.
        return path;
    }
}
