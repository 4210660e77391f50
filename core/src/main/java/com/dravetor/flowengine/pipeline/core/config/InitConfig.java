/*
 * Declares a field annotation carrying one string. It is kept at runtime so reflection can find
 * marked fields.
 */
package com.dravetor.flowengine.pipeline.core.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface InitConfig {
    // Left empty unless a string is given.
    String value() default "";

}
