/*
 * Configures lockout after repeated wrong passwords: whether protection is on, how many failures
 * are allowed per period, the period length, and how long a lock lasts. Instances start from the
 * DEFAULT_ constants and can change through public fields or setters. useDefaultWhenNull repairs
 * non-positive numbers afterwards. copy goes through the four-argument constructor, and equals and
 * hashCode use the same four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserPasswordErrorCounterSetting {
    /**
     * Defaults for the three numeric settings. They are int constants, widened to long where the
     * fields are long.
     */
    protected static final int DEFAULT_PERIOD_LENGTH = 600000;
    protected static final int DEFAULT_LOCK_TIME = 1200000;
    protected static final int DEFAULT_ALLOW_FAILCOUNT_PER_PERIOD = 5;
    public boolean passwordErrorProtectEnable;
    public long lockedTime;
    public long periodLength;
    public int allowFailCountPerPeriod;
    /**
     * Defaults are assigned first and then overwritten by the arguments, so the result holds
     * exactly the given values. Zero or negative numbers are kept until useDefaultWhenNull runs.
     */
    public UserPasswordErrorCounterSetting(boolean passwordErrorProtectEnable, long lockedTime, long periodLength, int allowFailCountPerPeriod) {
        this.passwordErrorProtectEnable = false;
        this.lockedTime = DEFAULT_LOCK_TIME;
        this.periodLength = DEFAULT_PERIOD_LENGTH;
        this.allowFailCountPerPeriod = DEFAULT_ALLOW_FAILCOUNT_PER_PERIOD;
        this.passwordErrorProtectEnable = passwordErrorProtectEnable;
        this.lockedTime = lockedTime;
        this.periodLength = periodLength;
        this.allowFailCountPerPeriod = allowFailCountPerPeriod;
    }

    public UserPasswordErrorCounterSetting() {
        this.passwordErrorProtectEnable = false;
        this.lockedTime = DEFAULT_LOCK_TIME;
        this.periodLength = DEFAULT_PERIOD_LENGTH;
        this.allowFailCountPerPeriod = DEFAULT_ALLOW_FAILCOUNT_PER_PERIOD;
    }

    public boolean isPasswordErrorProtectEnable() {
        return this.passwordErrorProtectEnable;
    }

    public void setPasswordErrorProtectEnable(boolean passwordErrorProtectEnable) {
        this.passwordErrorProtectEnable = passwordErrorProtectEnable;
    }

    public long getLockedTime() {
        return this.lockedTime;
    }

    public void setLockedTime(long lockedTime) {
        this.lockedTime = lockedTime;
    }

    public long getPeriodLength() {
        return this.periodLength;
    }

    public void setPeriodLength(long periodLength) {
        this.periodLength = periodLength;
    }

    public int getAllowFailCountPerPeriod() {
        return this.allowFailCountPerPeriod;
    }

    public void setAllowFailCountPerPeriod(int allowFailCountPerPeriod) {
        this.allowFailCountPerPeriod = allowFailCountPerPeriod;
    }

    /**
     * Passes all four current values to the constructor. The copy equals this instance, and later
     * field changes on either do not affect the other.
     */
    public UserPasswordErrorCounterSetting copy() {
        return new UserPasswordErrorCounterSetting(this.passwordErrorProtectEnable, this.lockedTime, this.periodLength, this.allowFailCountPerPeriod);
    }

    /**
     * Uses instanceof instead of an exact class check, so a subclass instance can equal a base
     * instance with the same four values. A null argument fails instanceof and returns false.
     */
    public boolean equals(Object objToEqual) {
        if (this == objToEqual) {
            return true;
        } else {
            Object other = null;
            if (!(objToEqual instanceof UserPasswordErrorCounterSetting)) {
                return false;
            } else {
                other = (UserPasswordErrorCounterSetting) objToEqual;
                EqualsBuilder builder = new EqualsBuilder();
                builder.append(this.passwordErrorProtectEnable, ((UserPasswordErrorCounterSetting) other).passwordErrorProtectEnable);
                builder.append(this.lockedTime, ((UserPasswordErrorCounterSetting) other).lockedTime);
                builder.append(this.periodLength, ((UserPasswordErrorCounterSetting) other).periodLength);
                builder.append(this.allowFailCountPerPeriod, ((UserPasswordErrorCounterSetting) other).allowFailCountPerPeriod);
                return builder.isEquals();
            }
        }
    }

    public int hashCode() {
        // Uses the default HashCodeBuilder seeds. The fields match those in equals, so equal
        // instances hash alike.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.passwordErrorProtectEnable);
        builder.append(this.lockedTime);
        builder.append(this.periodLength);
        builder.append(this.allowFailCountPerPeriod);
        return builder.toHashCode();
    }

    /**
     * Primitives cannot be null, so this treats any value of zero or below as unset. Example:
     * periodLength 0, allowFailCountPerPeriod -1 and lockedTime 300 become 600000, 5 and 300.
     * passwordErrorProtectEnable is left as it is.
     */
    public void useDefaultWhenNull() {
        if (this.periodLength <= 0L) {
            this.periodLength = DEFAULT_PERIOD_LENGTH;
        }

        if (this.allowFailCountPerPeriod <= 0) {
            this.allowFailCountPerPeriod = DEFAULT_ALLOW_FAILCOUNT_PER_PERIOD;
        }

        if (this.lockedTime <= 0L) {
            this.lockedTime = DEFAULT_LOCK_TIME;
        }

    }

    /**
     * The no-argument constructor already sets these same values, so the result is a disabled
     * setting with all three default numbers.
     */
    public static UserPasswordErrorCounterSetting createDefault() {
        UserPasswordErrorCounterSetting defaultSetting = new UserPasswordErrorCounterSetting();
        defaultSetting.periodLength = DEFAULT_PERIOD_LENGTH;
        defaultSetting.allowFailCountPerPeriod = DEFAULT_ALLOW_FAILCOUNT_PER_PERIOD;
        defaultSetting.lockedTime = DEFAULT_LOCK_TIME;
        defaultSetting.passwordErrorProtectEnable = false;
        return defaultSetting;
    }
}
