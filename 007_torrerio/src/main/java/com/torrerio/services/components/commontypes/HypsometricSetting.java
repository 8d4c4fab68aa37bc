/*
 * Carries the parameters of hypsometric tinting: analysis, filtering and display modes, an
 * elevation-to-color table, the elevation interval, dividing-line color, opacity, visible altitude
 * range, and an optional coverage region and color modulation. The copy constructor deep-copies
 * the table, region, colors and modulation info so a copy can be edited independently, and copy()
 * delegates to it. equals and hashCode cover the same eleven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 分层设色设置类
 */
public class HypsometricSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 分析模式。分为缓冲区区域分析和全屏地图分析两种。
     */
    public String analysisMode;
    /**
     * 分层设色高程值颜色字典。
     */
    public Map<Double, Color> colorDictTable = new HashMap<Double, Color>();
    /**
     * 分析区域。若 {link analysisMode} 等于{@link AnalystAreaMode#BUFFERZONE}。
     */
    public Geometry coverageRegion;
    /**
     * 隐藏高程模式。这些模式影响混合流程，分为完全隐藏和仅图形隐藏。
     */
    public String filteringMode;
    /**
     * 分层设色高程值间隔。
     */
    public double interval;
    /**
     * 分层设色分割线颜色。
     */
    public Color lineColor;
    /**
     * 分层设色显示模式：单渐变，简单彩色，高级彩色
     */
    public String displayMode;
    /**
     * Copied through its own copy constructor when set, and compared and hashed like the other
     * fields; stays null when absent.
     */
    public ColorModulationInfo colorModulationInfo;
    /**
     * 叠加显示等值线图时的透明度
     */
    public double opacity;
    /**
     * 可见高程的最小值。
     */
    public double minVisibleAltitude;
    /**
     * 可见高程的最大值。
     */
    public double maxVisibleAltitude;

    /**
     * 构造函数。
     */
    public HypsometricSetting() {
    }
    
    /**
     * 复制构造函数。
     */
    public HypsometricSetting(HypsometricSetting setting){
        // A null source is rejected before any field is read.
        if(null == setting){
            throw new IllegalArgumentException("constructor.argument.null");
        }
        
        this.analysisMode = setting.analysisMode;
        this.displayMode = setting.displayMode;
        // When the source table is null, this field keeps the empty HashMap from its initializer
        // instead of becoming null.
        if(setting.colorDictTable != null){
            this.colorDictTable = new HashMap<Double, Color>();
            Color color = null;
            for( Map.Entry<Double, Color> entry : setting.colorDictTable.entrySet()){
                // The key is unboxed to double and boxed again on put, so each elevation keeps its
                // value in the new map.
                double key = entry.getKey();
                color = entry.getValue();
                // Entries whose color is null are dropped; for example {100.0: red, 200.0: null}
                // copies to a table holding only 100.0.
                if(color != null){
                    // Each color is duplicated so changing a color in the copy leaves the source's
                    // table untouched.
                    Color tempColor = new Color(color);
                    this.colorDictTable.put(key, tempColor);
                }
            }
        }
      
        // The region is copied only when set; otherwise it stays null as in the source.
        if(setting.coverageRegion != null){
            this.coverageRegion = new Geometry(setting.coverageRegion);
        }
        this.filteringMode = setting.filteringMode;
        this.interval = setting.interval;
        
        // The dividing-line color gets its own object when present, for the same independence as
        // the table colors.
        if(setting.lineColor != null){
            this.lineColor = new Color(setting.lineColor);
        }
        this.opacity = setting.opacity;
        this.minVisibleAltitude = setting.minVisibleAltitude;
        this.maxVisibleAltitude = setting.maxVisibleAltitude;
        if(setting.colorModulationInfo != null){
        	this.colorModulationInfo = new ColorModulationInfo(setting.colorModulationInfo);
        }
    }
    
    /**
     * 复制
     *
     * @return 一个新的设置类
     */
    public HypsometricSetting copy() {
        return new HypsometricSetting(this);
    }

    @Override public int hashCode() {
        // Seeds 1031 and 1033 are odd, as HashCodeBuilder requires; the map is hashed through its
        // own hashCode, which depends on its entries and not on insertion order.
        return new HashCodeBuilder(1031, 1033).
                append(this.analysisMode).
                append(this.colorDictTable).
                append(this.coverageRegion).
                append(this.filteringMode).
                append(this.interval).
                append(this.lineColor).
                append(this.opacity).
                append(this.minVisibleAltitude).
                append(this.maxVisibleAltitude).
                append(this.colorModulationInfo).
                append(this.displayMode).
                toHashCode();
    }

    @Override public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a plain
        // HypsometricSetting, even with the same fields.
        if (obj.getClass() != getClass()) {
            return false;
        }
        HypsometricSetting rhs = (HypsometricSetting) obj;
        // EqualsBuilder compares doubles through their bit patterns, so NaN equals NaN while 0.0
        // and -0.0 differ.
        return new EqualsBuilder().
                append(this.analysisMode, rhs.analysisMode).
                append(this.colorDictTable, rhs.colorDictTable).
                append(this.coverageRegion, rhs.coverageRegion).
                append(this.filteringMode, rhs.filteringMode).
                append(this.interval, rhs.interval).
                append(this.lineColor, rhs.lineColor).
                append(this.opacity, rhs.opacity).
                append(this.minVisibleAltitude, rhs.minVisibleAltitude).
                append(this.maxVisibleAltitude, rhs.maxVisibleAltitude).
                append(this.colorModulationInfo, rhs.colorModulationInfo).
                append(this.displayMode, rhs.displayMode).
                isEquals();
    }
}
