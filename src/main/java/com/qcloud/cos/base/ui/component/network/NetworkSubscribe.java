/*
 * Marks a public, parameterless method that NetworkMonitor calls when the type named in value
 * matches the dispatched type; runtime retention lets register find it by reflection.
 */
package com.qcloud.cos.base.ui.component.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface NetworkSubscribe {
  NetworkType value();
}
