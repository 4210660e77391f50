/*
 * Fluent builder for one `Function` node inside a pipeline held by a `PipelineBuilder`. `create`
 * ties the function to that pipeline's key. The chained setters then fill in identity, template,
 * inputs, output tag and lifecycle hooks. `addToPipeline` fills any missing hooks with empty
 * defaults, appends the function to the pipeline's function list and returns the `PipelineBuilder`
 * so chaining can continue there. Calling `addToPipeline` twice appends the same Function object
 * twice.
 */
package com.dravetor.flowengine.pipeline.runtime.tool;

import com.dravetor.flowengine.pipeline.runtime.domain.Function;
import com.dravetor.flowengine.pipeline.runtime.domain.FunctionTemplate;
import com.dravetor.flowengine.pipeline.runtime.domain.Pipeline;

import java.util.List;
import java.util.stream.Collectors;

public class FunctionBuilder {

    private PipelineBuilder pipelineBuilder;
    private Function function;

    /**
     * Private, so instances come only from the `create` factories.
     */
    private FunctionBuilder() {
    }

    public static FunctionBuilder create(PipelineBuilder pipelineBuilder) {
        // A fresh function is marked as a plain function node before the shared setup runs.
        Function function = new Function();
        function.setPipelineKey(pipelineBuilder.getPipeline()
                .getKey());
        function.setNodeType(Function.NodeType.function);
        return create(pipelineBuilder, function);
    }

    public static FunctionBuilder create(PipelineBuilder pipelineBuilder, Function function) {
        FunctionBuilder functionBuilder = new FunctionBuilder();
        // Overwrites any pipeline key already on the given function, so it always matches the
        // owning pipeline.
        function.setPipelineKey(pipelineBuilder.getPipeline()
                .getKey());
        functionBuilder.setFunction(function);
        functionBuilder.setPipelineBuilder(pipelineBuilder);

        return functionBuilder;
    }

    public FunctionBuilder key(String key) {
        function.setKey(key);

        return this;
    }

    public FunctionBuilder displayName(String displayName) {
        function.setDisplayName(displayName);

        return this;
    }

    public FunctionBuilder description(String description) {
        function.setDescription(description);
        return this;
    }

    public FunctionBuilder functionTemplateSpec(FunctionTemplate.FunctionSpecType functionSpecType, String group, String key, String version) {
        Function.FunctionTemplateSpec templateSpec = Function.FunctionTemplateSpec.builder()
                .group(group)
                .key(key)
                .version(version)
                .build();
        // The spec type is set on the built object rather than passed through the builder.
        templateSpec.setType(functionSpecType);
        this.getFunction().setFunctionTemplate(templateSpec);
        return this;
    }

    /**
     * Stores the list as given and derives the upstream tags from it. With args [function_output
     * "a", another type, function_output "b"] the result is ["a","b"], in list order. A null list,
     * or an arg with a null type, throws NullPointerException.
     */
    public FunctionBuilder inputWith(List<Function.ArgsInjection> args) {
        function.setArgsInjections(args);
        function.setUpstreamOutputTag(args.stream()
                .filter(arg -> arg.getType().equals(Function.ArgsInjectionType.function_output))
                .map(arg -> arg.getOutputTag())
                .collect(Collectors.toList()));
        return this;
    }

    public FunctionBuilder returnOutputTag(String outputTag) {
        function.setOutputTag(outputTag);
        return this;
    }

    /**
     * The parameter shadows the field: `this.function` is the node being built, and `function` is
     * the condition function that guards it.
     */
    public FunctionBuilder onCondition(Function function, boolean defaultValue) {
        this.function.setOnCondition(Function.OnCondition.builder()
                .function(function)
                .default_(defaultValue)
                .build());
        return this;
    }

    public FunctionBuilder onStart(Function function) {
        this.function.setOnStart(Function.OnStart.builder()
                .function(function)
                .build());
        return this;
    }

    public FunctionBuilder onComplete(Function function) {
        this.function.setOnComplete(Function.OnComplete.builder()
                .function(function)
                .build());
        return this;
    }

    /**
     * The timeout is stored as given, in milliseconds by the parameter name.
     */
    public FunctionBuilder onTimeout(Function function, long timeoutMills, boolean shouldFallback) {
        this.function.setOnTimeout(Function.OnTimeout.builder()
                .function(function)
                .timeout(timeoutMills)
                .fallback(shouldFallback)
                .build());
        return this;
    }

    public FunctionBuilder onError(Function function, boolean shouldFallback) {
        this.function.setOnError(Function.OnError.builder()
                .function(function)
                .fallback(shouldFallback)
                .build());
        return this;
    }

    /**
     * Defaults are applied before the add, so the stored function never has a null hook; the
     * pipeline's function list must already exist.
     */
    public PipelineBuilder addToPipeline() {
        Pipeline pipeline = pipelineBuilder.getPipeline();

        setDefault();

        pipeline.getFunctions()
                .add(function);

        return pipelineBuilder;
    }

    /**
     * Only null hooks are replaced, so hooks set through the `on*` methods are kept.
     */
    private void setDefault() {
        if (function.getOnStart() == null) {
            function.setOnStart(new Function.OnStart());
        }

        if (function.getOnComplete() == null) {
            function.setOnComplete(new Function.OnComplete());
        }

        if (function.getOnCondition() == null) {
            function.setOnCondition(new Function.OnCondition());
        }

        if (function.getOnTimeout() == null) {
            // A missing timeout hook gets a timeout of 0, with no function and no fallback set.
            function.setOnTimeout(Function.OnTimeout.builder()
                    .timeout(0L)
                    .build());
        }

        if (function.getOnError() == null) {
            function.setOnError(new Function.OnError());
        }
    }

    /**
     * The getters below read straight from the function being built, so they reflect the latest
     * setter calls.
     */
    public List<String> getUpstreamOutputTag() {
        return getFunction().getUpstreamOutputTag();
    }

    public List<Function.ArgsInjection> getArgsInjections() {
        return getFunction().getArgsInjections();
    }

    public String getOutputTag() {
        return getFunction().getOutputTag();
    }

    /**
     * Used by `create`; swapping the builder later changes which pipeline `addToPipeline` appends
     * to.
     */
    public void setPipelineBuilder(PipelineBuilder pipelineBuilder) {
        this.pipelineBuilder = pipelineBuilder;
    }

    public void setFunction(Function function) {
        this.function = function;
    }

    public Function getFunction() {
        return function;
    }
}
