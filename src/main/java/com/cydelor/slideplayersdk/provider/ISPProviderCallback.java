package com.cydelor.slideplayersdk.provider;

/**
 * What the slide engine is handed to reach app resources through; implementations keep the
 * context they read from.
 */
public interface ISPProviderCallback {
}
