package com.dravetor.flowengine.pipeline.runtime.domain;

public class FunctionTemplate {

    /**
     * How a Function carries its code.
     */
    public enum FunctionSpecType {
        /**
         * Packaged code named by the template spec's group:key@version.
         */
        java,
        /**
         * The Function's script field.
         */
        script,
    }
}
