/*
 * Checks that @Aware, @InitConfig and @RuntimeConfig survive to run time and carry their values
 * when read back by reflection from a class and its fields.
 */
package com.dravetor.flowengine.pipeline.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravetor.flowengine.pipeline.core.aware.Aware;
import com.dravetor.flowengine.pipeline.core.config.InitConfig;
import com.dravetor.flowengine.pipeline.core.config.RuntimeConfig;
import com.dravetor.flowengine.pipeline.core.enums.Dependency;

import org.junit.jupiter.api.Test;

class AnnotationsTest {

    /**
     * Fixture with one class-level annotation and one annotation on each field.
     */
    @Aware(Dependency.FL_DATA)
    static class ScoringFunction {
        @InitConfig("model")
        String model;
        @RuntimeConfig
        String threshold;
    }

    @Test
    void declaredNeedsAreReadableAtRunTime() throws NoSuchFieldException {
        assertArrayEquals(new Dependency[]{Dependency.FL_DATA}, ScoringFunction.class.getAnnotation(Aware.class).value());
        assertEquals("model", ScoringFunction.class.getDeclaredField("model").getAnnotation(InitConfig.class).value());
        // @RuntimeConfig given no argument reads back as an empty value().
        assertEquals("", ScoringFunction.class.getDeclaredField("threshold").getAnnotation(RuntimeConfig.class).value());
    }
}
