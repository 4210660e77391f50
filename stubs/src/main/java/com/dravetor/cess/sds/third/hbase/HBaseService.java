package com.dravetor.cess.sds.third.hbase;

import com.dravetor.cess.sds.third.ThirdService;

/**
 * Stand-in for the maker's client of one project's HBase table; no HBase server is reached.
 */
public class HBaseService extends ThirdService {

    public HBaseService(Object project, String tableName) {
        super(project, tableName);
    }
}
