/*
 * Provides a transformer that subscribes upstream on the IO scheduler and delivers on the Android
 * main thread.
 */
package com.fenbelor.mylibrary.ui.utillib;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava 线程切换：IO 线程执行，主线程收结果
 */
public class RxUtil {

    public static <T> FlowableTransformer<T, T> rxScheduleHelper() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn moves the upstream body, such as a blocking SDK call, to the IO
                // pool. observeOn moves onNext, onError and onComplete to the main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
