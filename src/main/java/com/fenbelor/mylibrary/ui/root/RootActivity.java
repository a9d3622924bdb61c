/*
 * Serves as the base for pages with a presenter. onCreate sets the layout, then calls initInject.
 * If mPresenter is still null, it makes one from the subclass's type argument. It then attaches
 * the page and calls initView. onDestroy detaches the presenter, so later results are not sent to
 * a dead page.
 */
package com.fenbelor.mylibrary.ui.root;

import android.os.Bundle;
import android.view.View;

import com.fenbelor.mylibrary.ui.base.BaseActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 带 Presenter 的页面基类：设置布局、创建 Presenter，然后初始化页面
 */
public abstract class RootActivity<T extends RootPresenter> extends BaseActivity implements View.OnClickListener {

    protected T mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initInject runs before the fallback, so a presenter set there takes priority.
        initInject();
        // 注入为空时按泛型参数创建 Presenter
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        if (mPresenter != null) {
            // The page is attached before initView, so initView can already use the presenter with
            // a view in place.
            mPresenter.attachView(this);
        }
        initView();
    }

    @SuppressWarnings("unchecked")
    private T createPresenter() {
        // Only the direct superclass is checked. For a page declared as Foo extends
        // RootActivity<P>, the first argument is P. A page one level further down sees a
        // non-parameterized superclass and gets null.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                try {
                    // This needs a public no-argument constructor on the presenter class. Any
                    // failure is printed, and mPresenter stays null.
                    return (T) ((Class<?>) arg).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // This clears mView, so any async result that arrives later skips its page callback.
            mPresenter.detachView();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initInject();

    protected abstract void initView();
}
