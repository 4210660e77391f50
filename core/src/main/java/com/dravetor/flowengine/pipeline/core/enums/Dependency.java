/*
 * Lists the dependency kinds that Aware can name; FL_DATA is the only one.
 */
package com.dravetor.flowengine.pipeline.core.enums;

public enum Dependency {

    /**
     * FL Data
     */
    FL_DATA,
    ;
}
