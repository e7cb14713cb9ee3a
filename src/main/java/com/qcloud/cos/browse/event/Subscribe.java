/*
 * Marks a public single-argument BatchAction method for EventBus; value picks the action type, or
 * ANY.
 */
package com.qcloud.cos.browse.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Subscribe {
    ActionType value();
}
