/*
 * Keeps the plugin's background work alive: the lock screen service runs, and a periodic job
 * (JobTaskService) comes back to start it again.
 */
package com.plugin.alive;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.plugin.alive.schedulerwork.JobTaskService;
import com.plugin.lockscreen.service.LockerService;

public class KeepAliveManager {
    private static final int JOB_ID = 10112;
    private static final long JOB_INTERVAL_MILLIS = 15 * 60 * 1000;
    private static KeepAliveManager instance;

    private final Context context;

    private KeepAliveManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KeepAliveManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeepAliveManager(context);
        }
        return instance;
    }

    /**
     * Starts the lock screen service and schedules the periodic job once; a start the system
     * refuses (background limits) is left to the next job run.
     */
    public void startKeepAlive() {
        try {
            context.startService(new Intent(context, LockerService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null && scheduler.getPendingJob(JOB_ID) == null) {
            scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JobTaskService.class))
                    .setPeriodic(JOB_INTERVAL_MILLIS)
                    .build());
        }
    }
}
