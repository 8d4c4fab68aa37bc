/*
 * Runs the BuildCache.xml workflow daily within a time window. An execution plan with a cron time
 * trigger starts a build at the start time, and a separate hutool Scheduler cancels a running
 * build at the end time. The constructor turns colon-separated hour and minute patterns into
 * six-field cron expressions, plus a key that gives each window's plan its own ID. start registers
 * or recreates the plan and then schedules the cancel job. stop cancels any running build, stops
 * the plan and the scheduler, and deletes the temporary workspace and datasource files whose paths
 * the setters provide.
 */
package com.torrerio.imageservice.job.trigger;

import cn.hutool.cron.Scheduler;

import com.torrerio.imageservice.job.executor.GPAExecuteManager;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.sps.core.executor.ExecutionManager;
import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.core.executor.IRuntimeExecutionInstance;
import com.torrerio.sps.core.history.IWorkflowHistory;
import com.torrerio.sps.core.workflow.IWorkflow;
import com.torrerio.sps.executionplan.ExecutionPlanManager;
import com.torrerio.sps.executionplan.IExecutionPlan;
import com.torrerio.sps.executionplan.ITrigger;
import com.torrerio.sps.executionplan.TriggerFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.cal10n.LocLogger;

/**
 * 构建缓存任务处理器
 *
 */

public class TimerBuildCacheExecuteTrigger extends AbstractExecuteTriggerAction {
  private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(TimerBuildCacheExecuteTrigger.class, resourceManager);
  /**
   * 任务文件名
   */
  static final String modelFileName = "BuildCache.xml";

  /**
   * 开始定时cron表达式
   */
  private String startCron;

  /**
   * 结束定时cron表达式
   */
  private String cancelCron;

  /**
   * 定时器
   */
  private final Scheduler scheduler;

  private IExecutionPlan executionPlan;

  private ExecutionPlanManager planManager;

  /**
   * 当前构建缓存的key
   */
  private String triggerKey;

  /**
   * 构建缓存临时Workspace文件存储位置
   */
  private String tempWorkspacePath;

  /**
   * 构建缓存临时Datasouce文件存储位置
   */
  private String tempDatasourcePath;

  public TimerBuildCacheExecuteTrigger(String providerName, String collectionName, String collectionID,
                                       String startTimePattern, String cancelTimePattern,
                                       Consumer<IExecutionInstance> callback) {
    super(providerName, collectionName, collectionID, callback);
    this.scheduler = new Scheduler();
    this.planManager = GPAExecuteManager.getManager();
    // Each pattern must hold at least two colon-separated parts, or get(1) throws; for "02:30" the
    // key becomes "BuildCache@0230".
    List<String> startPatternParts = Arrays.asList(startTimePattern.split(":"));
    this.triggerKey = String.format("BuildCache@%s%s", startPatternParts.get(0), startPatternParts.get(1));
    List<String> cancelPatternParts = Arrays.asList(cancelTimePattern.split(":"));

    // Reversing puts the minute before the hour, so "02:30" yields startCron "0 30 02 * * ?":
    // second 0, minute 30, hour 02, every day.
    Collections.reverse(startPatternParts);
    Collections.reverse(cancelPatternParts);
    this.startCron = String.format("0 %s * * ?", String.join(" ", startPatternParts));
    this.cancelCron = String.format("0 %s * * ?", String.join(" ", cancelPatternParts));

    logger.warn("Collection: {} TimerBuildCacheTrigger {} - {}.", collectionName, startTimePattern, cancelTimePattern);
    logger.debug("Collection: {} TimerBuildCacheTrigger start cron.", this.startCron);
    logger.debug("Collection: {} TimerBuildCacheTrigger cancel cron.", this.cancelCron);

    ITrigger trigger = TriggerFactory.instance.create("time");
    // Only the start cron drives the plan; the cancel cron is used by scheduleCancelJob.
    trigger.setProperty("pattern", startCron);

    this.trigger = trigger;
    this.trigger.setAfterExecuteFunc(instance -> this.callback.accept(instance));
  }

  @Override
  public String getModelFilePath() {
    return modelFileName;
  }

  @Override
  public Map<String, Object> getParams() {
    Map<String, Object> params = new HashMap<String, Object>();
    // The BuildCache model receives no parameters from this trigger.
    return params;
  }

  @Override
  public String computeTriggerID() {
    // Including triggerKey gives the same collection a separate plan for each start time, e.g.
    // "p_c_TimerBuildCacheExecuteTrigger_BuildCache@0230".
    return String.format("%s_%s_%s_%s", providerName, collectionName, "TimerBuildCacheExecuteTrigger", triggerKey);
  }

  @Override
  public boolean start(IWorkflow workflow) {
    if (null == workflow) {
      logger.error("parse model xml: {} failed.", getModelFilePath());
      return false;
    }
    String key = computeTriggerID();
    // Strips the part after the last underscore, so the description drops the time key and becomes
    // "p_c_TimerBuildCacheExecuteTrigger_<collectionID>".
    String lastKey = key.substring(0, key.lastIndexOf("_"));
    workflow.setDescription(lastKey.concat("_" + collectionID));
    if (planManager.getExecutionPlan(key) == null) {
      executionPlan = planManager.createExecutionPlan(key, workflow, false, new ITrigger[] {trigger});
      executionPlan.start();
      logger.warn("Collection: {}  start TimerBuildCacheTrigger {}.", collectionName, triggerKey);
      scheduleCancelJob();
    } else {
      executionPlan = planManager.getExecutionPlan(key);
      if (executionPlan.isStart() == false) {
        // A stopped plan is removed and recreated with the given workflow and trigger, unlike the
        // folder trigger, which restarts the old plan.
        planManager.removeExecutionPlan(key);
        executionPlan = planManager.createExecutionPlan(key, workflow, false, new ITrigger[] {trigger});
        executionPlan.start();
        logger.warn("Collection: {}  start TimerBuildCacheTrigger {}.", collectionName, triggerKey);
        scheduleCancelJob();
      } else {
        logger.warn("Collection: {}  already start TimerBuildCacheTrigger {}.", collectionName, triggerKey);
      }
    }
    return true;
  }

  /**
   * 启动按结束时间取消构建的定时任务
   */
  private void scheduleCancelJob() {
    // Only a call made while the scheduler is stopped registers the cancel job, so repeated starts
    // do not add duplicate jobs.
    if (!scheduler.isStarted()) {
      scheduler.clear();
      // Second matching is enabled because the cron expressions carry a leading seconds field.
      scheduler.setMatchSecond(true);
      scheduler.schedule(cancelCron, new Runnable() {
        @Override
        public void run() {
          cancelRunningExecution();
        }
      });
      scheduler.start();
      logger.warn("Collection: {}  start TimerBuildCacheTrigger {} cancel job.", collectionName, triggerKey);
    }
  }

  @Override
  public boolean stop() {
    String key = computeTriggerID();
    executionPlan = planManager.getExecutionPlan(key);
    //如果当前正在进行缓存建立的时候，则需要把当前的构建终止掉
    cancelRunningExecution();
    if (executionPlan != null && executionPlan.isStart()) {
      executionPlan.stop();
    }

    // 停止调度器
    if (scheduler.isStarted()) {
      scheduler.clear();
      scheduler.stop();
    }

    // 删除临时文件
    deleteTempFiles();
    logger.warn("Collection: {}  stop TimerBuildCacheTrigger {}.", collectionName, triggerKey);
    return true;
  }

  /**
   * While the plan is started and has history, the ID of the first history entry is used to find
   * the execution instance, and its executor is cancelled if the instance is a runtime one. With
   * no plan or a stopped plan, it stops the scheduler instead. A started plan with no history
   * leaves everything as it is.
   */
  private void cancelRunningExecution() {
    if (executionPlan != null && executionPlan.isStart() && executionPlan.getHistories().size() > 0) {
      String jobId = executionPlan.getHistories().get(0).getId();
      IExecutionInstance instance = ExecutionManager.getInstance().getExecutionInstance(jobId);
      if (instance instanceof IRuntimeExecutionInstance) {
        ((IRuntimeExecutionInstance) instance).getExecutor().cancel();
        logger.warn("Collection: {}  cancel TimerBuildCacheTrigger. jobId is {}", collectionName, jobId);
      }
    } else if (executionPlan == null || !executionPlan.isStart()) {
      if (scheduler.isStarted()) {
        scheduler.clear();
        scheduler.stop();
      }
    }
  }

  public void setTempWorkspaceFile(String tempWorkspaceFile) {
    this.tempWorkspacePath = tempWorkspaceFile;
  }

  public void setTempDatasourceFile(String tempDatasourceFile) {
    this.tempDatasourcePath = tempDatasourceFile;
  }

  /**
   * Both paths must be set through the setters before this runs, since Paths.get rejects null. An
   * IOException on either file is only logged, and if the first delete throws, the second file is
   * not attempted.
   */
  public void deleteTempFiles() {
    try {
      Files.deleteIfExists(Paths.get(this.tempWorkspacePath));
      Files.deleteIfExists(Paths.get(this.tempDatasourcePath));
    } catch (IOException e) {
      logger.error("Delete temp build cache file: {}, {} failed.", this.tempWorkspacePath, this.tempDatasourcePath);
    }
  }
}
