// Stand-in for the privacy-hook build plugin's @Ignore annotation: the classes and packages a replacement leaves alone.
package com.tencent.sensitive.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Ignore {

    String[] value();
}
