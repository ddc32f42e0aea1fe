/*
 * Holds the cloud filter host in a lazily created, process-wide singleton. The host starts empty,
 * so getHost throws IllegalArgumentException until setHost gives it a non-empty value.
 */
package com.lanrovo.component.cloudalgo.filter;

/**
 * Configuration
 *
 */
public class CloudConfig {

    private CloudConfig(){}

    private String host = "";

    private static class Holder{
        private static final CloudConfig instance = new CloudConfig();
    }

    public static CloudConfig getInstance() {
        return Holder.instance;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        if(host == null || host.isEmpty()){
            throw new IllegalArgumentException("Cloud Filter Algo Host is illegal");
        }
        return host;
    }
}
