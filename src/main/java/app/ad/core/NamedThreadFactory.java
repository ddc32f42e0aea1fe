/*
 * Builds the threads for an executor. Each is named after the factory's name plus a counter shared
 * across calls that starts at 1, so the first is "Minovik-event-1", and each is a daemon that does
 * not keep the JVM running.
 */
package app.ad.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named after what they run, numbered from 1.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
