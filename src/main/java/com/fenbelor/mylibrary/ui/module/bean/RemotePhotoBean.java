/*
 * Marks a remote photo by its id, which also serves as its key.
 */
package com.fenbelor.mylibrary.ui.module.bean;

/**
 * 远程图片，按 id 标识
 */
public class RemotePhotoBean extends BasePhotoBean {
    private String id;

    public String getId() {
        return id;
    }

    @Override
    protected String key() {
        return id;
    }
}
