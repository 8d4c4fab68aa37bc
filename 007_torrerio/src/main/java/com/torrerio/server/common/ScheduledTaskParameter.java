/*
 * Mutable bundle describing one Quartz job and its cron trigger; customParameter starts empty
 * rather than null, so callers can put entries directly.
 */
package com.torrerio.server.common;

import java.util.HashMap;
import java.util.Map;

import org.quartz.Job;

/**
 * 定时任务参数：任务类、任务名、触发器名称与分组、cron 表达式，以及放入任务数据中的自定义参数。
 */
public class ScheduledTaskParameter {

    public Class<? extends Job> jobClass;

    public String jobName;

    public String triggerName;

    public String triggerGroup;

    public String expression;

    public Map<String, Object> customParameter = new HashMap<>();
}
