/*
 * Runs the periodic background job on a worker thread. It refreshes the location if due and
 * flushes statistics, then tells the system the job is done. Finally it has AppSessionManager
 * schedule the next run.
 */
package com.ralreno.oncon.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.AppSessionManager;
import unnamed.StatisticsUtil;

/**
 * 后台定时任务 (5 分钟): 到期时刷新位置、上报统计, 然后预约下一次.
 */
public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppSessionManager.refreshLocationIfDue(false, false);
                    StatisticsUtil.flush();
                } finally {
                    // false means the system will not reschedule this run; the next one comes from
                    // scheduleSyncJob.
                    jobFinished(params, false);
                    AppSessionManager.scheduleSyncJob(MyJobService.this);
                }
            }
        }).start();
        // true tells the system the work continues on the thread until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
