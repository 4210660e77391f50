package com.dravetor.cess.sds;

import com.dravetor.cess.sds.third.ThirdService;
import com.dravetor.cess.sds.third.es.EsService;
import com.dravetor.cess.sds.third.hbase.HBaseService;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's table service: hands out one ES and one HBase service per project and
 * table, a project being named by its key or its numeric id, and closes them all on request.
 */
public class ExtendsTableService {

    private final Map<Object, ThirdService> services = new ConcurrentHashMap<>();

    public EsService getEsService(String projectKey, String tableName) {
        return (EsService) services.computeIfAbsent(Arrays.asList("es", projectKey, tableName), k -> new EsService(projectKey, tableName));
    }

    public EsService getEsService(int projectId, String tableName) {
        return (EsService) services.computeIfAbsent(Arrays.asList("es", projectId, tableName), k -> new EsService(projectId, tableName));
    }

    public HBaseService getHBaseService(String projectKey, String tableName) {
        return (HBaseService) services.computeIfAbsent(Arrays.asList("hbase", projectKey, tableName), k -> new HBaseService(projectKey, tableName));
    }

    public HBaseService getHBaseService(int projectId, String tableName) {
        return (HBaseService) services.computeIfAbsent(Arrays.asList("hbase", projectId, tableName), k -> new HBaseService(projectId, tableName));
    }

    public void closeThirdService() {
        services.values().forEach(ThirdService::close);
    }
}
