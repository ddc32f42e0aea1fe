/*
 * Robolectric tests that start three of the plug-in's background services and check what each
 * leaves behind in the shadowed system. The first test checks that the lock-screen service posts a
 * foreground notification once started. The second checks that the notification work posts at
 * least one notification. The third checks that the keep-alive job starts LockerService, leaves
 * one pending job in the JobScheduler and stores a positive process init time in UtilPreference.
 */
package com.plugin.lockscreen.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.plugin.alive.schedulerwork.JobTaskService;
import com.plugin.lockscreen.service.LockerService;
import com.plugin.util.util.UtilPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plug-in's background services: the lock screen service, the keep-alive job, the notifications. */
@RunWith(RobolectricTestRunner.class)
public class PluginServicesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void lockerServiceRunsInTheForeground() {
        // startCommand(0, 1) runs onStartCommand after onCreate with no flags and start id 1. The
        // shadow only records a foreground notification if that path calls startForeground.
        LockerService service = Robolectric.buildService(LockerService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void notificationWorkPostsTheFeatureNotifications() {
        NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class).create().get();
        // onHandleWork is called directly with an empty Intent, so the work runs on the test
        // thread and its notifications exist before the manager is read.
        service.onHandleWork(new Intent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void keepAliveJobStartsTheLockServiceAndRecordsItsFirstRun() {
        // Clearing the started services first makes getNextStartedService return the one the job
        // starts, not one from an earlier step.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        JobTaskService job = Robolectric.buildService(JobTaskService.class).create().get();
        // The job's params are null here, and false from onStartJob means it reports no work still
        // running.
        assertFalse(job.onStartJob(null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LockerService.class.getName(), started.getComponent().getClassName());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The count is checked at exactly one, so a duplicate or missing schedule fails the test.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertTrue(new UtilPreference(app).getAppProcessInitTime() > 0);
    }
}
