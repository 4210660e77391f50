/*
 * Wraps one FlowengineDataClient built from a data-service URL and hands out Elasticsearch and
 * HBase table services from its extends-table service, looked up by project key or numeric project
 * id plus table name.
 */
package com.dravetor.flowengine.pipeline.common.data;

import com.dravetor.cess.sds.FlowengineDataClient;
import com.dravetor.cess.sds.third.es.EsService;
import com.dravetor.cess.sds.third.hbase.HBaseService;

public class FLDataClient {

    private FlowengineDataClient flowengineDataClient;

    private String flowengineDataUrl;

    /**
     * The underlying client is built once here from the URL; calling setFlowengineDataUrl later
     * changes only the stored string and does not rebuild the client.
     */
    public FLDataClient(String flowengineDataUrl) {
        this.flowengineDataUrl = flowengineDataUrl;
        flowengineDataClient = new FlowengineDataClient(flowengineDataUrl);
    }

    /**
     * Each getter queries the extends-table service again on every call; the overloads differ only
     * in identifying the project by key or by id.
     */
    public EsService getEsService(String projectKey, String tableName) {
        return flowengineDataClient.getExtendsTableService().getEsService(projectKey, tableName);
    }

    public EsService getEsService(int projectId, String tableName) {
        return flowengineDataClient.getExtendsTableService().getEsService(projectId, tableName);
    }

    public HBaseService getHBaseService(String projectKey, String tableName) {
        return flowengineDataClient.getExtendsTableService().getHBaseService(projectKey, tableName);
    }

    public HBaseService getHBaseService(int projectId, String tableName) {
        return flowengineDataClient.getExtendsTableService().getHBaseService(projectId, tableName);
    }

    /**
     * Closes the services held by the extends-table service, then drops the client, so any getter
     * called afterwards throws NullPointerException unless a new client is set.
     */
    public void close() {
        flowengineDataClient.getExtendsTableService().closeThirdService();
        flowengineDataClient = null;
    }

    public FlowengineDataClient getFlowengineDataClient() {
        return flowengineDataClient;
    }

    public void setFlowengineDataClient(FlowengineDataClient flowengineDataClient) {
        this.flowengineDataClient = flowengineDataClient;
    }

    public String getFlowengineDataUrl() {
        return flowengineDataUrl;
    }

    public void setFlowengineDataUrl(String flowengineDataUrl) {
        this.flowengineDataUrl = flowengineDataUrl;
    }
}
