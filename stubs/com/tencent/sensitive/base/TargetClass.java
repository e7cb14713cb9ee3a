// Stand-in for the privacy-hook build plugin's @TargetClass annotation: names the class whose member a replacement stands for.
package com.tencent.sensitive.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface TargetClass {

    String value();
}
