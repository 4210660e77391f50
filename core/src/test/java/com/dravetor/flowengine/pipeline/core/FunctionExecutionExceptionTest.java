/*
 * Checks the message order of FunctionExecutionException: the cause's message wins over detail,
 * detail wins over info, and with none of them set the message is null.
 */
package com.dravetor.flowengine.pipeline.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class FunctionExecutionExceptionTest {

    @Test
    void messagePrefersCauseThenDetailThenInfo() {
        // One builder is reused, so each build keeps what the earlier steps set.
        FunctionExecutionException.FunctionExecutionExceptionBuilder builder = FunctionExecutionException.builder()
                .functionKey("f1").info("info");
        assertEquals("info", builder.build().getMessage());
        assertEquals("detail", builder.detail("detail").build().getMessage());
        assertEquals("boom", builder.cause(new IllegalStateException("boom")).build().getMessage());
        assertNull(FunctionExecutionException.builder().build().getMessage());
    }
}
