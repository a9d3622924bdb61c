/*
 * Opens the watermark camera screen from Weex JS with details of a work order. openCamera reads
 * six strings from the options and swaps any empty one for "-". It turns the numeric order type
 * into a screen title and passes everything to CameraActivity.show, but only when the module's
 * instance has an Activity context. The JS callback is then kept in CameraActivity's static
 * jsCallback field for that screen to use.
 */
package com.fenbelor.mylibrary;

import android.app.Activity;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.fenbelor.mylibrary.ui.utillib.StringUtil;
import com.fenbelor.mylibrary.watermarkcamera.activity.CameraActivity;

public class CameraModule extends WXSDKEngine.DestroyableModule {

    @Override
    public void destroy() {

    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }

    @JSMethod(uiThread = true)
    public void openCamera(JSONObject options, JSCallback callback) {
        String orderType = options.getString("orderType");//工单类型
        String netName = options.getString("netName");//网点名称
        String orderNum = options.getString("orderNum");//工单号
        String userName = options.getString("userName");//报修人姓名
        String phoneTime = options.getString("phoneTime");//受单时间
        String address = options.getString("address");//工单位置

        // Each empty value becomes "-" so the camera screen has a visible placeholder. What counts
        // as empty is decided by StringUtil.empty.
        orderType =StringUtil.empty(orderType)?"-":orderType;
        netName = StringUtil.empty(netName)?"-":netName;
        orderNum = StringUtil.empty(orderNum)?"-":orderNum;
        userName = StringUtil.empty(userName)?"-":userName;
        phoneTime = StringUtil.empty(phoneTime)?"-":phoneTime;
        address = StringUtil.empty(address)?"-":address;



        // Only order types "3" to "7" get a title. Any other value, including the "-" placeholder,
        // leaves the title as an empty string. For example, orderType "6" gives 巡检工单.
        String cameraTitle = "";
        if ("3".equals(orderType)) {
            cameraTitle = "处警工单";
        } else if ("4".equals(orderType)) {
            cameraTitle = "工程工单";
        } else if ("5".equals(orderType)) {
            cameraTitle = "业务工单";
        } else if ("6".equals(orderType)) {
            cameraTitle = "巡检工单";
        } else if ("7".equals(orderType)) {
            cameraTitle = "维修工单";
        }

        // Both checks must pass. Otherwise no screen opens and the callback is stored nowhere, so
        // JS gets no reply.
        if (mWXSDKInstance != null) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                CameraActivity.show(mWXSDKInstance.getContext(),cameraTitle,netName,orderNum,userName,phoneTime,address);
                CameraActivity.jsCallback = callback;
            }
        }


        String place ="";//tempType.CURRPOSITION-当前地址;SIGNEDPLACE-表示调取签到点;WORKPLACE-表示调取工单地址;
        if (options.containsKey("place")) {
            place = options.getString("place");
            if ("0".equals(place)) {
                place = "CURRPOSITION";
            } else if ("1".equals(place)) {
                place = "SIGNEDPLACE";
            } else if ("2".equals(place)) {
                place = "SIGNEDPLACE";
            } else if ("3".equals(place)) {
                place = "WORKPLACE";
            }
        }
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            mWXSDKInstance.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        }
        String openType = options.getString("openType");//打开类型
        String templateType = options.getString("templateType");//模板类型
        if (options.containsKey("templateType")) {
            templateType = options.getString("templateType");
        }


    }
}
