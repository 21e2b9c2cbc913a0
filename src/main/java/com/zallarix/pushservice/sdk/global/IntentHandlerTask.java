/*
 * Starts the push service, or failing that schedules a job to bring it up. The target package
 * comes from ServiceRegistry.servicePackage, or is this one's own when that is empty. The invoke
 * broadcast's extras are copied onto the start intent, so the service sees them unchanged. Both a
 * null result and an exception from startService lead to the job.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.global.jobcheduler.JobSchedulerService;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.ServiceRegistry;

/**
 * Brings up ZallarixPushService for an invoke broadcast: starts it with the broadcast's extras, in
 * the package whose service answered the start signal, else in this one. Where the start is refused
 * (background limits), JobSchedulerService is scheduled to bind it instead.
 */
public class IntentHandlerTask implements Runnable {
    /**
     * A fixed id, so scheduling again replaces a job with that id that has not run yet.
     */
    private static final int JOB_ID = 2433;

    private final Context context;
    private final Intent intent;

    public IntentHandlerTask(Context context, Intent intent) {
        // The application context is kept, because the task may run after the caller's context is
        // gone.
        this.context = context.getApplicationContext();
        this.intent = intent;
    }

    @Override
    public void run() {
        String packageName = TextUtils.isEmpty(ServiceRegistry.servicePackage)
                ? context.getPackageName() : ServiceRegistry.servicePackage;
        Intent service = new Intent();
        service.setComponent(new ComponentName(packageName, ZallarixPushService.class.getName()));
        // A broadcast with no extras starts the service with none.
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        try {
            // startService returns null when no such service exists; a start refused by background
            // limits throws instead and is caught below.
            if (context.startService(service) != null) {
                PushLog.info("IntentHandlerTask, started push service in " + packageName);
                return;
            }
            PushLog.warn("IntentHandlerTask, no push service in " + packageName);
        } catch (Exception e) {
            PushLog.warn("IntentHandlerTask, start refused: " + e.getMessage());
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // An override deadline of 0 lets the job run as soon as the system allows, with no other
        // constraints.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, JobSchedulerService.class))
                .setOverrideDeadline(0).build());
    }
}
