/*
 * A factory that Banner calls once for every page it instantiates.
 */
package com.fenbelor.mylibrary.ui.banner.holder;

/**
 * 为轮播图的每一页创建 ViewHolder
 */
public interface HolderCreator<VH extends BannerViewHolder> {
    VH createViewHolder();
}
