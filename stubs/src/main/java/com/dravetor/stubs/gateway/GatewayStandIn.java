package com.dravetor.stubs.gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the flow engine's gateway, which can't be had here: an in-memory server on
 * 127.0.0.1 with only the three endpoints that FLPipelineClient calls. Engines and their url
 * segments are given at start; pipelines are kept as Jackson trees until the server stops.
 * Usage: GatewayStandIn PORT engineKey=urlSegment ...
 */
public class GatewayStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, String> engineUrls;

    private final Map<String, JsonNode> pipelines = new ConcurrentHashMap<>();

    private GatewayStandIn(Map<String, String> engineUrls) {
        this.engineUrls = engineUrls;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> engineUrls = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] engine = args[i].split("=", 2);
            engineUrls.put(engine[0], engine[1]);
        }
        HttpServer server = start(Integer.parseInt(args[0]), engineUrls);
        System.out.println("gateway stand-in listening on 127.0.0.1:" + server.getAddress().getPort() + ", engines " + engineUrls);
    }

    /**
     * Starts the server; port 0 takes a free one, which the returned server's address tells.
     */
    public static HttpServer start(int port, Map<String, String> engineUrls) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new GatewayStandIn(engineUrls)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "/automl-manager/v2/engine/{engine}/get" or "/{url}/v2/engine/{engine}/function-pipeline/byKey/{key}/{get|update}"
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 6 && "automl-manager".equals(path[1]) && isEngine(path) && "get".equals(path[5]) && "GET".equals(method)) {
            String url = engineUrls.get(path[4]);
            reply(exchange, url == null ? null : MAPPER.createObjectNode().put("kind", "engine").set("spec", MAPPER.createObjectNode().put("url", url)));
        } else if (path.length == 9 && path[1].equals(engineUrls.get(path[4])) && isEngine(path)
                && "function-pipeline".equals(path[5]) && "byKey".equals(path[6])) {
            String pipelineKey = path[4] + "/" + path[7];
            if ("get".equals(path[8]) && "GET".equals(method)) {
                reply(exchange, pipelines.get(pipelineKey));
            } else if ("update".equals(path[8]) && "PUT".equals(method)) {
                JsonNode resource = MAPPER.readTree(exchange.getRequestBody());
                pipelines.put(pipelineKey, resource);
                reply(exchange, resource);
            } else {
                notFound(exchange);
            }
        } else {
            notFound(exchange);
        }
    }

    private static boolean isEngine(String[] path) {
        return "v2".equals(path[2]) && "engine".equals(path[3]);
    }

    private static void reply(HttpExchange exchange, JsonNode data) throws IOException {
        ObjectNode response = MAPPER.createObjectNode().put("status", 200).put("msg", "success");
        response.set("data", data);
        send(exchange, 200, MAPPER.writeValueAsBytes(response));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
