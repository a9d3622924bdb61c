package com.fenbelor.mylibrary.ui.module.bean.location;

/**
 * 工作区域
 */
public class WorkSpaceBean {
}
