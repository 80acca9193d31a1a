/*
 * Stand-in for the RxBus event bus library (com.hwangjr.rxbus): the thread a subscriber runs on.
 */
package com.hwangjr.rxbus.thread;

public enum EventThread {
    MAIN_THREAD
}
