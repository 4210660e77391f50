package com.dravetor.cess.sds;

/**
 * Stand-in for the maker's flow-engine data client, which is not served by any registry. It holds
 * one table service; no data server is reached, so the URL is not kept.
 */
public class FlowengineDataClient {

    private final ExtendsTableService extendsTableService = new ExtendsTableService();

    public FlowengineDataClient(String url) {
    }

    public ExtendsTableService getExtendsTableService() {
        return extendsTableService;
    }
}
