/*
 * Runs the owning workflow on a cron pattern, bounded by optional start and stop timestamps, and
 * can write the current, previous or next run time into workflow items. start registers tasks on
 * one EnhancedScheduler: a one-shot task at a future start time, the main cron task, and a
 * one-shot stop task that removes the main task. The main task can rewrite its own pattern through
 * CronUtil after each firing, records the firing time in recentTimes, and calls execute.
 * cronPattern and recentTimes are shared by the scheduler callbacks and the before-execute hook,
 * and stop resets both.
 */
package com.torrerio.sps.executionplan.impls;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.cron.pattern.CronPattern;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.IPropertyDescription;
import com.torrerio.sps.core.PropertyDescriptionImpl;
import com.torrerio.sps.core.parameters.ParameterValueBuilder;
import com.torrerio.sps.core.utils.LimitedQueue;
import com.torrerio.sps.core.workflow.IDataItem;
import com.torrerio.sps.core.workflow.IProcessItem;
import com.torrerio.sps.core.workflow.IWorkflowItem;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class TimeTrigger extends AbstractTrigger {

	public static final String PATTERN = "pattern";
	public static final String START_TIMESTAMP = "startTimestamp";
	public static final String STOP_TIMESTAMP = "stopTimestamp";
	public static final String USE_DEFAULT_CRON_RULE = "useDefaultCronRule";
	public static final String TIME_TYPES = "timeTypes";
	public static final String ITEMS_ID = "itemsID";
	public static final String INPUTS_NAME = "inputsName";

	private final EnhancedScheduler scheduler = new EnhancedScheduler();

	/**
	 * 用于监测起始时间
	 */
	public static final String START_SCHEDULER_ID = "startScheduler";
	/**
	 * 用于监测终止时间
	 */
	public static final String STOP_SCHEDULER_ID = "stopScheduler";
	/**
	 * 核心调度器
	 */
	public static final String MAIN_SCHEDULER_ID = "mainScheduler";

	/**
	 * The fields are second, minute, hour, day, month, '?' for weekday, and year, so a timestamp
	 * formatted this way is a cron pattern that matches that single second.
	 */
	public static final String CRON_TIMESTAMP_FORMAT = "ss mm HH dd MM ? yyyy";

	/**
	 * The pattern the main task currently uses; null after stop or after the stop task fires, and
	 * the main task returns early on null.
	 */
	private String cronPattern;

	/**
	 * The last entry is the current run and the one before it is the previous run, which
	 * getTimeByType reads for PREVIOUS.
	 */
	private final LinkedList<Long> recentTimes = new LimitedQueue<>(3);

	@Override
	protected void initPropertyDescriptions(List<IPropertyDescription> descriptions) {
		descriptions.add(
				new PropertyDescriptionImpl(PATTERN, CoreProperties.getString("Title_TimeTrigger_Pattern"), String.class));
		descriptions
				.add(new PropertyDescriptionImpl(START_TIMESTAMP, CoreProperties.getString("Title_Start_Timestamp"),
						String.class));
		descriptions.add(new PropertyDescriptionImpl(STOP_TIMESTAMP, CoreProperties.getString("Title_Stop_Timestamp"),
				String.class));
		descriptions.add(
				new PropertyDescriptionImpl(USE_DEFAULT_CRON_RULE, CoreProperties.getString("Title_Use_Default_Cron_Rule"),
						Boolean.class));
		descriptions.add(
				new PropertyDescriptionImpl(TIME_TYPES, CoreProperties.getString("Title_TimeTrigger_TimeType"), TimeType[].class));
		descriptions.add(new PropertyDescriptionImpl(ITEMS_ID, CoreProperties.getString("Title_FolderTrigger_ItemID"),
				CoreProperties.getString("Description_TimeTrigger_ItemID"), String[].class));
		descriptions.add(new PropertyDescriptionImpl(INPUTS_NAME, CoreProperties.getString("Title_FolderTrigger_InputName"),
				CoreProperties.getString("Description_TimeTrigger_InputKey"), String[].class));
	}

	@Override
	public String getType() {
		return "time";
	}

	@Override
	public String getTitle() {
		return CoreProperties.getString("Title_TimeTrigger");
	}

	@Override
	public boolean stop() {
		// Resetting the pattern and history means the next start's first PREVIOUS value is derived
		// from the pattern, not from old runs.
		if (scheduler.isStarted()) {
			scheduler.clear();
			scheduler.stop();
			cronPattern = null;
			recentTimes.clear();
			return true;
		} else {
			LoggerUtils.info(getClass(), "already stop");
			return false;
		}
	}

	@Override
	public boolean start() {
		if (!scheduler.isStarted()) {
			scheduler.clear();
			// Turns on the seconds field, which the generated one-shot patterns depend on.
			scheduler.setMatchSecond(true);
			// 起止时间
			long startTimestamp = NumberUtil.parseLong(getPropertyOrDefault(START_TIMESTAMP, "0"));
			long stopTimestamp = NumberUtil.parseLong(getPropertyOrDefault(STOP_TIMESTAMP, "0"));

			long now = System.currentTimeMillis();

			// 检查
			if (stopTimestamp != 0) {
				// Example: start 5000 and stop 3000 gives false, and the scheduler is never
				// started.
				if (stopTimestamp < startTimestamp) {
					// 前面开始时间选错了
					return false;
				}
				if (stopTimestamp < now) {
					// 已经结束了
					return false;
				}
			}

			if (now < startTimestamp) {
				// 未达到开始时间
				String startTime = DateUtil.format(new Date(startTimestamp), CRON_TIMESTAMP_FORMAT);
				String pattern = getPropertyOrDefault(PATTERN, "");
				// Set before the main task exists, so a PREVIOUS value computed on the first run
				// can use the pattern's step.
				cronPattern = pattern;
				scheduler.schedule(START_SCHEDULER_ID, startTime, (Runnable) () -> {
					// 达到开始时间 需要根据定时规则计算下次运行时间
					scheduleMainTask(pre -> CronUtil.calculateNext(pre, pre, System.currentTimeMillis()));
					String curPattern = getPropertyOrDefault(PATTERN, "");
					if (StrUtil.isEmpty(curPattern)) {
						// 没有定时规则就直接运行
						recentTimes.add(startTimestamp);
						execute();
					} else {
						// The first run happens at the start time itself, not at the pattern's
						// next match, when there is no pattern, when the new rule applies, or when
						// the start instant matches the pattern.
						if (scheduler.isTaskUseNewRule(MAIN_SCHEDULER_ID)) {
							// 使用了新的 cron 规则
							recentTimes.add(startTimestamp);
							execute();
						} else {
							// 检查当前时间是否符合规则
							CronPattern cron = new CronPattern(curPattern);
							if (cron.match(startTimestamp, true)) {
								recentTimes.add(startTimestamp);
								execute();
							}
						}
					}
				});
			} else {
				// 已达到开始时间 直接计算下次运行时间
				scheduleMainTask(pre -> CronUtil.calculatePatternBaseStartTime(startTimestamp, pre));
			}

			if (stopTimestamp != 0) {
				String endTime = DateUtil.format(new Date(stopTimestamp), CRON_TIMESTAMP_FORMAT);
				scheduler.schedule(STOP_SCHEDULER_ID, endTime, (Runnable) () -> {
					// Nulling the pattern makes any main-task call already queued return without
					// running.
					cronPattern = null;
					recentTimes.clear();
					scheduler.deschedule(MAIN_SCHEDULER_ID);
				});
			}

			scheduler.start();

			setupTimeHook();

			return true;
		} else {
			LoggerUtils.info(getClass(), "already start");
			return false;
		}
	}

	public long getNextExecuteTime() {
		// Returns 0 while the plan is not started or the trigger is disabled.
		if (getExecutionPlan().isStart() && getEnable()) {
			long seconds5 = DateUnit.SECOND.getMillis();
			long now = System.currentTimeMillis();

			// 先检查起始时间
			long startTimestamp = NumberUtil.parseLong(getPropertyOrDefault(START_TIMESTAMP, "0"));
			// Before the start time: with a pattern the new rule cannot serve, the result is the
			// start time if it matches, or else the first instant from the start time that the
			// shifted pattern matches, scanned forward in steps of seconds5. In every other case
			// the start time itself is returned.
			if (now < startTimestamp) {
				// 未到达开始时间 后续需要根据此规则计算下次运行时间
				String pattern = getPropertyOrDefault(PATTERN, "");
				if (!StrUtil.isEmpty(pattern) && !scheduler.isPatternCanUseNewRule(pattern)) {
					CronPattern cron = new CronPattern(pattern);
					if (cron.match(startTimestamp, true)) {
						return startTimestamp;
					} else {
						// 按照开始时间计算接下来满足 cron 规则的时间
						String nextPattern = CronUtil.calculateNext(pattern, pattern, startTimestamp);
						cron = new CronPattern(nextPattern);
						while (true) {
							if (cron.match(startTimestamp, true)) {
								return startTimestamp;
							}
							startTimestamp += seconds5;
						}
					}
				}
				return startTimestamp;
			}

			// After the start time, the main task's next firing comes from the scheduler.
			return scheduler.getNextExecuteTime(MAIN_SCHEDULER_ID);
		}
		return 0;
	}

	public enum TimeType {
		/**
		 * 当前时间
		 */
		CURRENT,
		/**
		 * 上次时间
		 */
		PREVIOUS,
		/**
		 * 下次时间
		 */
		NEXT,
	}

	private long getTimeByType(TimeType timeType, long now) {
		switch (timeType) {
		case PREVIOUS:
			int size = recentTimes.size();
			if (size > 1) {
				return recentTimes.get(size - 2);// 取倒数第二个值
			}
			// 第一次运行
			String[] arr = StrUtil.nullToEmpty(cronPattern).split(" ");
			DateUnit[] units = DateUnit.values();
			for (int i = 0; i < arr.length; i++) {
				String s = arr[i];
				if (s.contains("/")) {
					if (i == 4) {
						return DateUtil.offsetMonth(new Date(now), -Integer.parseInt(s.split("/")[1])).getTime();
					}
					if (i < units.length - 1) {
						// 进行减法
						DateUnit u = units[i + 1];
						return now - Integer.parseInt(s.split("/")[1]) * u.getMillis();
					}
				}
			}
			return now;
		case NEXT:
			// May be 0 when the trigger is not running.
			return getNextExecuteTime();
		case CURRENT:
		default:
			return now;
		}
	}

	private void setupTimeHook() {
		TimeType[] timeTypes = (TimeType[]) getProperty(TIME_TYPES);
		// With no time types no hook is installed.
		if (ArrayUtil.isEmpty(timeTypes)) {
			return;
		}

		// 获取对应的 item 和 input
		String[] itemsID = getPropertyOrDefault(ITEMS_ID, null);
		String[] inputsName = getPropertyOrDefault(INPUTS_NAME, null);

		if (ArrayUtil.isNotEmpty(itemsID)) {
			setBeforeExecuteFunc((folderTrigger, workflow) -> {

				// 获取当前应该赋的值
				long now = System.currentTimeMillis();
				// One now is shared by all entries in a run; timeTypes[i] goes to itemsID[i] and,
				// for process items, to the input inputsName[i]. Entries with no ID or input are
				// skipped.
				for (int i = 0; i < timeTypes.length; i++) {
					long times = getTimeByType(timeTypes[i], now);
					Date time = new Date(times);
					final int index = i;
					// 赋值
					Optional.ofNullable(ArrayUtil.get(itemsID, i)).ifPresent(itemID -> {
						IWorkflowItem item = workflow.getModel().getItem(itemID.toString());
						if (item instanceof IDataItem) {
							ParameterValueBuilder builder = new ParameterValueBuilder(((IDataItem) item));
							builder.setValue(time, true, true);
						} else if (item instanceof IProcessItem) {
							ParameterValueBuilder builder = new ParameterValueBuilder(((IProcessItem) item).getProcess());
							Optional.ofNullable(ArrayUtil.get(inputsName, index)).ifPresent(inputName -> {
								builder.setValue(inputName.toString(), time, true, true);
							});
						}
					});
				}

				return workflow;
			});
		}
	}

	/**
	 * Does nothing when no pattern is set. The raw pattern is used when the default-rule flag is
	 * set or the scheduler reports that the pattern can use the new rule; otherwise the supplied
	 * function shifts it.
	 */
	private void scheduleMainTask(Function<String, String> calculateForStartTime) {
		String schedulePattern = getPropertyOrDefault(PATTERN, "");
		if (StrUtil.isNotEmpty(schedulePattern)) {
			long startTimestamp = NumberUtil.parseLong(getPropertyOrDefault(START_TIMESTAMP, "0"));
			boolean useDefaultRule = getPropertyOrDefault(USE_DEFAULT_CRON_RULE, false);
			if (useDefaultRule || scheduler.isPatternCanUseNewRule(schedulePattern)) {
				cronPattern = schedulePattern;
			} else {
				cronPattern = calculateForStartTime.apply(schedulePattern);
			}

			scheduler.schedule(MAIN_SCHEDULER_ID, cronPattern, startTimestamp, () -> {
				String currentPattern = cronPattern;
				if (currentPattern == null) {
					return;
				}
				// Recomputed on each firing; the scheduler gets a new pattern only when the result
				// differs.
				String nextPattern = (useDefaultRule || scheduler.isPatternCanUseNewRule(schedulePattern)) ? schedulePattern
						: CronUtil.calculateNext(schedulePattern, currentPattern, System.currentTimeMillis());
				if (!currentPattern.equals(nextPattern)) {
					cronPattern = nextPattern;
					scheduler.updatePattern(MAIN_SCHEDULER_ID, new CronPattern(cronPattern));
				}
				recentTimes.add(System.currentTimeMillis());
				execute();
			});
			// When this runs from the start task, the one-shot start task is removed here.
			scheduler.deschedule(START_SCHEDULER_ID);
		}
	}

}
