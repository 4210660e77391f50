/*
 * Names the three config provider choices a pipeline can select from.
 */
package com.dravetor.flowengine.pipeline.runtime.domain;

public enum PipelineConfigProviderEnum {

    FlowEngine,
    Apollo,
    None
}
