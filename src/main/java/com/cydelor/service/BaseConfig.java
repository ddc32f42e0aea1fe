package com.cydelor.service;

/**
 * Base of the service responses: the raw JSON text, parsed by the subclass into its result code,
 * message and payload.
 */
public abstract class BaseConfig {

    protected String responseJson;
    protected int resultCode = -1;
    protected String message;
    protected boolean parsed = false;

    protected BaseConfig(String response) {
        this.responseJson = response;
    }

    protected abstract void parse();

    /** True once the response parsed with result code 0. */
    public boolean isSuccess() {
        return parsed && resultCode == 0;
    }
}
