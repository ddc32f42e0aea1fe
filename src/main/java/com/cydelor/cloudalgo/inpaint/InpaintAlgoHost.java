/*
 * Holds the inpainting service host for the whole process, in a single instance created lazily
 * through a nested holder class. setHost must store a non-empty value before getHost is read, or
 * getHost throws IllegalArgumentException.
 */
package com.cydelor.cloudalgo.inpaint;

public class InpaintAlgoHost {
    private InpaintAlgoHost() {
    }

    public static InpaintAlgoHost getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final InpaintAlgoHost instance = new InpaintAlgoHost();
    }

    private String host = "";

    public void setHost(String host){
        this.host = host;
    }

    public String getHost(){
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Cloud Inpaint Algo Host is illegal");
        }

        return host;
    }
}
