/*
 * Callback given the wall-clock time in milliseconds at each tick.
 */
package com.cydelor.beautyedit.widget.ticker;

public interface TickListener {
    void onTick(long ms);
}
