package com.fenbelor.mylibrary.ui.root;

/**
 * Presenter 基类：持有页面（View），页面销毁时解除
 */
public class RootPresenter<V> {
    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
