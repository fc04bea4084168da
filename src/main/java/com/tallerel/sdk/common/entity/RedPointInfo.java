package com.tallerel.sdk.common.entity;

/**
 * A red point of one module from the server. State 1 asks for the point; the version tells a new
 * point from one the user has seen.
 */
public class RedPointInfo {

    private final int moduleId;
    private final int state;
    private final String version;

    public RedPointInfo(int moduleId, int state, String version) {
        this.moduleId = moduleId;
        this.state = state;
        this.version = version;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }
}
