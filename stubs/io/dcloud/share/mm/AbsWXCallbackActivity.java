// Stand-in for the uni-app (DCloud) host's WeChat callback Activity; the real one hands WeChat's
// answer to the share plug-in, which is not part of this library.
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
