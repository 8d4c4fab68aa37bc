/*
 * Describes one span of a day with two time strings, startTime and endTime, plus a copy
 * constructor and value-based equals and hashCode over those two strings. The strings are stored
 * as given; nothing here parses them or checks their format or order.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 日照率分析时间段，可指定一天中的任意时段作为分析日照率的有效时段。
 */
public class SunlightRatioPeriod implements Serializable {
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 序列化版本号。
     */
    private static final long serialVersionUID = 1L;
    /**
     * 起始时间。时间格式为"hh:mm:ss"格式，24小时制。
     */
    public String startTime;
    /**
     * 结束时间，时间格式为"hh:mm:ss"格式，24小时制。
     */
    public String endTime;

    /**
     * 构造一个新的 SunlightRatioPeriod 对象，不对参数进行初始化。
     */
    public SunlightRatioPeriod() {

    }

    /**
     * <p>
     * 复制构造函数。
     * </p>
     *
     * @param sunlightRatioPeriod SunlightRatioPeriod 对象，其属性值被复制给目标 SunlightRatioPeriod 对象。
     */
    public SunlightRatioPeriod(SunlightRatioPeriod sunlightRatioPeriod) {
        // A null source throws IllegalArgumentException whose message is looked up through the
        // shared resource manager.
        if (sunlightRatioPeriod == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    SunlightRatioPeriod.class.getName()));
        }
        // Strings are immutable, so sharing the references gives an independent copy.
        this.startTime = sunlightRatioPeriod.startTime;
        this.endTime = sunlightRatioPeriod.endTime;
    }

    /**
     * 判断当前对象与给定对象是否相等。
     *
     * @return 如果相等，返回 true；如果不相等，返回 false。
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    /**
     * With Object as the superclass this is always true, so for distinct instances only equalTo
     * decides.
     */
    private boolean preEqual(Object obj) {
        return SunlightRatioPeriod.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        SunlightRatioPeriod equalsObj = null;
        if (!(objToEqual instanceof SunlightRatioPeriod)) {
            return false;
        } else {
            equalsObj = (SunlightRatioPeriod) objToEqual;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Times are compared as text, so "08:00:00" and "8:00:00" differ even though they name the
        // same moment; two null values match each other.
        equalsBuilder.append(this.startTime, equalsObj.startTime);
        equalsBuilder.append(this.endTime, equalsObj.endTime);
        return equalsBuilder.isEquals();
    }

    /**
     * 获取当前 SunlightRatioPeriod 对象的 hash 值。
     *
     * @return 当前 SunlightRatioPeriod 对象的 hash 值。
     */
    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires; hashing the same two fields as equalTo
        // keeps equal periods on the same hash.
        int prime1 = 1301, prime2 = 1303;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(prime1, prime2);
        hashCodeBuilder.append(this.startTime);
        hashCodeBuilder.append(this.endTime);
        return hashCodeBuilder.toHashCode();
    }
}
