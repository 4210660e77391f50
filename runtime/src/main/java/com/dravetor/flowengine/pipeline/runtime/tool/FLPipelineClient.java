/*
 * Client for a remote gateway that reads and writes function pipelines. `getEngineUrl` asks a
 * manager endpoint for an engine's URL segment. The two pipeline methods then insert that segment
 * into their own request paths, so each pipeline call makes two HTTP requests in a row. Every
 * request sends the stored access key as an `access-key` header. Each JSON response is read into
 * `ResourceResponse`, whose `data.spec` holds the payload.
 */
package com.dravetor.flowengine.pipeline.runtime.tool;

import com.dravetor.flowengine.pipeline.runtime.domain.Pipeline;
import com.dravetor.prophet.rest.client.HttpOperator;
import com.dravetor.prophet.rest.client.SyncHttpOperator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.http.message.BasicHeader;

@Slf4j
public class FLPipelineClient {

    private final String gatewayUrl;
    private final String accessKey;
    /**
     * One operator, built in the constructor, is shared by every request this client makes.
     */
    private final HttpOperator httpOperator;

    public FLPipelineClient(String gatewayUrl, String accessKey) {
        this.gatewayUrl = gatewayUrl;
        this.accessKey = accessKey;
        httpOperator = new SyncHttpOperator(10, 10);
        log.info("create new FLPipelineClient(gatewayUrl={}), default SyncHttpOperator {}", gatewayUrl, httpOperator);
    }

    public FLPipelineClient(String gatewayUrl) {
        // Delegates to the two-argument constructor with a fixed access key.
        this(gatewayUrl, "<ACCESS_KEY>");
    }

    public FLPipelineClient() {
        // Delegates with a fixed gateway URL and access key.
        this("http://gateway.example", "<ACCESS_KEY>");
    }


    public String getEngineUrl(String engineKey) {
        ResourceResponse<EngineSpec> engineSpecResourceResponse = httpOperator.getFor(String.format("%s/automl-manager/v2/engine/%s/get", gatewayUrl, engineKey), null,
                Lists.newArrayList(new BasicHeader("access-key", accessKey)), new TypeReference<ResourceResponse<EngineSpec>>() {
                });
        // The URL stays null if data, spec or spec.url is missing, and any of these cases ends in
        // the exception below.
        String url = null;
        ResourceDto<EngineSpec> data = engineSpecResourceResponse.getData();
        if (data != null) {
            EngineSpec spec = data.getSpec();
            if (spec != null) {
                url = spec.getUrl();
            }
        }
        if (url == null) {
            // Callers such as the pipeline methods rely on this, since a null here would be
            // formatted as the text "null" into their paths.
            throw new RuntimeException("engine " + engineKey + " url is null");
        }
        return url;
    }

    public Pipeline getFLPipelineByKey(String engineKey, String pipelineKey) {
        String engineUrl = getEngineUrl(engineKey);
        ResourceResponse<PipelineSpec> resourceResponse = httpOperator.getFor(String.format("%s/%s/v2/engine/%s/function-pipeline/byKey/%s/get", gatewayUrl, engineUrl, engineKey, pipelineKey), null,
                Lists.newArrayList(new BasicHeader("access-key", accessKey)), new TypeReference<ResourceResponse<PipelineSpec>>() {
                });
        // Unwraps response, then resource, then spec, and returns the stored Pipeline.
        return resourceResponse.getData().getSpec().getData();
    }

    public Pipeline updateFLPipelineByKey(String engineKey, Pipeline pipeline, boolean isDeployed) {
        String engineUrl = getEngineUrl(engineKey);
        // Wraps the pipeline as a "function-pipeline" resource; the spec copies the pipeline's id
        // and key and carries the deployed flag.
        ResourceDto<PipelineSpec> resourceDto = ResourceDto
                .<PipelineSpec>builder()
                .kind("function-pipeline")
                .spec(
                        PipelineSpec.builder()
                                .id(pipeline.getId())
                                .data(pipeline)
                                .pipelineKey(pipeline.getKey())
                                .isDeployed(isDeployed)
                                .build())
                .build();
        ResourceResponse<PipelineSpec> resourceResponse = httpOperator.putFor(
                String.format("%s/%s/v2/engine/%s/function-pipeline/byKey/%s/update", gatewayUrl, engineUrl, engineKey, pipeline.getKey())
                , null,
                Lists.newArrayList(new BasicHeader("access-key", accessKey)),
                resourceDto, 0,
                new TypeReference<ResourceResponse<PipelineSpec>>() {
                });
        // Returns the pipeline as the server sent it back after the update, not the object passed
        // in.
        return resourceResponse.getData().getSpec().getData();
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EngineSpec {
        private String url;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResourceDto<T> {
        private Object id;
        private String kind;
        private T spec;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResourceResponse<T> {
        private int status;
        private String msg;
        private ResourceDto<T> data;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PipelineSpec {
        private Integer id;
        private Integer engineTemplateId;
        private Pipeline data;
        private Date createTime;
        private Date updateTime;
        private String pipelineKey;
        private Integer version;
        private Boolean isDeployed;
        private Boolean isLatestVersion;
    }
}
