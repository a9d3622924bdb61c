/*
 * A singleton event bus inside the process. post wraps the action in an Event and calls every
 * registered receiver synchronously on the calling thread.
 */
package com.fenbelor.mylibrary.ui.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内事件总线：post 把事件同步交给每个已注册的 EventCallBack
 */
public class EventAdapter {
    private static final EventAdapter INSTANCE = new EventAdapter();

    /**
     * Guarded by this instance's lock in register, unregister and post.
     */
    private final List<EventCallBack> callBacks = new ArrayList<>();

    public static EventAdapter get() {
        return INSTANCE;
    }

    public synchronized void register(EventCallBack callBack) {
        // Duplicate registrations are ignored, so a receiver gets each event only once.
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public synchronized void unregister(EventCallBack callBack) {
        callBacks.remove(callBack);
    }

    public void post(int action) {
        Event event = new Event(action);
        List<EventCallBack> copy;
        synchronized (this) {
            // 复制一份，接收者在回调里注销也不影响遍历
            copy = new ArrayList<>(callBacks);
        }
        // Callbacks run outside the lock, on the posting thread, in registration order.
        for (EventCallBack callBack : copy) {
            callBack.onEvent(event);
        }
    }
}
