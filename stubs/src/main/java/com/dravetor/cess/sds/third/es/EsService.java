package com.dravetor.cess.sds.third.es;

import com.dravetor.cess.sds.third.ThirdService;

/**
 * Stand-in for the maker's client of one project's Elasticsearch index; no Elasticsearch server is
 * reached.
 */
public class EsService extends ThirdService {

    public EsService(Object project, String tableName) {
        super(project, tableName);
    }
}
