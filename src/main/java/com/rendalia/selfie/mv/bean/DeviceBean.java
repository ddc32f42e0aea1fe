/*
 * Plain holder for device details (app and OS version, model, resolution, memory size and a
 * platform code), each set and read through its own accessor, with a JSON-style text form for
 * output.
 */
package com.rendalia.selfie.mv.bean;

public class DeviceBean {

    private String appVersion;
    private int memSize;
    private String model;
    private String osVersion;
    private int platform;
    private String resolution;

    public String getAppVersion() {
        return appVersion;
    }

    public int getMemSize() {
        return memSize;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getPlatform() {
        return platform;
    }

    public String getResolution() {
        return resolution;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setMemSize(int memSize) {
        this.memSize = memSize;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Joins the fields into brace-wrapped key:value text in a fixed order starting with
     * resolution; values are appended as they are, so strings appear without quotes and a null
     * field prints as null.
     */
    @Override
    public String toString() {
        return "{" +
                "\"resolution\":" + resolution +
                ",\"memSize\":" + memSize +
                ",\"model\":" + model +
                ",\"osVersion\":" + osVersion +
                ",\"platform\":" + platform +
                ",\"appVersion\":" + appVersion +
                "}";
    }
}
