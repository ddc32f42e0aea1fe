/*
 * Process-wide, lazily created singleton holding the service host and the HTTPS flag. The host
 * starts empty, and getHost throws IllegalArgumentException until a non-empty host is set.
 */
package com.lanrovo.compoent.cloudalgo.common;

public class CloudAlgoConfig {

    private static class SingletonHolder {
        private static final CloudAlgoConfig INSTANCE = new CloudAlgoConfig();
    }

    public static CloudAlgoConfig getInstance() {
        return CloudAlgoConfig.SingletonHolder.INSTANCE;
    }

    private CloudAlgoConfig() {
    }

    private String host = "";
    private Boolean useHttps = true;

    public void setHost(String host) {
        this.host = host;
    }

    public void setUseHttps(Boolean useHttps) {
        this.useHttps = useHttps;
    }

    /**
     * The flag is a boxed Boolean, so after setUseHttps(null) this unboxing throws
     * NullPointerException.
     */
    public boolean isUseHttps() {
        return useHttps;
    }

    public String getHost() {
        if (null == host || host.isEmpty()) {
            throw new IllegalArgumentException("Cloud Algo Host is illegal");
        }

        return host;
    }
}
