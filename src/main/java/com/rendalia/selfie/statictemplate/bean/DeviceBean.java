/*
 * Holds a device's resolution, memory size, model, OS version, platform code and app version as
 * plain mutable fields with getters and setters; toString joins every field into one
 * brace-delimited key/value string.
 */
package com.rendalia.selfie.statictemplate.bean;

public class DeviceBean {
    private String resolution;
    private int memSize;//内存大小
    private String model; //机型
    private String osVersion; //操作系统版本
    private int platform;//平台
    private String appVersion; //app的版本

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

    @Override
    public String toString() {
        // Each value is appended exactly as stored, with nothing added around it, so a null string
        // field appears as the text null and the int fields print in decimal.
        return "{\"resolution\":"+resolution+",\"memSize\":"+memSize+",\"model\":"+model+",\"osVersion\":"+osVersion+",\"platform\":"+platform+",\"appVersion\":"+appVersion+"}";
    }
}
