/*
 * Runs fixed-interval jobs alongside Hutool cron scheduling. schedule reads a space-separated cron
 * pattern; when a field's step is larger than that field can hold, the task is stored as a start
 * time plus an interval in that field's unit, and otherwise it goes to the inherited cron
 * scheduler. start launches the inherited scheduler and a ticker thread that wakes on each whole
 * second and runs due interval tasks, and stop ends both. A shared lock guards the interval lists,
 * and the query methods answer for either kind of task.
 */
package com.torrerio.sps.executionplan.impls;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.cron.Scheduler;
import cn.hutool.cron.pattern.CronPattern;
import cn.hutool.cron.task.Task;

import com.torrerio.iobjects.common.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EnhancedScheduler extends Scheduler {

  /**
   * Parallel lists: entry i of taskIds, startTimes, intervals, units and tasks describe the same
   * job, so every add or remove must touch all five at the same index.
   */
  private List<String>   taskIds;
  private List<Long>     startTimes;
  private List<Integer>  intervals;
  private List<DateUnit> units;
  private List<Task>     tasks;
  private boolean        stopped;
  /**
   * Serial id
   */
  private static final long   serialVersionUID = 907944709328708109L;

  /**
   * The index matches the cron field position that set the step: 0 seconds, 1 minutes, 2 hours, 3
   * day of month.
   */
  private final DateUnit[]    timeUnits  = { DateUnit.SECOND, DateUnit.MINUTE, DateUnit.HOUR, DateUnit.DAY };

  private Thread              thread;
  private final Lock          lock = new ReentrantLock();

  public EnhancedScheduler()
  {
    this.taskIds = new ArrayList<>();
    this.startTimes = new ArrayList<>();
    this.intervals = new ArrayList<>();
    this.units = new ArrayList<>();
    this.tasks = new ArrayList<>();
    // Cron patterns are read with a leading seconds field, which the field indexes used in
    // schedule rely on.
    this.setMatchSecond(true);
  }

  public Scheduler schedule(String id, String schedulingPattern, long millisStart, Task task) {
    String[] ps = schedulingPattern.split(" ");
    int idx = 0;
    int interval = 0;
    //查找间隔超出Cron字段取值范围的字段，其位置决定间隔单位
    for (; idx < ps.length; idx++) {
      String s = ps[idx];
      if (s.contains("/")) {
        interval = Integer.parseInt(s.split("/")[1]);
        if (interval > 59) {
          break;
        }
        if (idx == 2 && interval > 23) {
          //时
          break;
        }
        if (idx == 3 && interval > 31) {
          //日
          break;
        }
      }
    }
    if (idx < timeUnits.length) {
      lock.lock();
      try {
        // A duplicate id keeps the first registration and returns without error.
        if (taskIds.contains(id)) {
          return this;
        }
        this.taskIds.add(id);
        this.startTimes.add(millisStart);
        this.intervals.add(interval);
        this.units.add(timeUnits[idx]);
        this.tasks.add(task);

      } finally {
        this.lock.unlock();
      }
    }
    else {
      // No field needed the interval rule, so the pattern goes unchanged to Hutool's cron
      // matching.
      this.schedule(id, new CronPattern(schedulingPattern), task);
    }
    return this;
  }

  @Override
  public Scheduler start() {
    super.start();
    stopped = false;
    thread = new Thread(() -> {
      long millis = System.currentTimeMillis();
      while (!stopped) {
        // Sleeps to the next whole-second boundary: at 12_345 ms it sleeps 655 ms to reach 13_000.
        // An interrupt from stop makes safeSleep return false, which ends the loop.
        if (!ThreadUtil.safeSleep(((millis / DateUnit.SECOND.getMillis()) + 1) * DateUnit.SECOND.getMillis() - System.currentTimeMillis())) {
          break;
        }
        millis = System.currentTimeMillis();
        runDueTasks(millis);
      }
    });
    thread.start();
    return this;
  }

  /**
   * Runs each interval task whose whole-second offset from its start is a multiple of its period.
   * Tasks run synchronously on the ticker thread while it holds the lock, so schedule, deschedule
   * and clear wait for them. Example: a start of 10_500 ms with a 5-second interval fires at
   * 15_000, 20_000 and so on.
   */
  private void runDueTasks(long now) {
    long nowSecond = alignToSecond(now);
    lock.lock();
    try {
      for (int i = 0; i < taskIds.size(); i++) {
        Long startTime = startTimes.get(i);
        Integer interval = intervals.get(i);
        DateUnit unit = units.get(i);
        Long period = interval * unit.getMillis();
        long startSeconds = alignToSecond(startTime);
        if ((nowSecond - startSeconds) % period == 0) {
          try {
            tasks.get(i).execute();
          } catch (RuntimeException e) {
            // A failing task must not stop the ticker or the other tasks.
            LoggerUtils.error(getClass(), e);
          }
        }
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public Scheduler deschedule(String taskId) {
    // Interval tasks are removed from all five lists together; an unknown id falls through to the
    // inherited cron deschedule.
    lock.lock();
    try {
      int index = taskIds.indexOf(taskId);
      if (index >= 0) {
        taskIds.remove(index);
        startTimes.remove(index);
        intervals.remove(index);
        units.remove(index);
        tasks.remove(index);
        return this;
      }
    } finally {
      lock.unlock();
    }
    super.deschedule(taskId);
    return this;
  }

  @Override
  public Scheduler clear() {
    // Replacing the lists under the lock makes clear wait for any tick that is still running
    // tasks.
    super.clear();
    lock.lock();
    try {
      this.taskIds = new ArrayList<>();
      this.startTimes = new ArrayList<>();
      this.intervals = new ArrayList<>();
      this.units = new ArrayList<>();
      this.tasks = new ArrayList<>();
    } finally {
      lock.unlock();
    }
    return this;
  }

  @Override
  public Scheduler stop() {
    super.stop();
    stopped = true;
    if (thread != null) {
      // Interrupts the ticker's sleep and, with the join flag set, waits for the thread to end
      // before dropping it.
      ThreadUtil.interrupt(thread, true);
      thread = null;
    }
    return this;
  }

  /**
   * 判断某个任务是否采用按固定间隔触发的方式
   * @param taskId 某个任务ID
   * @return true代表按固定间隔触发，反之false不是该方式触发
   */
  public boolean isTaskUseNewRule(String taskId) {
    return taskIds.contains(taskId);
  }

  /**
   * 判断该Cron表达式是否可以采用按固定间隔触发的方式
   * @param pattern Cron表达式
   * @return true代表可按固定间隔触发，反之false需要采用默认方式
   */
  public boolean isPatternCanUseNewRule(String pattern) {
    // Repeats the field scan in schedule and must stay identical to it, so the answer matches
    // where schedule would place the same pattern.
    String[] ps = pattern.split(" ");
    int idx = 0;
    //查找间隔超出Cron字段取值范围的字段
    for (; idx < ps.length; idx++) {
      String s = ps[idx];
      if (!s.contains("/")) {
        continue;
      }
      int interval = Integer.parseInt(s.split("/")[1]);
      //分钟、秒
      if (interval > 59) {
        break;
      }
      //时
      if (idx == 2 && interval > 23) {
        break;
      }
      //天
      if (idx == 3 &&  interval > 31) {
        //日
        break;
      }
    }
    if (idx < timeUnits.length) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * 判断当前时间是是否匹配任务执行的表达式
   * @param taskId 某个任务ID
   * @return 匹配任务执行的的Cron表达式，返回true，反之返回false
   */
  public boolean isCurrentTimeMatchPatten(String taskId) {
    long nowSecond = alignToSecond(System.currentTimeMillis());

    // The index is looked up again under the lock because deschedule may remove the id between the
    // unlocked check and taking the lock.
    if (taskIds.contains(taskId)) {
      lock.lock();
      try {
        int taskIndex = taskIds.indexOf(taskId);
        if (taskIndex < 0) {
          return false;
        }
        Long startTime = this.startTimes.get(taskIndex);
        Integer interval = this.intervals.get(taskIndex);
        DateUnit unit = this.units.get(taskIndex);
        Long period = interval * unit.getMillis();
        long startSeconds = alignToSecond(startTime);

        return (nowSecond - startSeconds) % period == 0;
      } finally {
        lock.unlock();
      }
    }

    CronPattern cronPattern = this.getPattern(taskId);
    if (cronPattern==null){
      return false;
    }
    else {
      // Cron tasks use Hutool's match with second precision on the aligned current time.
      return cronPattern.match(nowSecond, true);
    }
  }

  /**
   * 根据指定的 taskId，获取下次程序将调用它的时间。
   * @param taskId 某个任务ID
   * @return 下次程序将调用它的时间
   */
  public long getNextExecuteTime(String taskId){
    long nowSecond = alignToSecond(System.currentTimeMillis());

    if (taskIds.contains(taskId)){
      lock.lock();
      try {
        int taskIndex = taskIds.indexOf(taskId);
        if (taskIndex < 0) {
          return 0;
        }
        Long startTime = this.startTimes.get(taskIndex);
        Integer interval = this.intervals.get(taskIndex);
        DateUnit unit = this.units.get(taskIndex);
        Long period = interval * unit.getMillis();
        long startSeconds = alignToSecond(startTime);

        // Steps forward one second at a time, skipping the current second, until the offset from
        // the start is a multiple of the period. Example: start 10_000, period 5_000 and now
        // 22_300 give 25_000; at exactly 20_000 the result is also 25_000. Unknown ids give 0.
        long nextTime = nowSecond;
        while (((nextTime - startSeconds) % period != 0) || nextTime == nowSecond) {
          nextTime += DateUnit.SECOND.getMillis();
        }
        return nextTime;
      } finally {
        lock.unlock();
      }
    }
    CronPattern cronPattern = this.getPattern(taskId);
    if (cronPattern == null) {
      return 0;
    }
    else {
      long nextTime = nowSecond;
      // Same second-by-second search, tested against the cron pattern.
      while (!cronPattern.match(nextTime, true) || nextTime == nowSecond) {
        nextTime += DateUnit.SECOND.getMillis();
      }
      return nextTime;
    }
  }

  private long alignToSecond(long millis) {
    // Truncates to a whole second, so 12_345 becomes 12_000.
    return millis / DateUnit.SECOND.getMillis() * DateUnit.SECOND.getMillis();
  }
}
