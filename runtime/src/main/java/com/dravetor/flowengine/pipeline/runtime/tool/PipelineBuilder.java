/*
 * Assembles a Pipeline by changing one wrapped instance through chained setters, adding fixed
 * request and response functions, and handing out FunctionBuilder objects bound to this builder.
 * Functions are linked only by output tags: each function lists the tags it reads as its
 * upstreams. detectOrder groups functions by output tag and merges their upstream tags into an
 * adjacency map. findOrder then walks that map depth first and returns tags with every upstream
 * ahead of its dependents, throwing on a cycle or on an upstream tag that no function produces.
 */
package com.dravetor.flowengine.pipeline.runtime.tool;

import com.dravetor.flowengine.pipeline.runtime.domain.Function;
import com.dravetor.flowengine.pipeline.runtime.domain.Pipeline;
import com.dravetor.flowengine.pipeline.runtime.domain.PipelineConfigProviderEnum;
import com.dravetor.flowengine.pipeline.runtime.domain.PipelineExecutionConfig;
import com.google.common.collect.Lists;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * Lombok supplies the log field used by dfs and findOrder, plus accessors, equals, hashCode and
 * toString over the single pipeline field.
 */
@Slf4j
@Data
public class PipelineBuilder {

  /**
   * Every fluent method writes to this one instance, and build returns it rather than a copy, so
   * calls made after build still change it.
   */
  private Pipeline pipeline;

  /**
   * Private so that instances come only from the createBuilder factories, which set pipeline
   * before returning.
   */
  private PipelineBuilder() {}

  /**
   * Wraps the given pipeline as it is, so request, response and the lookups need its function list
   * to be non-null, and the add and remove methods also need it mutable.
   */
  public static PipelineBuilder createBuilder(Pipeline pipeline) {
    PipelineBuilder pipelineBuilder = new PipelineBuilder();
    pipelineBuilder.setPipeline(pipeline);
    return pipelineBuilder;
  }

  public static PipelineBuilder createBuilder(String key, String displayName) {
    PipelineBuilder pipelineBuilder = new PipelineBuilder();
    Pipeline pipeline = new Pipeline();
    pipeline.setKey(key);
    pipeline.setDisplayName(displayName);
    // An empty mutable list, so request, response and the remove methods can change it.
    pipeline.setFunctions(Lists.newArrayList());
    pipelineBuilder.setPipeline(pipeline);
    return pipelineBuilder;
  }

  /**
   * 判断有向图是否有环的算法实现 思路:根据深度优先搜索算法实现(DFS算法的原型就是树(根树)的先序遍历) 验证过程:如果检测过程中发现任何结点v出现在一个相邻结点u的有向边端点集(集合假定为S)中
   * 也即:如果图存在一条边 u->v，而该边仍未访问且那么图中仍旧存在一个回路
   */
  private static boolean dfs(String outputTag,
      Map<String, List<String>> edges,
      HashMap<String, Boolean> visited,
      HashMap<String, Boolean> loopVisited,
      List<String> order) {
    // The tag is marked visited before its upstreams are walked, and loopVisited stays unset until
    // it finishes, so a visited tag with no loopVisited entry is still on the current path.
    visited.put(outputTag, true);
    // A null entry means some function reads a tag that no function outputs, for example upstream
    // "x" with no producer of "x". This aborts the sort with an exception rather than a loop
    // report.
    List<String> upstreams = edges.get(outputTag);
    if (upstreams == null) {
      log.error("Orphan outputTag({}), upstream is null", outputTag);
      throw new IllegalArgumentException(String.format("Orphan outputTag(%s), upstream is null", outputTag));
    }
    log.info("check outputTag({}) upstreams({})", outputTag, upstreams);
    for (String upstream : upstreams) {
      if (visited.getOrDefault(upstream, false)) {
        // The default true catches tags still in progress, and false means a finished tag that can
        // be skipped. Example: with edges a:[b] and b:[a], dfs(a) enters b, b finds a visited with
        // no entry and returns true, and a then records b as a loop node.
        if (loopVisited.getOrDefault(upstream, true)) {
          return true;
        } else {
          continue;
        }
      } else {
        boolean loopCheck = dfs(upstream, edges, visited, loopVisited, order);
        if (loopCheck) {
          loopVisited.put(upstream, true);
          return true;
        }
      }
    }
    // Appending after the loop puts every upstream first, so edges request:[], a:[request],
    // response:[a] give [request, a, response] whichever tag the walk starts from.
    order.add(outputTag);
    loopVisited.put(outputTag, false);
    return false;
  }

  /**
   * 以Function为维度，根据outputTag与图构建关系
   */
  public List<String> detectOrder() {
    // Several functions may share one output tag, and together they become one vertex.
    Map<String, List<Function>> functionMap = getOutputTag2FunctionsMap();

    Map<String, List<String>> edges = functionMap.entrySet()
        .stream()
        .map(e -> {
          String key = e.getKey();
          List<Function> functions = e.getValue();
          // The upstream tags of all functions sharing this tag are deduplicated through a set and
          // become the vertex's adjacency list.
          return new AbstractMap.SimpleEntry<String, Set<String>>(key, functions.stream()
              .map(f -> f.getUpstreamOutputTag())
              .flatMap(Collection::stream)
              .collect(Collectors.toSet()));
        })
        .collect(Collectors.toMap(e -> e.getKey(), e -> Lists.newArrayList(e.getValue())));

    return findOrder(edges);
  }

  /**
   * 根据vertex-edges结构，计算输出的拓扑排序顺序
   */
  public List<String> findOrder(Map<String, List<String>> edges) {
    // Roots are tried in the map's iteration order, so tags with no path between them can come out
    // in any relative order.
    HashMap<String, Boolean> visited = new HashMap<>();
    HashMap<String, Boolean> loopVisited = new HashMap<>();
    List<String> order = Lists.newArrayList();
    boolean hasLoop = false;
    // 计算有向无环图的拓扑排序
    for (Map.Entry<String, List<String>> entry : edges.entrySet()) {
      // Tags already reached from an earlier root are skipped, so each vertex is appended at most
      // once.
      if (!visited.getOrDefault(entry.getKey(), false)) {
        boolean loopCheck = dfs(entry.getKey(), edges, visited, loopVisited, order);
        if (loopCheck) {
          hasLoop = true;
        }
      }
    }
    // The walk continues after a loop so that every root is tried, but any loop leads here and the
    // partial order is dropped.
    if (hasLoop) {
      log.error("Detected loop for pipeline {}, loop nodes: {}", edges, loopVisited);
      throw new IllegalArgumentException("Pipeline has loop");
    }
    return order;
  }

  public PipelineBuilder key(String key) {
    pipeline.setKey(key);
    return this;
  }

  public PipelineBuilder displayName(String displayName) {
    pipeline.setDisplayName(displayName);
    return this;
  }

  public PipelineBuilder description(String description) {
    pipeline.setDescription(description);
    return this;
  }

  public PipelineBuilder labels(Map<String, String> labels) {
    pipeline.setLabels(labels);
    return this;
  }

  public PipelineBuilder executionConfig(PipelineExecutionConfig executionConfig) {
    pipeline.setExecutionConfig(executionConfig);
    return this;
  }

  public PipelineBuilder configProvider(PipelineConfigProviderEnum configProvider) {
    pipeline.setConfigProvider(configProvider);
    return this;
  }

  public PipelineBuilder initConfig(Map<String, Object> initConfig) {
    pipeline.setInitConfig(initConfig);
    return this;
  }

  public PipelineBuilder runtimeConfig(Map<String, Object> runtimeConfig) {
    pipeline.setRuntimeConfig(runtimeConfig);
    return this;
  }

  public PipelineBuilder createTime(Date createTime) {
    pipeline.setCreateTime(createTime);
    return this;
  }

  public PipelineBuilder updateTime(Date updateTime) {
    pipeline.setUpdateTime(updateTime);
    return this;
  }

  public Pipeline build() {
    // Layout and edges are replaced by empty containers on each build, since order comes from
    // output tags alone.
    pipeline.setLayout(new HashMap<>());
    // 由于pipeline中的function基于outputTag建立关系，所以pipeline中的edges不需要管理
    pipeline.setEdges(new ArrayList<>());
    return pipeline;
  }

  public PipelineBuilder request() {
    Function requestFunction = createRequestFunction();
    pipeline.getFunctions().add(requestFunction);
    return this;
  }

  public PipelineBuilder response(String... responseOutputTags) {
    // Arrays.asList returns a fixed-size list, so the response function's upstream tags cannot
    // grow or shrink in place.
    Function responseFunction = createResponseFunction(Arrays.asList(responseOutputTags));
    pipeline.getFunctions().add(responseFunction);
    return this;
  }

  public FunctionBuilder createFunction() {
    return FunctionBuilder.create(this);
  }

  public PipelineBuilder removeFunction(String functionKey) {
    // Removes every function with that key, not just the first.
    pipeline.getFunctions().removeIf(f -> functionKey.equals(f.getKey()));
    return this;
  }

  public PipelineBuilder removeFunctionByOutputTag(String outputTag) {
    pipeline.getFunctions().removeIf(f -> outputTag.equals(f.getOutputTag()));
    return this;
  }

  public List<FunctionBuilder> getFunctionBuildersDependsOn(String outputTag) {
    List<Function> functionsDependsOn = getFunctionsDependsOn(outputTag);
    return functionsDependsOn.stream()
        .map(f -> FunctionBuilder.create(this, f))
        .collect(Collectors.toList());
  }

  public List<Function> getFunctionsDependsOn(String outputTag) {
    // Keeps the functions that list the tag among their upstreams, that is, its direct dependents.
    return pipeline.getFunctions().stream().filter(f -> f.getUpstreamOutputTag().contains(outputTag))
        .collect(Collectors.toList());
  }

  private Function createRequestFunction() {
    Function function = new Function();
    function.setNodeType(Function.NodeType.request);
    // "request" serves as key, display name and output tag, and the empty upstream list makes this
    // function a root in the sort.
    function.setKey("request");
    function.setDisplayName("request");
    function.setOutputTag("request");
    function.setUpstreamOutputTag(new ArrayList<>());
    return function;
  }

  private Function createResponseFunction(List<String> responseOutputTags) {
    Function function = new Function();
    function.setNodeType(Function.NodeType.response);
    function.setUpstreamOutputTag(responseOutputTags);
    function.setKey("response");
    function.setDisplayName("response");
    function.setOutputTag("response");
    return function;
  }

  public Function getFunctionByKey(String key) {
    // The first match wins if keys repeat, and null means no match, which isFunctionExists relies
    // on.
    return pipeline.getFunctions().stream().filter(f -> key.equals(f.getKey())).findFirst()
        .orElse(null);
  }

  public List<FunctionBuilder> getFunctionsByOutputTag(String outputTag) {
    return pipeline.getFunctions().stream().filter(f -> outputTag.equals(f.getOutputTag()))
        .map(f -> FunctionBuilder.create(this, f)).collect(Collectors.toList());
  }

  public boolean isFunctionExists(String functionKey) {
    return getFunctionByKey(functionKey) != null;
  }

  private Map<String, List<Function>> getOutputTag2FunctionsMap() {
    Map<String, List<Function>> map = new HashMap<>();
    List<Function> functions = pipeline.getFunctions();
    for (Function function : functions) {
      String outputTag = function.getOutputTag();
      // Within each tag's group, functions keep their order from the pipeline list.
      if (map.containsKey(outputTag)) {
        map.get(outputTag).add(function);
      } else {
        map.put(outputTag, Lists.newArrayList(function));
      }
    }
    return map;
  }
}
