/*
 * Holds the state of one pipeline request: the input map, trace ids, timing, flags and a
 * thread-safe scratch map that functions share. Callers build it with create or the builder.
 * finish and finishAt copy the end time, duration and debug flag into metric, and
 * addFunctionMetric appends to it, so metric must be set first. log forwards to the configured
 * FunctionLogger.
 */
package com.dravetor.flowengine.pipeline.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.micrometer.core.instrument.MeterRegistry;
import io.opentracing.Span;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 执行上下文：每次请求生成一个执行上下文
 */
@ToString
@EqualsAndHashCode
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PipelineContext implements Serializable {
    /**
     * The input map as passed to create; the reference is stored, not copied.
     */
    Map<String, Object> request;

    /**
     * 调用链
     */
    private String traceId;

    /**
     * 调用链前缀
     */
    private String traceIdPrefix;

    /**
     * 上下文开始时间
     */
    private long startTime;

    /**
     * 上下文结束时间
     */
    private long endTime;

    /**
     * 是否开启调试模式
     */
    private boolean debug;

    /**
     * 是否开启度量
     */
    private boolean enableMetrics;

    /**
     * 是否开启链路追踪
     */
    private boolean enableTrace;

    /**
     * engine key
     */
    private String engineKey;

    /**
     * pipeline key
     */
    private String pipelineKey;

    /**
     * 版本
     */
    private String pipelineVersion;

    /**
     * 调试日志打印
     */
    @Getter(AccessLevel.NONE)
    private FunctionLogger logger;

    /**
     * Micrometer
     */
    @JsonIgnore
    private MeterRegistry meterRegistry;

    /**
     * 内存上下文，存放执行链路中的临时数据
     */
    @JsonProperty("innerContext")
    private Map<String, Object> innerContextMap;

    /**
     * 执行信息，函数耗时
     */
    private PipelineMetric metric;

    /**
     * 链路追踪span
     */
    private Span globalSpan;

    /**
     * 上下文超时时间
     */
    private long globalTimeout;

    /**
     * Start time is epoch milliseconds at construction; ConcurrentHashMap rejects null keys and
     * values.
     */
    private PipelineContext(String traceId, Map<String, Object> input, boolean isDebug) {
        this.traceId = traceId;
        this.startTime = Instant.now().toEpochMilli();
        this.request = input;
        this.innerContextMap = new ConcurrentHashMap<>();
        this.debug = isDebug;
    }

    public static PipelineContext create(String traceId, Map<String, Object> input) {
        return new PipelineContext(traceId, input, false);
    }

    public static PipelineContext create(String traceId, Map<String, Object> input, boolean isDebug) {
        return new PipelineContext(traceId, input, isDebug);
    }

    public void finish() {
        finishAt(Instant.now().toEpochMilli());
    }

    /**
     * Duration is finishMills minus startTime, so a start of 1000 and a finish of 1250 give 250;
     * the metric's own start time is not touched here.
     */
    public void finishAt(long finishMills) {
        this.endTime = finishMills;
        this.metric.setEndTime(this.endTime);
        this.metric.setDuration(this.endTime - this.getStartTime());
        this.metric.setDebug(this.isDebug());
    }

    /**
     * Needs metric and its functions list to be non-null and mutable.
     */
    public void addFunctionMetric(FunctionMetric functionMetric) {
        this.metric.getFunctions().add(functionMetric);
    }

    /**
     * Stores one entry despite the setter-like name; a null key or value throws
     * NullPointerException.
     */
    public void setInnerContextMap(String key, Object value) {
        this.innerContextMap.put(key, value);
    }

    /**
     * Returns null when the key is absent.
     */
    public Object getInnerContextMap(String key) {
        return this.innerContextMap.get(key);
    }

    /**
     * 打印执行过程中的变量信息
     * @param functionKey 函数所在key
     * @param logTag 自定义标识，如：featureArgs
     * @param data 数据，可以为任意对象
     */
    public void log(String functionKey, String logTag, Object data) {
        // The logger has no getter and is set only through the builder or the all-args
        // constructor; a null logger makes this throw.
        logger.log(functionKey, logTag, this, data);
    }

    @JsonIgnore
    public String getTraceIdWithPrefix() {
        // A null or blank prefix yields the bare traceId; otherwise the untrimmed prefix is
        // prepended, so "web-" and "42" give "web-42".
        return (null == getTraceIdPrefix() || getTraceIdPrefix().trim().isEmpty()) ? getTraceId() : (getTraceIdPrefix() + getTraceId());
    }
}
