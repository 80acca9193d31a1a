/*
 * Stand-in for the RxBus event bus library (com.hwangjr.rxbus): marks a method that receives
 * the events of its tags (the default tag when none is given).
 */
package com.hwangjr.rxbus.annotation;

import com.hwangjr.rxbus.thread.EventThread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    Tag[] tags() default {};

    EventThread thread() default EventThread.MAIN_THREAD;
}
