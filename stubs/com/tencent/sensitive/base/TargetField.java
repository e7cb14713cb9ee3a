// Stand-in for the privacy-hook build plugin's @TargetField annotation: names the static field a replacement stands for.
package com.tencent.sensitive.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface TargetField {

    String value();
}
