package com.fenbelor.huaanyun.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * 微信入口Activity 请保持类名和包名不变
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
