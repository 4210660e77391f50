/*
 * Builds Function.ArgsInjection values that say where an argument comes from: a context key or
 * another function's output tag.
 */
package com.dravetor.flowengine.pipeline.runtime.tool;

import com.dravetor.flowengine.pipeline.runtime.domain.Function;

public class ArgsWrapper {

    /**
     * Only type and contextKey are set, so outputTag keeps its builder default.
     */
    public static Function.ArgsInjection fromContext(String contextKey){
        return Function.ArgsInjection.builder().type(Function.ArgsInjectionType.context)
                .contextKey(contextKey).build();
    }

    /**
     * Only type and outputTag are set, leaving contextKey at its default.
     */
    public static Function.ArgsInjection fromOutput(String outputTag){
        return Function.ArgsInjection.builder().type(Function.ArgsInjectionType.function_output)
                .outputTag(outputTag).build();
    }
}
