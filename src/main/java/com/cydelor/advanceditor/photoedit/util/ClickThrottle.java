/*
 * Rate-limits triggers across the process: both checks share one static timestamp, so a call
 * passes only when more than the gap has passed since the last passing call, which then resets it.
 */
package com.cydelor.advanceditor.photoedit.util;

public class ClickThrottle {
    
    private static long lastTriggerMillis;
    private static boolean throttleEnabled;
    
    public synchronized static boolean allowTrigger () {
        long triggerMillis = System.currentTimeMillis();
        // Rejected calls leave the timestamp alone, so rapid repeats do not extend the wait.
        if (triggerMillis - lastTriggerMillis > 1000) {
            lastTriggerMillis = triggerMillis;
            return true;
        }
        return false;
    }
    
    public synchronized static boolean allowTrigger(long millsGap) {
        long triggerMillis = System.currentTimeMillis();
        if (triggerMillis - lastTriggerMillis > millsGap) {
            lastTriggerMillis = triggerMillis;
            return true;
        }
        return false;
    }
}
