/*
 * Runs the static HttpClient.postFor against a local JDK HttpServer that echoes what it receives.
 * The tests check that the body is sent as JSON with the given headers, that the answer is read
 * into either a Class or a ParameterizedTypeReference, and that a non-2xx status surfaces as
 * WebClientException. The server and the HttpClient.setup call are shared by every test and are
 * made once, before any test runs.
 */
package com.dravetor.flowengine.pipeline.common.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.web.reactive.function.client.WebClientException;

class HttpClientTest {

    /**
     * Set in startServer and shared by all tests; url holds the base address the server actually
     * bound to.
     */
    private static HttpServer server;
    private static String url;

    /**
     * Answers /echo with the request's content type, x-token header and JSON body; anything else
     * with 500.
     */
    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into url once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body is spliced in unquoted, so it must itself be JSON: a request body {"n":1}
            // with header t1 yields {"type":"application/json","token":"t1","body":{"n":1}}.
            byte[] answer = String.format("{\"type\":\"%s\",\"token\":\"%s\",\"body\":%s}",
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("x-token"), body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Only /echo answers 200; any other path gets the same well-formed body with status
            // 500, so the failure test exercises status handling rather than parsing.
            exchange.sendResponseHeaders("/echo".equals(exchange.getRequestURI().getPath()) ? 200 : 500, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // HttpClient is configured here once, before any test posts.
        HttpClient.setup(null, 0, 5000, 5000);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void postsJsonWithHeadersAndReadsBody() {
        Map<String, String> headers = Map.of("x-token", "t1");
        Map<?, ?> asClass = HttpClient.postFor(url + "/echo", Map.of("n", 1), headers, Map.class);
        Map<String, Object> asType = HttpClient.postFor(url + "/echo", Map.of("n", 2), headers,
                new ParameterizedTypeReference<Map<String, Object>>() {
                });

        // The echoed type shows the body went out as application/json, and the echoed token shows
        // the x-token header was sent.
        assertEquals(Map.of("type", "application/json", "token", "t1", "body", Map.of("n", 1)), asClass);
        assertEquals(Map.of("n", 2), asType.get("body"));
    }

    @Test
    void non2xxAnswerRaisesWebClientException() {
        // Headers may be null here; the 500 from /fail must throw instead of returning the echoed
        // map.
        assertThrows(WebClientException.class, () -> HttpClient.postFor(url + "/fail", Map.of("n", 1), null, Map.class));
    }
}
