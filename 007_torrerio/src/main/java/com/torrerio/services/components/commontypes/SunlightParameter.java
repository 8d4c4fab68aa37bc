/*
 * Holds the settings for a sunlight analysis: a start and an end moment split into month, day,
 * hour, minute and second fields, a time interval, two thresholds, result ranges with matching
 * colors, the datasets to query, a lon/lat flag and a time zone. All fields are public and callers
 * set them directly. The copy constructor gives a new instance whose three arrays are fresh.
 * equals and hashCode read the same eighteen fields, so equal objects get the same hash.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 日照分析参数。
 */
public class SunlightParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Shared message source, read only to build the text of the exception thrown for a null copy
     * source.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 起始月份。
     */
    public int startMonth;
    /**
     * 起始天，此设置属性是相对 {@link
     * SunlightParameter#startMonth} 而言的，
     * 例如： {@link SunlightParameter#startMonth} 设置为 6， startDay 设置为 21。
     */
    public int startDay;
    /**
     * 起始时。
     */
    public int startHour;
    /**
     * 起始分。
     */
    public int startMinute;
    /**
     * 起始秒。
     */
    public int startSecond;
    /**
     * 结束月份。
     */
    public int endMonth;
    /**
     * 结束天，此设置属性是相对 {@link
     * SunlightParameter#endMonth} 而言的，
     * 例如： {@link SunlightParameter#endMonth} 设置为 3， endDay 设置为 21。
     */
    public int endDay;
    /**
     * 结束时。
     */
    public int endHour;
    /**
     * 结束分。
     */
    public int endMinute;
    /**
     * 结束秒。
     */
    public int endSecond;
    /**
     * 区域最小或单元格值。
     */
    public double segemetThreshold;
    /**
     * 时间间隔。
     */
    public int timeInterval;
    /**
     * 分析结果区间范围。
     */
    public double[] keys;
    /**
     * 分析结果区间颜色。
     */
    public Color[] colors;
    /**
     * 查询数据集。
     */
    public String[] queryDatasets;
    /**
     * 数据集坐标类型是否为经纬度坐标。
     */
    public boolean isLonlat = true;
    /**
     * 时区。
     */
    public int timeZone = 8;

    /**
     * 影响面合并距离
     */
    public double distanceThreshold = 0.1;

    /**
     * 默认构造函数
     */
    public SunlightParameter() {

    }


    /**
     * <p>
     * 根据给定的 SunlightParameter 对象构造新的 SunlightParameter 对象。
     * </p>
     *
     * @param sunlightParameter 要构造日照分析参数的SunLightParameter对象。
     */
    public SunlightParameter(SunlightParameter sunlightParameter) {
        // A null source is rejected before any field is written, so no half-filled copy is ever
        // returned.
        if (sunlightParameter == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    SunlightParameter.class.getName()));
        }
        this.segemetThreshold = sunlightParameter.segemetThreshold;
        this.timeInterval = sunlightParameter.timeInterval;
        this.startMonth = sunlightParameter.startMonth;
        this.startDay = sunlightParameter.startDay;
        this.startHour = sunlightParameter.startHour;
        this.startMinute = sunlightParameter.startMinute;
        this.startSecond = sunlightParameter.startSecond;
        this.endMonth = sunlightParameter.endMonth;
        this.endDay = sunlightParameter.endDay;
        this.endHour = sunlightParameter.endHour;
        this.endMinute = sunlightParameter.endMinute;
        this.endSecond = sunlightParameter.endSecond;
        // clone() gives a new array of the same length, so reassigning a slot in the copy leaves
        // the source untouched. The clone is shallow, so both colors arrays still point at the
        // same Color objects. A null array stays null rather than becoming an empty one.
        this.keys = sunlightParameter.keys == null ? null : sunlightParameter.keys.clone();
        this.colors = sunlightParameter.colors == null ? null : sunlightParameter.colors.clone();
        this.queryDatasets = sunlightParameter.queryDatasets == null ? null : sunlightParameter.queryDatasets.clone();
        // These three fields are copied too, so the copy does not fall back to the field defaults
        // of true, 8 and 0.1.
        this.isLonlat = sunlightParameter.isLonlat;
        this.timeZone = sunlightParameter.timeZone;
        this.distanceThreshold = sunlightParameter.distanceThreshold;
    }

    /**
     * 判断当前对象与给定对象是否相等。
     *
     * @return 如果相等，返回 true；如果不相等，返回 false。
     */
    @Override
    public boolean equals(Object obj) {
        // The identity test returns early; otherwise both helpers must agree.
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    /**
     * The superclass is Object, so the first test is true and super.equals, which would accept
     * only the same instance, is never reached.
     */
    private boolean preEqual(Object obj) {
        return SunlightParameter.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        SunlightParameter equalsObj = null;
        // instanceof is false for null, so equals(null) returns false here; it also lets a
        // subclass instance compare equal to this class.
        if (!(objToEqual instanceof SunlightParameter)) {
            return false;
        } else {
            equalsObj = (SunlightParameter) objToEqual;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // EqualsBuilder compares doubles by their bit patterns, so NaN matches NaN while 0.0 and
        // -0.0 do not match.
        equalsBuilder.append(this.segemetThreshold, equalsObj.segemetThreshold);
        equalsBuilder.append(this.timeInterval, equalsObj.timeInterval);
        equalsBuilder.append(this.startMonth, equalsObj.startMonth);
        equalsBuilder.append(this.startDay, equalsObj.startDay);
        equalsBuilder.append(this.startHour, equalsObj.startHour);
        equalsBuilder.append(this.startMinute, equalsObj.startMinute);
        equalsBuilder.append(this.startSecond, equalsObj.startSecond);
        equalsBuilder.append(this.endMonth, equalsObj.endMonth);
        equalsBuilder.append(this.endDay, equalsObj.endDay);
        equalsBuilder.append(this.endHour, equalsObj.endHour);
        equalsBuilder.append(this.endMinute, equalsObj.endMinute);
        equalsBuilder.append(this.endSecond, equalsObj.endSecond);
        // Arrays are compared element by element, not by reference. Two parameters holding
        // separate keys arrays {0.5, 1.0} and {0.5, 1.0} are therefore equal. Colors are compared
        // with each Color's own equals, and two null arrays match.
        equalsBuilder.append(this.keys, equalsObj.keys);
        equalsBuilder.append(this.colors, equalsObj.colors);
        equalsBuilder.append(this.queryDatasets, equalsObj.queryDatasets);
        equalsBuilder.append(this.isLonlat, equalsObj.isLonlat);
        equalsBuilder.append(this.timeZone, equalsObj.timeZone);
        equalsBuilder.append(this.distanceThreshold, equalsObj.distanceThreshold);
        return equalsBuilder.isEquals();
    }

    /**
     * 获取当前 SunlightParameter 对象的 hash 值。
     *
     * @return 当前 SunlightParameter 对象的 hash 值。
     */
    @Override
    public int hashCode() {
        // Both builder seeds are odd, as HashCodeBuilder requires; an even value makes its
        // constructor throw IllegalArgumentException.
        int prime1 = 1301, prime2 = 1303;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(prime1, prime2);
        hashCodeBuilder.append(this.segemetThreshold);
        hashCodeBuilder.append(this.timeInterval);
        hashCodeBuilder.append(this.startMonth);
        hashCodeBuilder.append(this.startDay);
        hashCodeBuilder.append(this.startHour);
        hashCodeBuilder.append(this.startMinute);
        hashCodeBuilder.append(this.startSecond);
        hashCodeBuilder.append(this.endMonth);
        hashCodeBuilder.append(this.endDay);
        hashCodeBuilder.append(this.endHour);
        hashCodeBuilder.append(this.endMinute);
        hashCodeBuilder.append(this.endSecond);
        // Arrays are hashed by content, matching the element-wise comparison in equalTo, so equal
        // objects holding distinct but identical arrays get the same hash.
        hashCodeBuilder.append(this.keys);
        hashCodeBuilder.append(this.colors);
        hashCodeBuilder.append(this.queryDatasets);
        hashCodeBuilder.append(this.isLonlat);
        hashCodeBuilder.append(this.timeZone);
        hashCodeBuilder.append(this.distanceThreshold);
        return hashCodeBuilder.toHashCode();
    }
}
