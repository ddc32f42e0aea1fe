/*
 * Runs when the scheduled job fires: restarts the keep-alive work through KeepAliveManager, then
 * reports how many hours have passed since the first recorded run. The first run only stores the
 * current time in UtilPreference. Every later run sends that elapsed time, rounded to whole hours,
 * as an "active_h" event. The job does all its work synchronously inside onStartJob, so nothing
 * stays pending afterwards.
 */
package com.plugin.alive.schedulerwork;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import com.plugin.alive.KeepAliveManager;
import com.plugin.util.util.UtilPreference;
import com.cydelor.common.eventcollector.EventSender;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobTaskService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("JobTaskService", "---startJob---- ");
        runTasks();
        // Finished our work and don't need to continue.
        return false;
    }

    /**
     * Keep-alive start runs outside the try block, so only a failure in reporting is caught;
     * either way the job still ends normally.
     */
    private void runTasks() {
        Log.d("JobTaskService", "----start service---- ");
        KeepAliveManager.getInstance(getApplicationContext()).startKeepAlive();
        try{
            reportActiveTime();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A stored time of 0 means no start time has been saved yet. That first call records the
     * current time and sends nothing. Every later call measures from that same saved time, because
     * the value is never overwritten.
     */
    private void reportActiveTime(){
        UtilPreference utilPreference = new UtilPreference(getApplicationContext());
        long initCloseAdTime = utilPreference.getAppProcessInitTime();
        if (0 == initCloseAdTime) {
            utilPreference.setAppProcessInitTime(System.currentTimeMillis());
        } else {
            long savedTime = System.currentTimeMillis();
            // Converts milliseconds to hours. For example, 9,000,000 ms becomes 9,000 s, then 150
            // min, then 2.5 h.
            float curCloseTime = (float) (savedTime - initCloseAdTime) / 1000F / 60F / 60F;
            Log.d("JobTaskService","" + curCloseTime);
            // The pattern "0" formats with no decimals using DecimalFormat's default half-even
            // rounding. So 2.5 h becomes "2", 1.5 h becomes "2" and 3.7 h becomes "4".
            DecimalFormat decimalFormat=new DecimalFormat("0");
            String processtime= decimalFormat.format(curCloseTime);
            Log.d("JobTaskService","2 " + processtime);
            Map<String, String> evProperties = new HashMap<>(1);
            evProperties.put("active_time", processtime);
            EventSender.onEvent(getApplicationContext(), "active_h", evProperties);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
