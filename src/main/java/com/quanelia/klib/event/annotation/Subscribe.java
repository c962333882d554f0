package com.quanelia.klib.event.annotation;

import com.quanelia.klib.thread.ThreadMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 要注入事件的方法的标记
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    //用于注册事件的标签
    String tag() default "NULL_VALUE";
    //用于注册事件的标志位
    int flag() default 0x80000000;
    //要注入事件的方法需要参数时，需要将其赋值为true，默认为true
    boolean isInjectParas() default true;
    //要注入事件的线程模式，默认为主线程
    ThreadMode threadMode() default ThreadMode.MainThread;

}
