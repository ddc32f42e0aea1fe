/*
 * Holds one string posted on EventBus, for example UPDATE_POWER_STATUS from
 * PowerReceiverController.
 */
package com.plugin.baseabs.util;

public class EventMessage {
    private String message;

    public EventMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }


}
