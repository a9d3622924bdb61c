// Stand-in for the uni-app/Weex host's engine: only the destroyable module base class.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {
    public static abstract class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
