/*
 * Stand-in for the RxBus event bus library (com.hwangjr.rxbus): an event's tag.
 */
package com.hwangjr.rxbus.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Tag {

    String DEFAULT = "rxbus_default_tag";

    String value() default DEFAULT;
}
