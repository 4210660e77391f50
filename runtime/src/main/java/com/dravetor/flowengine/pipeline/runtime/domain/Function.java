/*
 * Holds one pipeline node as a plain data object, with getters, setters, equals, hashCode,
 * toString and a builder generated by Lombok for the class and each nested type. The nested types
 * name the template the node runs and how arguments and context values are injected. They also
 * hold further Functions to run on a condition, start, completion, timeout or error, so one
 * Function can carry a tree of others. Every type here is Serializable, so a Function and
 * everything nested in it can be serialized together.
 */
package com.dravetor.flowengine.pipeline.runtime.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Function implements Serializable {

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FunctionTemplateSpec implements Serializable {
        private String key;
        private String group;
        private String version;
        private FunctionTemplate.FunctionSpecType type;
        @Override
        public String toString() {
            return String.format("%s:%s@%s", group, key, version);
        }

    }

    /**
     * The constants are lowercase, so with Jackson's default enum handling the JSON values are
     * exactly these names.
     */
    public enum ArgsInjectionType{
        function_output,
        context,
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ArgsInjection implements Serializable {
        /**
         * The type and the two keys are independent fields, and nothing in this class requires the
         * key matching the type to be set.
         */
        private ArgsInjectionType type;
        private String contextKey;
        private String outputTag;
    }

    public enum ContextInjectionType{
        output,
        /**
         * "static" is a Java keyword, so the constant is static_ and Jackson reads and writes it
         * as "static" through this annotation.
         */
        @JsonProperty("static")
        static_,
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ContextInjection implements Serializable {
        private ContextInjectionType type;
        private String contextKey;
        private String value;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OnCondition implements Serializable {
        /**
         * The equals, hashCode and toString that Lombok generates here descend into this nested
         * Function, so their cost grows with the depth of the tree.
         */
        private Function function;
        /**
         * The field is default_ because "default" is a keyword; in JSON it appears as "default".
         */
        @JsonProperty("default")
        private boolean default_;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OnStart implements Serializable {
        private Function function;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OnComplete implements Serializable {
        private Function function;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OnTimeout implements Serializable {
        private Function function;
        /**
         * As primitives, timeout and fallback default to 0 and false when the builder or JSON does
         * not set them, so an absent value cannot be told apart from an explicit zero or false.
         */
        private long timeout;
        private boolean fallback;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OnError implements Serializable {
        private Function function;
        private boolean fallback;
    }

    /**
     * As with the other enums, the lowercase names are the JSON values.
     */
    public enum NodeType {
        function,
        request,
        response
    }

    private String key;
    private String displayName;
    private String description;
    private FunctionTemplateSpec functionTemplate;
    private Map<String, String> labels;
    private Map<String, Object> initConfig;
    private Map<String, Object> runtimeConfig;
    private String script;
    private String pipelineKey;
    private List<String> upstreamOutputTag;
    private List<ArgsInjection> argsInjections;
    private List<ContextInjection> contextInjections;
    private String outputTag;
    private OnCondition onCondition;
    private OnStart onStart;
    private OnComplete onComplete;
    private OnTimeout onTimeout;
    private OnError onError;
    private Date createTime;
    private Date updateTime;

    private String nodeId;
    private NodeType nodeType;
    /**
     * Slots are lists of untyped maps, so this class fixes no shape for their entries.
     */
    private List<Map<String, Object>> inputSlots;
    private List<Map<String, Object>> outputSlots;

}
