/*
 * Holds fixed tag strings, usable as the tag passed to ArgsWrapper.fromOutput.
 */
package com.dravetor.flowengine.pipeline.runtime.tool;

public class DefaultFunctionOutputTag {

    /**
     * 对于节点来说，
     * 程序输入时request，
     * 程序输出实response
     */
    public static final String REQUEST = "request";
    public static final String RESPONSE = "response";
}
