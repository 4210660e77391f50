/*
 * Runs FLPipelineClient against GatewayStandIn, which is started on a free port with engine e1
 * mapped to the url segment flowengine. One test checks that a pipeline written by update comes
 * back equal, both from the update call itself and from a later read by key. The other checks that
 * an unknown engine key fails with a readable message.
 */
package com.dravetor.flowengine.pipeline.runtime.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dravetor.flowengine.pipeline.runtime.domain.Function;
import com.dravetor.flowengine.pipeline.runtime.domain.Pipeline;
import com.dravetor.stubs.gateway.GatewayStandIn;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FLPipelineClientTest {

    private static HttpServer gateway;
    private static FLPipelineClient client;

    @BeforeAll
    static void startGateway() throws Exception {
        // Port 0 picks a free port, and the client is then pointed at the port the server reports.
        gateway = GatewayStandIn.start(0, Map.of("e1", "flowengine"));
        client = new FLPipelineClient("http://127.0.0.1:" + gateway.getAddress().getPort(), "key-1");
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop(0);
    }

    @Test
    void updatedPipelineIsReadBack() {
        Pipeline pipeline = PipelineBuilder.createBuilder("p1", "Pipeline 1")
                .request()
                .createFunction().key("f1")
                .inputWith(List.of(ArgsWrapper.fromOutput("request")))
                .returnOutputTag("a")
                .onCondition(Function.builder().key("cond").build(), true)
                .addToPipeline()
                .response("a")
                .build();
        // Index 1 is f1, placed after the function that request() adds; giving f1 a static context
        // injection checks that injections also survive the round trip.
        pipeline.getFunctions().get(1).setContextInjections(List.of(Function.ContextInjection.builder()
                .type(Function.ContextInjectionType.static_).contextKey("c").value("v").build()));

        // Equal pipelines carry the same functions in the same order, handlers and injections included.
        assertEquals(pipeline, client.updateFLPipelineByKey("e1", pipeline, true));
        // The gateway keeps the stored tree under engine and pipeline key, here e1/p1, so the read
        // by key returns what the update stored.
        assertEquals(pipeline, client.getFLPipelineByKey("e1", "p1"));
    }

    @Test
    void unknownEngineHasNoUrl() {
        // The gateway answers with null data for any engine it was not given, and the client turns
        // that into this RuntimeException.
        RuntimeException error = assertThrows(RuntimeException.class, () -> client.getEngineUrl("nope"));
        assertEquals("engine nope url is null", error.getMessage());
    }
}
