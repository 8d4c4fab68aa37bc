/*
 * ScheduleTime subtype for restart times. Its copy returns a new RestartTime with the same hour
 * and minute.
 */
package com.torrerio.server.config;

/**
 * 重启的具体时间。
 */
public class RestartTime extends ScheduleTime {

	public RestartTime() {
		super();
	}
	
	public RestartTime(int hour, int minute){
		super(hour, minute);
	}

	@Override
	public RestartTime copy() {
		RestartTime newRestartTime = new RestartTime();
		newRestartTime.hour = this.hour;
		newRestartTime.minute = this.minute;
		return newRestartTime;
	}
}
