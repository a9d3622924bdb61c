// Stand-in for the uni-app/Weex host's module base class (the host program is not served by any
// registry). Only the members this library's modules use: the instance field the host sets and
// the Activity lifecycle hook the modules override.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityStart() {
    }
}
