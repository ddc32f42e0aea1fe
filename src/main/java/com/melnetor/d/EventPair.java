package com.melnetor.d;

/**
 * Two values posted together on the event bus, such as ("home", "home") from the share screen
 * when it goes back home.
 */
public class EventPair {
    public final Object first;
    public final Object second;

    public EventPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
