/*
 * Carries per-execution pipeline switches and limits as a serializable bean; Lombok supplies
 * accessors, equality, both constructors and a builder.
 */
package com.dravetor.flowengine.pipeline.runtime.domain;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PipelineExecutionConfig implements Serializable {

    private boolean enableMetrics;
    private boolean enableTrace;
    private String traceIdPrefix;
    private long timeout;
}
