package com.dravetor.prophet.rest.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Replacement for the maker's blocking REST client: a pooled Apache HttpClient 4.5 sized by the
 * two numbers given, with bodies written and read by Jackson. A non-2xx answer throws
 * RuntimeException.
 */
public class SyncHttpOperator implements HttpOperator {

    private final ObjectMapper objectMapper = new ObjectMapper();

    private final CloseableHttpClient httpClient;

    public SyncHttpOperator(int maxTotal, int maxPerRoute) {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(maxTotal);
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);
        httpClient = HttpClients.custom().setConnectionManager(connectionManager).build();
    }

    @Override
    public <T> T getFor(String url, Map<String, String> params, List<Header> headers, TypeReference<T> typeReference) {
        return execute(new HttpGet(), url, params, headers, typeReference);
    }

    @Override
    public <T> T putFor(String url, Map<String, String> params, List<Header> headers, Object body, int timeoutMills, TypeReference<T> typeReference) {
        HttpPut put = new HttpPut();
        try {
            put.setEntity(new StringEntity(objectMapper.writeValueAsString(body), ContentType.APPLICATION_JSON));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (timeoutMills > 0) {
            put.setConfig(RequestConfig.custom().setConnectTimeout(timeoutMills).setSocketTimeout(timeoutMills).build());
        }
        return execute(put, url, params, headers, typeReference);
    }

    private <T> T execute(HttpRequestBase request, String url, Map<String, String> params, List<Header> headers, TypeReference<T> typeReference) {
        try {
            URIBuilder uriBuilder = new URIBuilder(url);
            if (params != null) {
                params.forEach(uriBuilder::addParameter);
            }
            request.setURI(uriBuilder.build());
            headers.forEach(request::addHeader);
            HttpResponse response = httpClient.execute(request);
            String body = EntityUtils.toString(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                throw new RuntimeException("http status " + status + " from " + url);
            }
            return objectMapper.readValue(body, typeReference);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
