/*
 * Runnable base type whose only shared state is a volume value.
 */
package com.cydelor.slideplayersdk.export;

abstract class PlayTask implements Runnable {
    float volume;
}
