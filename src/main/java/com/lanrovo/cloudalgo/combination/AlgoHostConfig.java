/*
 * Holds one process-wide cloud algorithm host string, which callers set and request builders read;
 * reading it throws until a non-empty host has been set.
 */
package com.lanrovo.cloudalgo.combination;

public class AlgoHostConfig {
    private String host = "";

    private AlgoHostConfig() { }

    public static AlgoHostConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, so the JVM creates the single instance
     * lazily and only once.
     */
    private static class SingletonHolder {
        private static final AlgoHostConfig INSTANCE = new AlgoHostConfig();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Cloud Filter Algo Host is illegal");
        } else {
            return host;
        }
    }

}
