package com.dravetor.flowengine.pipeline.core;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 函数耗时：一次执行中单个函数的度量
 */
@ToString
@EqualsAndHashCode
@Data
@Builder
public class FunctionMetric {
    /**
     * 函数key
     */
    private String functionKey;

    private long startTime;

    private long endTime;

    /**
     * End time minus start time, in milliseconds.
     */
    private long duration;
}
