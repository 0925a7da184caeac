// Stand-in for the Apache Weex SDK (com.taobao.weex), which no registry serves here: the
// annotation that marks a WXModule method as callable from JS.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;

    String alias() default "_";
}
