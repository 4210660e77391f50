/*
 * Exercises PipelineContext from two sides. One test covers storing and reading inner context
 * values, passing log calls to the configured logger together with the context, collecting
 * function metrics, and closing a run with finishAt. The other covers the create factory and how a
 * trace-id prefix is joined to the trace id.
 */
package com.dravetor.flowengine.pipeline.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class PipelineContextTest {

    @Test
    void storesValuesLogsAndFinishesMetric() {
        List<String> logged = new ArrayList<>();
        // The logger lambda records functionKey:logTag:data:traceId, so the single log call below
        // should leave exactly "f1:featureArgs:x:42".
        PipelineContext context = PipelineContext.builder()
                .traceId("42")
                .startTime(1000)
                .debug(true)
                .innerContextMap(new ConcurrentHashMap<>())
                .metric(PipelineMetric.builder().functions(new ArrayList<>()).build())
                .logger((functionKey, logTag, ctx, data) -> logged.add(functionKey + ":" + logTag + ":" + data + ":" + ctx.getTraceId()))
                .build();

        context.setInnerContextMap("user", 7);
        context.log("f1", "featureArgs", "x");
        FunctionMetric functionMetric = FunctionMetric.builder().functionKey("f1").duration(5).build();
        context.addFunctionMetric(functionMetric);
        // With startTime 1000, finishAt(1250) sets the context and metric end times to 1250 and
        // the metric duration to 1250 − 1000 = 250.
        context.finishAt(1250);

        assertEquals(7, context.getInnerContextMap("user"));
        assertEquals(List.of("f1:featureArgs:x:42"), logged);
        assertEquals(1250, context.getEndTime());
        assertEquals(1250, context.getMetric().getEndTime());
        assertEquals(250, context.getMetric().getDuration());
        // The context's debug flag is expected to be copied onto the metric.
        assertTrue(context.getMetric().isDebug());
        assertEquals(List.of(functionMetric), context.getMetric().getFunctions());
    }

    @Test
    void createdContextKeepsRequestAndIgnoresBlankTracePrefix() {
        Map<String, Object> input = Map.of("q", 1);
        // The request map is kept by reference, and the context made by create must accept inner
        // values.
        PipelineContext context = PipelineContext.create("42", input);
        context.setInnerContextMap("k", "v");

        assertSame(input, context.getRequest());
        assertEquals("v", context.getInnerContextMap("k"));
        assertEquals("42", context.getTraceIdWithPrefix());
        // A blank prefix ("  ") is dropped rather than prepended, while a non-blank one is joined
        // with no separator: "a-" and "42" give "a-42".
        assertEquals("42", PipelineContext.builder().traceId("42").traceIdPrefix("  ").build().getTraceIdWithPrefix());
        assertEquals("a-42", PipelineContext.builder().traceId("42").traceIdPrefix("a-").build().getTraceIdWithPrefix());
    }
}
