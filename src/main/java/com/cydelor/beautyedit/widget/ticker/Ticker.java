/*
 * Runs registered listeners periodically on a java.util.Timer background thread, passing each the
 * current wall-clock time. start creates the timer and task if needed and schedules them with no
 * initial delay and a fixed delay of period milliseconds. stop cancels and discards both, so a
 * later start builds fresh ones. Listeners are called while holding a lock on the list, so
 * addListener waits while a tick is running.
 */
package com.cydelor.beautyedit.widget.ticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Ticker {
    protected Timer timer;
    protected TickTask task;

    protected static int defaultPeriod;
    private List<TickListener> listeners;
    private int period;

    static {
        defaultPeriod = 500;
    }

    public Ticker() {
        this.timer = null;
        this.task = null;
        this.listeners = null;
        this.period = Ticker.defaultPeriod;
        this.listeners = (List<TickListener>) new ArrayList();
    }

    public void addListener(final TickListener tickListener) {
        if (tickListener == null) {
            return;
        }
        if (this.listeners != null) {
            synchronized (this.listeners) {
                this.listeners.add(tickListener);
            }
        }
    }

    public void start(final int period) {
        this.period = period;
        // Calling start again while running only records the new period; the running schedule
        // keeps the old one.
        if (this.timer != null && this.task != null) {
            return;
        }
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.task == null) {
            this.task = new TickTask();
        }
        this.timer.schedule(this.task, 0L, (long) this.period);
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.task.cancel();
            this.task = null;
            this.timer = null;
        }
    }

    private class TickTask extends TimerTask {
        @Override
        public void run() {
            synchronized (Ticker.this.listeners) {
                if (Ticker.this.listeners == null || Ticker.this.listeners.size() <= 0) {
                    return;
                }
                // Walks from the last listener to the first, so later registrations are called
                // first; each listener gets its own timestamp.
                for (int i = Ticker.this.listeners.size() - 1; i >= 0; --i) {
                    final TickListener tickListener = Ticker.this.listeners.get(i);
                    long currentTimeMillis = System.currentTimeMillis();
                    tickListener.onTick(currentTimeMillis);
                }
            }
        }
    }
}
