/*
 * The base class for album entries. Equality and hash come from key(), so serialized copies still
 * match their originals.
 */
package com.fenbelor.mylibrary.ui.module.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 相册条目基类。条目经 Intent 传递后是副本，所以按标识（本地路径或远程 id）比较，而不是按对象本身。
 */
public abstract class BasePhotoBean implements Serializable {

    /** 标识此条目的值 */
    protected abstract String key();

    @Override
    public boolean equals(Object o) {
        // Requires exactly the same class, so a photo and a video with the same key are never
        // equal.
        return o != null && o.getClass() == getClass() && Objects.equals(key(), ((BasePhotoBean) o).key());
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal beans give equal hashes in hash-based collections.
        return Objects.hashCode(key());
    }
}
