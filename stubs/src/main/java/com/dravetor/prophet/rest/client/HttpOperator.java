package com.dravetor.prophet.rest.client;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Replacement for the maker's REST client interface, with the two calls the SDK makes. Each sends
 * the request with the given headers and query parameters (or none when null) and reads the
 * response body into the given type.
 */
public interface HttpOperator {

    <T> T getFor(String url, Map<String, String> params, List<Header> headers, TypeReference<T> typeReference);

    /**
     * Sends the body as JSON; a timeout of 0 ms means none.
     */
    <T> T putFor(String url, Map<String, String> params, List<Header> headers, Object body, int timeoutMills, TypeReference<T> typeReference);
}
