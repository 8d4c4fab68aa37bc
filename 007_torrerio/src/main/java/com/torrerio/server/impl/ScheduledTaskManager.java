/*
 * Keeps one Quartz scheduler, created on first use, behind a process-wide singleton so that
 * callers can add, replace and delete cron-driven jobs. Every public operation reaches the
 * scheduler through getScheduler, which builds it with a one-thread pool and a RAM job store, so
 * scheduled jobs do not survive a restart. addTask and updateTask both derive the trigger from the
 * same parameter object and start the scheduler after scheduling. destory waits for running jobs
 * before shutting down.
 */
package com.torrerio.server.impl;

import com.torrerio.server.common.ScheduledTaskParameter;
import com.torrerio.services.util.LogUtil;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.DirectSchedulerFactory;
import org.quartz.simpl.RAMJobStore;
import org.quartz.simpl.SimpleThreadPool;
import org.slf4j.cal10n.LocLogger;

public class ScheduledTaskManager {
	private static LocLogger logger = LogUtil.getLocLogger(ScheduledTaskManager.class);
	/**
	 * Created eagerly at class load, and volatile because setInstance may replace it from another
	 * thread.
	 */
	private static volatile ScheduledTaskManager instance = new ScheduledTaskManager();

	//+-------------------------------------------------------------------------
	// 定时任务线程池配置开始
	//---------------------------------------------------------------------------
	private static final int threadPriority = 5;
	/**
	 * The same name is passed to createScheduler and then to getScheduler for lookup, so the two
	 * calls must agree.
	 */
	private static final String schedulerName = "IServerScheduled";
	/**
	 * With a single worker thread, at most one job runs at a time, and a trigger that fires while
	 * a job is running waits for the thread.
	 */
	private static final  int threadCount = 1;
	private static final String schedulerInstanceId = "IServerScheduled";
	//+-------------------------------------------------------------------------
	// 定时任务线程池配置结束
	//---------------------------------------------------------------------------
	/**
	 * 定时任务调度器,使用内存来持久化定时任务的数据
	 */
	private Scheduler scheduler = null;

	private ScheduledTaskManager(){

	}

	/**
	 * 获取ScheduledTaskManager单例
	 */
	public static ScheduledTaskManager getInstance(){
		return instance;
	}

	@Deprecated
	public static void setInstance(ScheduledTaskManager value){
		instance = value;
	}

	/**
	 * 添加一个计划任务
     * @throws SchedulerException
	 */
	public JobKey addTask(ScheduledTaskParameter parameter) throws SchedulerException {
		Trigger trigger = buildTrigger(parameter);

		// Only a job name is given, so the job lands in Quartz's default group, and the returned
		// key is what deleteTask expects. Scheduling a second job with a name already in use is
		// rejected by Quartz with ObjectAlreadyExistsException.
		JobDetail job = JobBuilder.newJob(parameter.jobClass).withIdentity(parameter.jobName).build();
		JobKey key = job.getKey();
		//在定时器执行任务时会通过JobDataMap参数来传递任务自定义数据
		job.getJobDataMap().putAll(parameter.customParameter);
		getScheduler().scheduleJob(job, trigger);

		//启动定时任务
		getScheduler().start();
		return key;
	}

	/**
	 * 更新任务,如果已存在则替换否则新增
	 * @param parameter 任务参数,参数一定要包含JobName
     * @throws SchedulerException
	 */
	public void updateTask(ScheduledTaskParameter parameter) throws SchedulerException{
		Trigger trigger = buildTrigger(parameter);

		// Existence is checked by the trigger key (triggerName, triggerGroup), not by the job
		// name. If the trigger exists, only its schedule is replaced and the job stays the same.
		// Otherwise addTask creates both the job and the trigger, which needs jobClass and
		// jobName.
		if(getScheduler().checkExists(trigger.getKey())){
			getScheduler().rescheduleJob(trigger.getKey(),trigger);
			getScheduler().start();
		} else {
			addTask(parameter);
		}
	}

	/**
	 * 删除一个任务
	 * @param jobKey 任务key 参考{@link #addTask}
     * @throws SchedulerException
	 */
	public void deleteTask(JobKey jobKey) throws SchedulerException {
		// Quartz's deleteJob also removes the job's triggers, and an unknown key is simply ignored
		// here.
		if(getScheduler().checkExists(jobKey)){
			getScheduler().deleteJob(jobKey);
		}
	}

	/**
	 * 销毁定时任务调度器
	 * 如果存在正在运行的任务会等待其运行完毕
	 */
	public void destory() {
		// If no scheduler was ever obtained there is nothing to stop, and this check avoids
		// building one only to close it.
		if(scheduler == null){
			return;
		}
		try {
			scheduler.shutdown(true);
		} catch (SchedulerException e) {
			// Only the message is logged and the exception is swallowed, so callers never learn
			// that shutdown failed.
			logger.error(e.getMessage());
		}
	}

	/**
	 * 获取定时器
     * @throws SchedulerException
	 */
	private synchronized Scheduler getScheduler() throws SchedulerException{
		if(scheduler != null){
			return scheduler;
		}

		DirectSchedulerFactory schedulerFactory = DirectSchedulerFactory.getInstance();
		RAMJobStore jobStore = new RAMJobStore();
		SimpleThreadPool threadPool = new SimpleThreadPool(threadCount, threadPriority);
		threadPool.setInstanceName(schedulerInstanceId);
		schedulerFactory.createScheduler(schedulerName, schedulerInstanceId, threadPool, jobStore);
		scheduler = schedulerFactory.getScheduler(schedulerName);
		return scheduler;
	}

	/**
	 * 构造Trigger
	 */
	private Trigger buildTrigger(ScheduledTaskParameter parameter) {
		// CronScheduleBuilder.cronSchedule rejects an unparsable expression with a
		// RuntimeException before anything is scheduled.
		Trigger trigger =
		TriggerBuilder.newTrigger().withIdentity(parameter.triggerName, parameter.triggerGroup)
				.withSchedule(
						CronScheduleBuilder.cronSchedule(parameter.expression)
								.withMisfireHandlingInstructionDoNothing()
				).build();
		return trigger;
	}
}
