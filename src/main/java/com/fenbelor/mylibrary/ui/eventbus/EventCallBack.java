/*
 * Receivers are called on whichever thread posts the event.
 */
package com.fenbelor.mylibrary.ui.eventbus;

/**
 * 事件接收者，向 EventAdapter 注册后收到每个发出的事件
 */
public interface EventCallBack {
    void onEvent(Event event);
}
