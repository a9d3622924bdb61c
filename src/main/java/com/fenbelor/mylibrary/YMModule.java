/*
 * Weex module with no JavaScript methods; its activity-start hook only calls the superclass.
 */
package com.fenbelor.mylibrary;

import com.taobao.weex.common.WXModule;

public class YMModule extends WXModule {
    @Override
    public void onActivityStart() {
        super.onActivityStart();

    }

}
