/*
 * Empty subclass that inherits EventLogger's static forwarding helpers.
 */
package com.cydelor.beautyedit.event;

public class BeautyEventLogger extends EventLogger {
}
