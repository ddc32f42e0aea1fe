/*
 * Empty subclass that inherits EventLogger's static forwarding helpers unchanged.
 */
package com.cydelor.beautyedit.event;

public class DefaultEventLogger extends EventLogger {
}
