// Stand-in for the privacy-hook build plugin's @TargetMethod annotation: names the method a replacement stands for.
package com.tencent.sensitive.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface TargetMethod {

    String value();
}
