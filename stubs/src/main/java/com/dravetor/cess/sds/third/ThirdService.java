package com.dravetor.cess.sds.third;

/**
 * Stand-in base of the maker's third-party table services: it holds the project (its key or its
 * numeric id), the table and whether the service is closed, and talks to no server.
 */
public abstract class ThirdService {

    private final Object project;

    private final String tableName;

    private volatile boolean closed;

    protected ThirdService(Object project, String tableName) {
        this.project = project;
        this.tableName = tableName;
    }

    public Object getProject() {
        return project;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
