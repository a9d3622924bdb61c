/*
 * The contract for one banner page: Banner calls createView first and then onBind with that page's
 * data.
 */
package com.fenbelor.mylibrary.ui.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播图的一页：创建视图，绑定数据
 */
public interface BannerViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
