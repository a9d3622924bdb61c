/*
 * An immutable event carrying one ActionType code, created by EventAdapter.post for each post.
 */
package com.fenbelor.mylibrary.ui.eventbus;

/**
 * 一次事件：动作类型见 ActionType
 */
public class Event {
    private final int action;

    public Event(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
