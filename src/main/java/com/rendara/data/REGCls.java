package com.rendara.data;

/**
 * Request body sent to the api host: the method, the header fields and the parameters.
 */
public class REGCls {
    private String method;
    private System system;
    private Params params;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    /**
     * No getter is paired with this setter.
     */
    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // params prints through Params.toString, so its password and token stay out.
        return String.format("[REGCls: method=%s system=%s params=%s]", method, system, params);
    }
}
