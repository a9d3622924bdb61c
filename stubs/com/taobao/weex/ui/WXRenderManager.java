// Stand-in for the uni-app/Weex host's render manager: the list of live page instances.
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.List;

public class WXRenderManager {
    private final List<WXSDKInstance> mInstances = new ArrayList<>();

    public synchronized List<WXSDKInstance> getAllInstances() {
        return new ArrayList<>(mInstances);
    }

    public synchronized void register(WXSDKInstance instance) {
        mInstances.add(instance);
    }

    public synchronized void unregister(WXSDKInstance instance) {
        mInstances.remove(instance);
    }
}
