/*
 * Builds one shared reactive WebClient with Netty connect, read and write timeouts and sends JSON
 * POST requests through it. The Mono methods build the request and decode the body into a class or
 * generic type, and the postFor methods block on them. setup must run before any post call, since
 * webClient stays null until then.
 */
package com.dravetor.flowengine.pipeline.common.http;

import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientException;

import reactor.core.publisher.Mono;

public class HttpClient {
    private final static Logger log = LoggerFactory.getLogger(HttpClient.class);
    private static final int NETTY_DEFAULT_CONNECT_TIMEOUT = 30 * 1000;

    /**
     * Shared by every request and replaced by each setup call.
     */
    public static WebClient webClient;

    /**
     * Example: connectTimeout 0 becomes 30000 ms, while readTimeout and writeTimeout are passed on
     * unchecked, with no default for zero or negative values.
     */
    public static void setup(WebClient.Builder clientBuilder, int connectTimeout, long readTimeout, long writeTimeout) {
        if (clientBuilder == null) {
            clientBuilder = WebClient.builder();
            log.info("clientBuilder is null, use default");
        }

        connectTimeout = connectTimeout <= 0 ? NETTY_DEFAULT_CONNECT_TIMEOUT : connectTimeout; // 设置tcp层connect的超时，此处在tcp握手连接时会生效
        // Copied into a final local because the lambda below may only capture effectively final
        // variables, and connectTimeout is reassigned above.
        final int finalConnectTimeout = connectTimeout;

        // 这里是为了设置http层的超时，例如rpc handler执行的时候超时, 此处以下的超时都会触发异常；
        reactor.netty.http.client.HttpClient httpClient = reactor.netty.http.client.HttpClient.create()
                .tcpConfiguration(tcpClient -> {
                    // The read and write timeout handlers are added to each connection when it
                    // opens, so they limit gaps in traffic on that channel rather than the whole
                    // request.
                    return tcpClient
                            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, finalConnectTimeout)
                            .doOnConnected(conn -> conn.addHandler(new ReadTimeoutHandler(readTimeout, TimeUnit.MILLISECONDS))
                                    .addHandler(new WriteTimeoutHandler(writeTimeout, TimeUnit.MILLISECONDS)));
                });
        log.info("init http client, connect timeout {}ms, read timeout {}ms, write timeout {}ms", connectTimeout, readTimeout, writeTimeout);
        webClient = clientBuilder
                .clientConnector(new ReactorClientHttpConnector(httpClient))
                .build();
    }

    public static <T> T postFor(String url, Object body, Map<String, String> headers, ParameterizedTypeReference<T> parameterizedTypeReference) throws WebClientException {
        // block returns null when the response has no body, and an error status from retrieve
        // surfaces here as a thrown WebClientResponseException.
        T result = postForMono(url, body, headers, parameterizedTypeReference).block();
        log.debug("http[url={}] response {}", url, result);
        return result;
    }

    public static <T> T postFor(String url, Object body, Map<String, String> headers, Class<T> tClass) throws WebClientException {
        T result = postForMono(url, body, headers, tClass).block();
        log.debug("http[url={}] response {}", url, result);
        return result;
    }

    public static <T> Mono<T> postForMono(String url, Object body, Map<String, String> headers, Class<T> tClass) {
        WebClient.RequestBodySpec spec = getRequestBodySpec(url, body, headers);

        WebClient.RequestBodySpec jsonSpec = spec.contentType(MediaType.APPLICATION_JSON);
        // bodyValue rejects null, so send no body in that case
        WebClient.RequestHeadersSpec<?> requestSpec = body != null ? jsonSpec.bodyValue(body) : jsonSpec;
        return requestSpec
                .retrieve()
                .bodyToMono(tClass);
    }

    public static <T> Mono<T> postForMono(String url, Object body, Map<String, String> headers, ParameterizedTypeReference<T> parameterizedTypeReference) {
        WebClient.RequestBodySpec spec = getRequestBodySpec(url, body, headers);

        WebClient.RequestBodySpec jsonSpec = spec.contentType(MediaType.APPLICATION_JSON);
        WebClient.RequestHeadersSpec<?> requestSpec = body != null ? jsonSpec.bodyValue(body) : jsonSpec;
        return requestSpec.retrieve()
                .bodyToMono(parameterizedTypeReference);
    }

    /**
     * body is used only for the debug log; callers attach it. Callers set the content type after
     * this, so a Content-Type entry in headers is replaced by application/json.
     */
    private static WebClient.RequestBodySpec getRequestBodySpec(String url, Object body, Map<String, String> headers) {
        WebClient.RequestBodySpec spec = webClient.post().uri(url);
        if (headers != null) {
            spec = spec.headers(httpHeaders -> headers.forEach(httpHeaders::add));
        }
        log.debug("request url[{}], headers[{}], body[{}]", url, headers, body);
        return spec;
    }
}
