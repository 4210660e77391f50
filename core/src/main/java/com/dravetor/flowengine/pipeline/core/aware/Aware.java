/*
 * Declares an annotation for classes that lists Dependency values. Its runtime retention lets code
 * read those values by reflection.
 */
package com.dravetor.flowengine.pipeline.core.aware;

import com.dravetor.flowengine.pipeline.core.enums.Dependency;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Aware {
    Dependency[] value() default {};
}
