// Stand-in for the uni-app (DCloud) host's application hook interface.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
