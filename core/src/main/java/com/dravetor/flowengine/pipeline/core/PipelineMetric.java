/*
 * Run-level timing record that PipelineContext.finishAt fills with end time, duration and debug
 * flag, plus a list of per-function metrics.
 */
package com.dravetor.flowengine.pipeline.core;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

@ToString
@EqualsAndHashCode
@Data
@Builder
public class PipelineMetric {
    private long startTime;

    /**
     * 上下文结束时间
     */
    private long endTime;

    private long duration;

    /**
     * 是否开启调试模式
     */
    private boolean debug;

    private List<FunctionMetric> functions;
}
