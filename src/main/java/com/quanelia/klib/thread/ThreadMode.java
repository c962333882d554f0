package com.quanelia.klib.thread;

/**
 * 事件方法的执行线程
 */
public enum ThreadMode {
    /**
     * 主线程：已在主线程时直接执行，否则投递到主线程的 Looper
     */
    MainThread
}
