package app.ad.core;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

/**
 * The one background thread the SDK's events (app foreground and background) are told on, so they
 * reach the listeners in the order they happened.
 */
public class EventScheduler {
    private Scheduler io;

    public synchronized Scheduler io() {
        if (io == null) {
            io = Schedulers.from(Executors.newSingleThreadExecutor(new NamedThreadFactory("Minovik-event")));
        }
        return io;
    }
}
