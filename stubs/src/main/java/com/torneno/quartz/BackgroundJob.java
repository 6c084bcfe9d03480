/* Stand-in for the host's background jobs: a Quartz job that the host schedules by its cron expression. */
package com.torneno.quartz;

import org.quartz.Job;

public interface BackgroundJob extends Job {
    boolean isEnabled();

    String getCronExpression();
}
