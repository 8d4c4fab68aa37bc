/*
 * Counts one user's login failures in a sliding window and reports when the user should be locked;
 * a successful login calls clear. A static setting, replaceable through setSetting, controls the
 * window, the allowed count, the lock time and whether protection is on. isLockOverTime decides
 * from a stored lock timestamp whether a lock has expired.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.UserPasswordErrorCounterSetting;

import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 用户登录失败计数器
 */
public class UserAuthenticateFailedCounter {

    private static UserPasswordErrorCounterSetting setting = UserPasswordErrorCounterSetting.createDefault();
    //登录失败时间戳集合
    private LinkedList<Long> failedTimestamps;
    /**
     * The window and limit are read once per counter, so a later setSetting does not reach
     * existing counters, while the enable flag is read from the current setting on each call.
     */
    private long periodLength = setting.getPeriodLength();
    private int allowFailCountPerPeriod = setting.getAllowFailCountPerPeriod();

    public UserAuthenticateFailedCounter() {
        this.failedTimestamps = new LinkedList<Long>();
    }

    /**
     * 判断本次登陆失败后是否已经达到超过允许的一段时间内失败次数，
     * 达到或者超过的话需要锁定用户
     *
     * @return boolean true - 要锁定用户，否则 false
     */
    public synchronized boolean shouldLock() {
    	if(!setting.isPasswordErrorProtectEnable()){
    		return false;
    	}
        long nowTime = System.currentTimeMillis();
        failedTimestamps.addLast(nowTime);
        // 判断失败次数是否超过指定值
        if (failedTimestamps.size() > allowFailCountPerPeriod) {
            long firstTime = failedTimestamps.pollFirst();
            return nowTime - firstTime < periodLength;
        } else {
            return false;//失败次数未超过
        }
    }

    /**
     * 清除所有失败时间戳记录，用户成功登陆后执行
     */
    public synchronized void clear() {
        this.failedTimestamps.clear();
    }

    /**
     * time is an epoch-millisecond lock instant as a string. Empty or non-numeric values count as
     * expired, and with protection off any past instant counts as expired.
     */
    public static boolean isLockOverTime(String time) {
        if (StringUtils.isEmpty(time)||!NumberUtils.isNumber(time)) {
            return true;
        }
        if(!setting.isPasswordErrorProtectEnable() && Long.valueOf(time) < System.currentTimeMillis()){
        	return true;
        }
        return (System.currentTimeMillis() - Long.valueOf(time)) > setting.getLockedTime();
    }

	public static UserPasswordErrorCounterSetting getSetting() {
		return setting;
	}

	public static void setSetting(UserPasswordErrorCounterSetting setting) {
		UserAuthenticateFailedCounter.setting = setting;
	}
    
    
}
