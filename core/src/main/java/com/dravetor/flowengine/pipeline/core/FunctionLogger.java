package com.dravetor.flowengine.pipeline.core;

/**
 * 函数执行日志
 */
public interface FunctionLogger {
    /**
     * 打印调试日志
     *
     * @param functionKey 函数key
     * @param logTag 日志标识
     * @param context 上下文
     * @param data 日志数据
     */
    void log(String functionKey, String logTag, PipelineContext context, Object data);
}
