package com.pridefen.ads.callback;

// Common marker interface for ad listeners
public interface BaseAdListener {

}
