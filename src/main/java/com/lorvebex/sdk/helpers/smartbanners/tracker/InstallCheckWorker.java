/*
 * WorkManager worker that InstallTracker enqueues after a tracked click; each run checks every
 * listed app for installation using the application context, and reports success even when nothing
 * changed.
 */
package com.lorvebex.sdk.helpers.smartbanners.tracker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class InstallCheckWorker extends Worker {


    public InstallCheckWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        InstallTracker.checkAll( getApplicationContext() );
        // Indicate whether the work finished successfully with the Result
        return ListenableWorker.Result.success();
    }
}
