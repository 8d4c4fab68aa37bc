package com.torrerio.sps.impl.annotated;

import com.torrerio.sps.core.CoreProperties;

import java.text.MessageFormat;

/**
 * 发送事件工具类
 */
public class AnnotatedEventSender {

	/**
	 * 进度开始值
	 */
	private int baseStart;
	/**
	 * 进度结束值
	 */
	private int baseEnd;

	/**
	 * 取消标志 cancel
	 */
	private boolean cancel = false;

	/**
	 * 开始时间 startTime
	 */
	private long startTime;

	/**
	 * 上个百分比
	 * lastPercent
	 */
	private int lastPercent;

	/**
	 * 运行监听 runningListener
	 */
	private AnnotatedRunningListener runningListener;


	/**
	 * Instantiates a new Annotated event sender.
	 */
	public AnnotatedEventSender() {
		this(null);
	}

	/**
	 * 设置事件，设置基础变化范围为0-100，设置开始时间，上个百分比为-1
	 *
	 * @param runningListener 运行监听器
	 */
	public AnnotatedEventSender(AnnotatedRunningListener runningListener) {
		this.runningListener = runningListener;
		baseStart = 0;
		baseEnd = 100;

		startTime = System.currentTimeMillis();
		// Starting at -1 makes the first 0% event restart the clock.
		lastPercent = -1;
	}

	/**
	 * 获取取消状态
	 * 判断是否设置过cancel标志位
	 *
	 * @return the boolean
	 */
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * 设置取消状态
	 * 设置 cancel
	 *
	 * @param isCancel the is cancel
	 */
	public void setCancel(boolean isCancel) {
		this.cancel = isCancel;
	}

	/**
	 * 获取运行监听器 获取RunningListener
	 *
	 * @return the running listener
	 */
	public AnnotatedRunningListener getRunningListener() {
		return runningListener;
	}

	/**
	 * 设置运行监听器
	 * 设置 runningListener
	 *
	 * @param runningListener the running listener
	 */
	public void setRunningListener(AnnotatedRunningListener runningListener) {
		this.runningListener = runningListener;
	}

	/**
	 * 设置基础范围
	 * 根据参数设置范围，范围无效时恢复为0-100
	 *
	 * @param start the start
	 * @param end   the end
	 */
	public void setBaseRange(int start, int end) {
		// An empty or reversed range resets to 0-100. A valid range is clipped, so (-10, 150)
		// becomes 0-100.
		if (start >= end) {
			baseStart = 0;
			baseEnd = 100;
		} else {
			baseStart = Math.max(0, start);
			baseEnd = Math.min(100, end);
		}
	}

	/**
	 * 清空基础范围
	 * 将基础范围设置为初始状态
	 */
	public void clearBaseRange() {
		baseStart = 0;
		baseEnd = 100;
	}

	/**
	 * 根据所传参数设置事件
	 * FIRE
	 * @param totalSteps  总步数
	 * @param currentStep 当前步数
	 * @param message     消息
	 */
	public void fire(long totalSteps, long currentStep, String message) {
		fire(this, totalSteps, currentStep, message);
	}

	/**
	 *
	 * 根据所传参数设置事件
	 * @param source      the source
	 * @param totalSteps  总步数
	 * @param currentStep 当前步数
	 * @param message     消息
	 */
	public void fire(Object source, long totalSteps, long currentStep, String message) {
		fire(source, toPercent(totalSteps, currentStep), message, 0, 0, this.cancel);
	}

	/**
	 *  根据所传参数设置事件
	 * @param percent 百分比
	 * @param message 消息
	 */
	public void fire(int percent, String message) {
		fire(this, percent, message, 0, 0, this.cancel);
	}

	/**
	 *
	 * 根据所传参数设置事件
	 * @param source  the source
	 * @param percent 百分比
	 * @param message 消息
	 */
	public void fire(Object source, int percent, String message) {
		fire(source, percent, message, 0, 0, this.cancel);
	}

	/**
	 *
	 * 根据所传参数设置事件
	 * @param totalSteps  总步数
	 * @param currentStep 当前步数
	 */
	public void fire(long totalSteps, long currentStep) {
		fire(this, totalSteps, currentStep);
	}

	/**
	 * 根据所传参数设置事件，使用默认进度消息
	 * @param source      the source
	 * @param totalSteps  总步数
	 * @param currentStep 当前步数
	 */
	public void fire(Object source, long totalSteps, long currentStep) {
		String str = MessageFormat.format(CoreProperties.getString("String_Default_Progress_Message"), currentStep, totalSteps);
		fire(source, totalSteps, currentStep, str);
	}

	/**
	 *
	 * 根据所传参数设置事件
	 * @param percent    百分比
	 * @param message    消息
	 * @param remainTime 余下时间
	 */
	public void fire(int percent, String message, long remainTime) {
		fire(this, percent, message, remainTime);
	}

	/**
	 * 根据所传参数设置事件
	 * @param source     the source
	 * @param percent    百分比
	 * @param message    消息
	 * @param remainTime 余下时间
	 */
	public void fire(Object source, int percent, String message, long remainTime) {
		fire(source, percent, message, remainTime, 0, this.cancel);
	}

	/**
	 *
	 * 根据所传参数设置事件
	 * @param percent    百分比
	 * @param message    消息
	 * @param remainTime 余下时间
	 * @param totalTime  总时间
	 */
	public void fire(int percent, String message, long remainTime, long totalTime) {
		fire(this, percent, message, remainTime, totalTime);
	}

	/**
	 *
	 * 根据所传参数设置事件
	 * @param source     the source
	 * @param percent    百分比
	 * @param message    消息
	 * @param remainTime 余下时间
	 * @param totalTime  总时间
	 */
	public void fire(Object source, int percent, String message, long remainTime, long totalTime) {
		fire(source, percent, message, remainTime, totalTime, this.cancel);
	}

	/**
	 *
	 * 根据所传参数设置事件，百分比先映射到基础范围
	 * @param source     the source
	 * @param percent    百分比
	 * @param message    消息
	 * @param remainTime 余下时间
	 * @param totalTime  总时间
	 * @param isCancel   是否取消
	 */
	public void fire(Object source, int percent, String message, long remainTime, long totalTime, boolean isCancel) {
		int mappedPercent = mapToBaseRange(percent);
		fireDirectly(source, mappedPercent, message, remainTime, totalTime, isCancel);
	}

	/**
	 *
	 * 设置事件
	 * @param e 事件
	 */
	public void fire(AnnotatedRunningEvent e) {
		if (this.runningListener != null) {
			runningListener.running(e);
			// A listener may set cancel on the event. The sender then latches it until
			// setCancel(false). With no listener the event is dropped.
			if (e.isCancel()) {
				setCancel(true);
			}
		}
	}


	/**
	 * 直接传入百分比和消息
	 *
	 * @param percent 百分比
	 * @param message 消息
	 */
	public void fireDirectly(int percent, String message) {
		fireDirectly(this, percent, message);
	}

	/**
	 *
	 * 直接传入百分比和消息
	 * @param source  source
	 * @param percent 百分比
	 * @param message 消息
	 */
	public void fireDirectly(Object source, int percent, String message) {
		fireDirectly(source, percent, message, 0, 0, this.cancel);
	}

	/**
	 *
	 * 直接发送事件，未给出时间时按已用时间估算
	 * @param source     source
	 * @param percent    百分比
	 * @param message    消息
	 * @param remainTime 余下时间
	 * @param totalTime  总时间
	 * @param isCancel   是否已取消
	 */
	public void fireDirectly(Object source, int percent, String message, long remainTime, long totalTime, boolean isCancel) {
		// Time is estimated only when neither time is given and percent lies strictly between 0
		// and 100, which also avoids dividing by zero. For example, 20% after 4000 ms gives a
		// total of 20000 and 16000 remaining.
		if (remainTime == 0 && totalTime == 0 && percent != 100 && percent != 0) {
			long time = System.currentTimeMillis() - startTime;
			totalTime = time * 100 / percent;
			remainTime = totalTime - time;
		} else if (percent == 0) {
			// Only a 0% event following a non-zero one restarts the clock. Repeated 0% events do
			// not.
			if (this.lastPercent != 0) {
				startTime = System.currentTimeMillis();
			}
		}
		this.lastPercent = percent;
		this.fire(new AnnotatedRunningEvent(source, percent, message, remainTime, totalTime, isCancel));
	}

	/**
	 * to percent
	 * 设置百分比
	 * @param total    总和
	 * @param position 位置
	 * @return the int
	 */
	private int toPercent(long total, long position) {
		int percent = 0;

		// A non-positive total, or a position at or past the total, counts as 100. A position of 0
		// or below counts as 0. For example, 250 of 1000 gives 25.
		if (total <= 0 || total <= position) {
			percent = 100;
		} else {
			if (position > 0) {
				percent = (int) (position * 100 / total);
			}
		}
		return percent;
	}

	/**
	 * map to base range
	 * 更改基准范围
	 *
	 * @param percent the percent
	 * @return the int
	 */
	private int mapToBaseRange(int percent) {
		// The full range clamps to 0-100. A narrowed range maps linearly without clamping. With
		// base 20-60, 50 maps to 40*50/100+20 = 40, while 150 maps to 80, past baseEnd.
		if (baseStart == 0 && baseEnd == 100) {
			return Math.max(0, Math.min(100, percent));
		}
		else
		{
			// map start->baseStart, end->baseEnd
			int offset = (baseEnd - baseStart);
			int value = offset * percent / 100 + baseStart;
			return value;
		}
	}
}
