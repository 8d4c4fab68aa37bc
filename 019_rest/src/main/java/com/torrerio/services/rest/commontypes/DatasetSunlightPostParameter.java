/*
 * Serializable sunlight settings: start and end moments split into month-to-second ints, a time
 * interval, a segment threshold, and the keys and colors arrays. The colors array is meant to
 * match the keys array in length, but nothing here checks it. Only isLonlat (true), timeZone (8)
 * and distanceThreshold (0.1) start at values other than zero or false.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Color;

import java.io.Serializable;

public class DatasetSunlightPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 开始时刻的月、日、时、分、秒
     */
    public int startMonth;
    public int startDay;
    public int startHour;
    public int startMinute;
    public int startSecond;
    /**
     * 结束时刻的月、日、时、分、秒
     */
    public int endMonth;
    public int endDay;
    public int endHour;
    public int endMinute;
    public int endSecond;
    /**
     * 分段阈值
     */
    public double segemetThreshold;
    /**
     * 在开始和结束时间段内的时间间隔
     */
    public int timeInterval;
    /**
     * 每个颜色图层代表的阳光时间（小时）
     */
    public double[] keys;
    /**
     * 累计值对应的颜色值，颜色数组的长度和累计值数组的长度应该相同
     */
    public Color[] colors;
    /**
     * 需要进行三维分析的数据集数组
     */
    public String[] queryDatasets;
    /**
     * 是否为经纬度坐标
     * default:true
     */
    public boolean isLonlat = true;
    /**
     * 时区数
     * default:8
     */
    public int timeZone = 8;
    /**
     * 阳光分析中精度的控制。
     * default:0.1
     */
    public double distanceThreshold = 0.1;

}
