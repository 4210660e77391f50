/*
 * Unchecked error raised by a failing function, carrying a code, HTTP status, texts, a cause and
 * the function key.
 */
package com.dravetor.flowengine.pipeline.core;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 函数执行异常类：输出函数执行中产生的错误
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FunctionExecutionException extends RuntimeException {
    private int code;
    private String info;
    private int httpStatus;
    private String detail;
    private Throwable cause;
    private String functionKey;

    @Override
    public String getMessage() {
        // Prefers the cause's message, then detail, then info.
        return null == getCause() ? (null == getDetail() ? getInfo() : getDetail()) : getCause().getMessage() ;
    }
}
