package com.melnetor.d;

/**
 * Two values posted together on the event bus, such as ("home", "home") from the share screen
 * when it goes back home.
 */
public class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
