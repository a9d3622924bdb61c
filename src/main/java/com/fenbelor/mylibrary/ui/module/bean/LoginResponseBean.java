package com.fenbelor.mylibrary.ui.module.bean;

/**
 * 登录用户信息（JS 传入的 userData）
 */
public class LoginResponseBean {
    // 账号 id
    public String accId;
    // 猎鹰终端 id
    public String accLocusId;
}
