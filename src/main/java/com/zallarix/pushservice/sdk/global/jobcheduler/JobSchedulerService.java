/*
 * Keeps ZallarixPushService running through JobScheduler. When a job starts, onStartJob binds to
 * that service in the same package with BIND_AUTO_CREATE, and onStopJob unbinds it again. Both
 * callbacks share the single connection field and guard it with the monitor of this service
 * instance. The connection callbacks are empty, so the bind serves only to create and hold the
 * service.
 */
package com.zallarix.pushservice.sdk.global.jobcheduler;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.zallarix.pushservice.sdk.global.ZallarixPushService;
import com.zallarix.pushservice.sdk.log.PushLog;

/**
 * Scheduled job whose only work is to bring up ZallarixPushService by binding to it; JobService needs
 * API 21 or above.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {


    /**
     * START_STICKY asks the system to recreate this service after it is killed, when it was
     * started through startService; the job callbacks below do not use this path.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.debug("JobSchedulerService onStartCommand");
        return START_STICKY;
    }

    /**
     * Written only inside blocks locked on this instance: set in onStartJob and cleared in
     * onStopJob. Null means no binding is recorded.
     */
    ServiceConnection connection = null;

    /**
     * Returns true, which tells JobScheduler the job is still running after this method returns,
     * so onStopJob can later release the binding.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        PushLog.debug("JobSchedulerService onStartJob");
        // Locks the same monitor as onStopJob, so a stop never reads the field while a start is
        // replacing it.
        synchronized (JobSchedulerService.this) {

            //通过bindService拉起ZallarixPushService
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                }
            };
            Intent intent = new Intent();
            // The component is named explicitly inside this app's own package, so the bind can
            // reach only this app's ZallarixPushService. FLAG_INCLUDE_STOPPED_PACKAGES lets the
            // intent match a package in the stopped state.
            intent.setComponent(new ComponentName(getPackageName(), ZallarixPushService.class.getName()));
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            PushLog.debug("JobSchedulerService bindService");
            try {
                // BIND_AUTO_CREATE creates ZallarixPushService if it is not running. A bind failure
                // is only logged, and the job still reports itself as running.
                bindService(intent, connection, Service.BIND_AUTO_CREATE);
            } catch (Throwable e) {
                PushLog.debug("JobSchedulerService bindService error " + e.toString());
            }
        }
        return true;
    }

    /**
     * Returns false, so JobScheduler does not reschedule the job after stopping it.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        PushLog.debug("JobSchedulerService onStopJob");
        synchronized (JobSchedulerService.this) {
            // A stop with no recorded connection, or a second stop, does nothing. An unbind error
            // is only logged, and the field is still cleared so a later stop does not unbind
            // again.
            if (connection != null) {
                PushLog.debug("JobSchedulerService unbindService");
                try {
                    unbindService(connection);
                } catch (Throwable e) {
                    PushLog.debug("JobSchedulerService unbindService error " + e.toString());
                }
                connection = null;
            }
        }
        return false;
    }

}
