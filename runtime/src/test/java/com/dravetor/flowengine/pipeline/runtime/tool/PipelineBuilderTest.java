/*
 * Checks PipelineBuilder on a request → f1 → f2 → response pipeline whose functions are linked by
 * output tags. It covers the look-ups a builder offers before and after functions are removed, and
 * that a built Pipeline survives Java serialization. It also covers order detection, which puts
 * producers before consumers and rejects loops and tags that have no producer.
 */
package com.dravetor.flowengine.pipeline.runtime.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravetor.flowengine.pipeline.runtime.domain.Function;
import com.dravetor.flowengine.pipeline.runtime.domain.FunctionTemplate;
import com.dravetor.flowengine.pipeline.runtime.domain.Pipeline;
import com.dravetor.flowengine.pipeline.runtime.domain.PipelineExecutionConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PipelineBuilderTest {

    /**
     * f1 reads the request output and the context value user and writes tag a; f2 reads a and
     * writes b; the response reads b. Only f1 sets a timeout, of 300.
     */
    private static PipelineBuilder twoStepPipeline() {
        return PipelineBuilder.createBuilder("p1", "Pipeline 1")
                .request()
                .createFunction().key("f1").displayName("F1")
                .functionTemplateSpec(FunctionTemplate.FunctionSpecType.java, "g", "k", "1.0")
                .inputWith(List.of(ArgsWrapper.fromOutput("request"), ArgsWrapper.fromContext("user")))
                .returnOutputTag("a")
                .onTimeout(null, 300L, true)
                .addToPipeline()
                .createFunction().key("f2")
                .inputWith(List.of(ArgsWrapper.fromOutput("a")))
                .returnOutputTag("b")
                .addToPipeline()
                .response("b");
    }

    @Test
    void builtPipelineAnswersLookUps() {
        PipelineBuilder builder = twoStepPipeline();
        Pipeline pipeline = builder.build();
        Function f1 = builder.getFunctionByKey("f1");

        // Four functions: the ones added by request() and response() plus f1 and f2.
        assertEquals(4, pipeline.getFunctions().size());
        assertEquals("p1", f1.getPipelineKey());
        assertEquals("g:k@1.0", f1.getFunctionTemplate().toString());
        // Only inputs taken from an output count as upstream; the context input user is absent.
        assertEquals(List.of("request"), f1.getUpstreamOutputTag());
        assertEquals(300L, f1.getOnTimeout().getTimeout());
        // f1 is expected to have an error handler, although only onTimeout was configured for it.
        assertNotNull(f1.getOnError());
        // f2 configured no timeout, yet still has an onTimeout whose timeout is 0.
        assertEquals(0L, builder.getFunctionByKey("f2").getOnTimeout().getTimeout());
        assertSame(f1, builder.getFunctionsByOutputTag("a").get(0).getFunction());
        assertEquals(List.of(f1), builder.getFunctionsDependsOn("request"));
        assertEquals("f2", builder.getFunctionBuildersDependsOn("a").get(0).getFunction().getKey());
        // The function added by request() is found under the name request.
        assertTrue(builder.isFunctionExists("request"));

        // Removing by output tag b drops f2, the function that writes b; the calls chain because
        // each one returns the builder.
        builder.removeFunction("f1").removeFunctionByOutputTag("b");
        assertFalse(builder.isFunctionExists("f1"));
        assertNull(builder.getFunctionByKey("f2"));
    }

    @Test
    void builtPipelineSurvivesJavaSerialization() throws Exception {
        // An execution config is set so that it too has to serialize and compare equal after the
        // round trip.
        Pipeline pipeline = twoStepPipeline().executionConfig(new PipelineExecutionConfig(true, false, "t", 50L)).build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(pipeline);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(pipeline, in.readObject());
        }
    }

    @Test
    void ordersProducersBeforeConsumers() {
        // Producers come before consumers: request feeds a, a feeds b, and b feeds response.
        assertEquals(List.of("request", "a", "b", "response"), twoStepPipeline().detectOrder());
    }

    @Test
    void refusesLoopAndOrphanTag() {
        PipelineBuilder builder = twoStepPipeline();
        // a and b each list the other, so no order exists and findOrder must refuse the map.
        IllegalArgumentException loop = assertThrows(IllegalArgumentException.class,
                () -> builder.findOrder(Map.of("a", List.of("b"), "b", List.of("a"))));
        assertEquals("Pipeline has loop", loop.getMessage());

        // With f1 removed, nothing writes tag a, which f2 still reads, so detectOrder fails on the
        // orphan tag.
        builder.removeFunction("f1");
        IllegalArgumentException orphan = assertThrows(IllegalArgumentException.class, builder::detectOrder);
        assertEquals("Orphan outputTag(a), upstream is null", orphan.getMessage());
    }
}
