package com.dravetor.flowengine.pipeline.runtime.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A pipeline definition: its functions are linked through their output tags, so edges are not kept
 * up to date by the builders.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Pipeline implements Serializable {

    private Integer id;
    private String key;
    private String displayName;
    private String description;
    private Map<String, String> labels;
    private PipelineExecutionConfig executionConfig;
    private PipelineConfigProviderEnum configProvider;
    private Map<String, Object> initConfig;
    private Map<String, Object> runtimeConfig;
    private List<Function> functions;
    private Map<String, Object> layout;
    private List<Map<String, Object>> edges;
    private Date createTime;
    private Date updateTime;
}
