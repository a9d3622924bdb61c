package com.fenbelor.mylibrary.ui.module.bean;

/**
 * 登录用户信息（JS 传入的 userData）
 */
public class LoginResponseBean {
    // 账号 id
    public String accId;
    // 猎鹰终端 id
    public String accLocusId;
    // 权限编码，逗号分隔
    public String right;
    // 账号类型：1、4 不受权限限制
    public int accType;
}
