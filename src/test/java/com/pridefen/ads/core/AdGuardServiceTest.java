/*
 * Checks that a started AdGuardService asks to be restarted after being killed and schedules job 1
 * against itself. Running that job then sets CTService.promoteContext to the application context.
 * Both the scheduling and the context assignment are awaited, because they can happen after the
 * calls that trigger them return.
 */
package com.pridefen.ads.core;

import static com.melnetor.ads.HomeAdsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdGuardServiceTest {

    @Test
    public void startedGuardSchedulesItsJobWhichStartsThePromotion() throws Exception {
        AdGuardService service = Robolectric.buildService(AdGuardService.class).create().get();
        // START_STICKY means the system recreates the service after killing it.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        JobScheduler scheduler = (JobScheduler) service.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is polled for, since it may be scheduled off the test thread after
        // onStartCommand returns.
        await(() -> !scheduler.getAllPendingJobs().isEmpty());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(1, job.getId());
        assertEquals(AdGuardService.class.getName(), job.getService().getClassName());

        // The job runs with null params and reports no work still running; the promotion starts
        // afterwards, so promoteContext is awaited.
        assertFalse(service.onStartJob(null));
        await(() -> CTService.promoteContext != null);
        // assertSame checks identity: it must be the application context itself, not the service.
        assertSame(service.getApplicationContext(), CTService.promoteContext);
    }
}
