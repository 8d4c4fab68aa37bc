/*
 * Holds chart display options (colour scheme, depth contours and units, font, label and marker
 * switches, and three per-feature maps) as public nullable fields. Callers reach these fields
 * directly or through the paired getters and setters. Every field starts null, so an option that
 * was never set can be told apart from an explicit false or zero. The copy constructor gives each
 * map its own HashMap but shares the immutable String, Double and Boolean values. hashCode folds
 * everything into one int and hashes the acronym-classify map in sorted key order.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ChartSetting implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes instances written earlier
     * fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 6696582381582745130L;

    /**
     * @brief 海图要素的显示风格（配色）。
     *
     * 支持DAY,DUSK和NIGHT三种颜色风格。
     */
    public String colourModeChart = null;

    /**
     * @brief 设置海图深度区域边界。
     *
     * 深水区和浅水区的分界线，以该深度值作为界限区分深水区和浅水区。
     */
    public Double deepContour = null;

    /**
     * @brief 设置海图的深度单位。
     *
     * 可选的值包括：米（M）、英寻（F）、英尺（FT）。
     */
    public String depthUnit = null;

    /**
     * @brief 指定是否显示图幅名称。
     */
    public Boolean displayCellName = null;

    /**
     * @brief 指定是否显示源信息不够精确的海图要素。
     */
    public Boolean displayLowAccurateMarker = null;

    /**
     * @brief 指定是否显示元对象。
     */
    public Boolean displayMetaObject = null;

    /**
     * @brief 海图要素的显示简繁模式。
     *
     * 支持BASE和STANDARD两种模式。
     */
    public String displayModeChart = null;

    /**
     * @brief 指定是否显示其他等深线的数值。
     */
    public Boolean displayOtherContourLabel = null;

    /**
     * @brief 指定是否显示安全深度等深线的数值。
     */
    public Boolean displaySafetyContourLabel = null;

    /**
     * @brief 指定是否显示水深要素。
     */
    public Boolean displaySounding = null;

    /**
     * @brief 指定是否显示文本要素。
     */
    public Boolean displayTextMessage = null;

    /**
     * @brief 指定是否只使用两种颜色渲染深度区域。
     */
    public Boolean displayTwoShades = null;

    /**
     * @brief 设置海图要素的显示风格。
     *
     * 包括SYMBOLS_AND_TEXTS（点线面要素与文字）和SYMBOLS_ONLY（仅点线面要素，不包括文字）两种风格。
     */
    public String displayTypeName = null;

    /**
     * @brief 设置海图要素的显示字体。
     *
     * 需要本地存在该字体。
     */
    public String fontName = null;

    /**
     * @brief 设置海图要素的显示字体大小。
     */
    public Double fontSize = null;

    /**
     * @brief 指定是否本地化显示文本。
     */
    public Boolean localizationDisplayText = null;

    /**
     * @brief 指定是否设置最小可见比例尺。
     */
    public Boolean minVisibleScaleEnabled = null;

    /**
     * @brief  设置安全深度等深线。
     *
     * 用于确定哪些水域可以安全通行的等深线。
     */
    public Double safetyContour = null;

    /**
     * @brief 设置安全水深值。
     */
    public Double safetyDepth = null;

    /**
     * @brief 设置浅水等深线。
     */
    public Double shallowContour = null;

    /**
     * @brief 控制符号点是否使用简化的点样式风格（即纯色圆点）来显示。
     */
    public Boolean simplifiedMarker = null;

    /**
     * @brief 指定是否样式化区域边界线。
     */
    public Boolean symbolizedAreaBoundary = null;

    /**
     * @brief 指定是否设置文字标注裁剪区域。
     */
    public Boolean textClipRegionEnabled = null;

    /**
     * @brief 不可显示的物标集合，key为物标的英文缩写或编码，value为false代表不可显示。
     */
    public Map<String, Boolean> displayableFeature = null;

    /**
     * @brief 不可查询的物标集合，key为物标的英文缩写或编码，value为false代表不可查询。
     */
    public Map<String, Boolean> selectableFeature = null;

    /**
     * @brief 是否显示海图边界。
     */
    public Boolean displayBorder = null;

    /**
     * @brief 不可显示的物标英文缩写或编码分类集合，key为物标的英文缩写或编码分类码，value为false代表不可显示。
     */
    public Map<String, Boolean> displayableAcronymClassify = null;

    /**
     * Leaves every option at its null default, so callers set only the options they need.
     */
    public ChartSetting() {
    }

    /**
     * Builds an independent copy. The String, Double and Boolean values are immutable, so sharing
     * them is enough. Each map gets its own HashMap, so a later put or remove on one instance does
     * not reach the other. A null argument throws NullPointerException at the first field read.
     */
    public ChartSetting(ChartSetting chartSetting) {
        this.colourModeChart = chartSetting.colourModeChart;
        this.deepContour = chartSetting.deepContour;
        this.depthUnit = chartSetting.depthUnit;
        this.displayCellName = chartSetting.displayCellName;
        this.displayLowAccurateMarker = chartSetting.displayLowAccurateMarker;
        this.displayMetaObject = chartSetting.displayMetaObject;
        this.displayModeChart = chartSetting.displayModeChart;
        this.displayOtherContourLabel = chartSetting.displayOtherContourLabel;
        this.displaySafetyContourLabel = chartSetting.displaySafetyContourLabel;
        this.displaySounding = chartSetting.displaySounding;
        this.displayTextMessage = chartSetting.displayTextMessage;
        this.displayTwoShades = chartSetting.displayTwoShades;
        this.displayTypeName = chartSetting.displayTypeName;
        this.fontName = chartSetting.fontName;
        this.fontSize = chartSetting.fontSize;
        this.localizationDisplayText = chartSetting.localizationDisplayText;
        this.minVisibleScaleEnabled = chartSetting.minVisibleScaleEnabled;
        this.safetyContour = chartSetting.safetyContour;
        this.safetyDepth = chartSetting.safetyDepth;
        this.shallowContour = chartSetting.shallowContour;
        this.simplifiedMarker = chartSetting.simplifiedMarker;
        this.symbolizedAreaBoundary = chartSetting.symbolizedAreaBoundary;
        this.textClipRegionEnabled = chartSetting.textClipRegionEnabled;
        // A null source map stays null instead of becoming empty. This keeps the copy's hashCode
        // equal to the source's, because hashCode skips a null map but still mixes in the 0 hash
        // of an empty one.
        if (chartSetting.selectableFeature != null) {
            this.selectableFeature = new HashMap<String, Boolean>();
            this.selectableFeature.putAll(chartSetting.selectableFeature);
        }
        if (chartSetting.displayableFeature != null) {
            this.displayableFeature = new HashMap<String, Boolean>();
            this.displayableFeature.putAll(chartSetting.displayableFeature);
        }
        // Same null-preserving copy for the third map; hashCode sorts its entries by key, so the
        // iteration order of the new HashMap does not affect the result.
        if(chartSetting.displayableAcronymClassify != null){
            this.displayableAcronymClassify = new HashMap<>();
            this.displayableAcronymClassify.putAll(chartSetting.displayableAcronymClassify);
        }
        this.displayBorder = chartSetting.displayBorder;
    }


    public String getColourModeChart() {
        return colourModeChart;
    }


    /**
     * No check restricts the value to the DAY, DUSK and NIGHT styles named on the field, so any
     * string, or null, is kept.
     */
    public void setColourModeChart(String colourModeChart) {
        this.colourModeChart = colourModeChart;
    }


    public Double getDeepContour() {
        return deepContour;
    }


    /**
     * Stored as given: nothing here orders it against shallowContour or safetyContour, and null is
     * accepted.
     */
    public void setDeepContour(Double deepContour) {
        this.deepContour = deepContour;
    }


    public String getDepthUnit() {
        return depthUnit;
    }


    /**
     * Any string is kept; the M, F and FT units listed on the field are not enforced here.
     */
    public void setDepthUnit(String depthUnit) {
        this.depthUnit = depthUnit;
    }


    public Boolean getDisplayCellName() {
        return displayCellName;
    }


    public void setDisplayCellName(Boolean displayCellName) {
        this.displayCellName = displayCellName;
    }


    public Boolean getDisplayLowAccurateMarker() {
        return displayLowAccurateMarker;
    }


    public void setDisplayLowAccurateMarker(Boolean displayLowAccurateMarker) {
        this.displayLowAccurateMarker = displayLowAccurateMarker;
    }


    public Boolean getDisplayMetaObject() {
        return displayMetaObject;
    }


    public void setDisplayMetaObject(Boolean displayMetaObject) {
        this.displayMetaObject = displayMetaObject;
    }


    public String getDisplayModeChart() {
        return displayModeChart;
    }


    public void setDisplayModeChart(String displayModeChart) {
        this.displayModeChart = displayModeChart;
    }


    public Boolean getDisplayOtherContourLabel() {
        return displayOtherContourLabel;
    }


    public void setDisplayOtherContourLabel(Boolean displayOtherContourLabel) {
        this.displayOtherContourLabel = displayOtherContourLabel;
    }


    public Boolean getDisplaySafetyContourLabel() {
        return displaySafetyContourLabel;
    }


    public void setDisplaySafetyContourLabel(Boolean displaySafetyContourLabel) {
        this.displaySafetyContourLabel = displaySafetyContourLabel;
    }


    public Boolean getDisplaySounding() {
        return displaySounding;
    }


    public void setDisplaySounding(Boolean displaySounding) {
        this.displaySounding = displaySounding;
    }


    public Boolean getDisplayTextMessage() {
        return displayTextMessage;
    }


    public void setDisplayTextMessage(Boolean displayTextMessage) {
        this.displayTextMessage = displayTextMessage;
    }


    public Boolean getDisplayTwoShades() {
        return displayTwoShades;
    }


    public void setDisplayTwoShades(Boolean displayTwoShades) {
        this.displayTwoShades = displayTwoShades;
    }


    public String getDisplayTypeName() {
        return displayTypeName;
    }


    public void setDisplayTypeName(String displayTypeName) {
        this.displayTypeName = displayTypeName;
    }


    public String getFontName() {
        return fontName;
    }


    public void setFontName(String fontName) {
        this.fontName = fontName;
    }


    public Double getFontSize() {
        return fontSize;
    }


    /**
     * Null, zero and negative sizes are all stored unchanged.
     */
    public void setFontSize(Double fontSize) {
        this.fontSize = fontSize;
    }


    public Boolean getLocalizationDisplayText() {
        return localizationDisplayText;
    }


    public void setLocalizationDisplayText(Boolean localizationDisplayText) {
        this.localizationDisplayText = localizationDisplayText;
    }


    public Boolean getMinVisibleScaleEnabled() {
        return minVisibleScaleEnabled;
    }


    public void setMinVisibleScaleEnabled(Boolean minVisibleScaleEnabled) {
        this.minVisibleScaleEnabled = minVisibleScaleEnabled;
    }


    public Double getSafetyContour() {
        return safetyContour;
    }


    public void setSafetyContour(Double safetyContour) {
        this.safetyContour = safetyContour;
    }


    public Double getSafetyDepth() {
        return safetyDepth;
    }


    public void setSafetyDepth(Double safetyDepth) {
        this.safetyDepth = safetyDepth;
    }


    public Double getShallowContour() {
        return shallowContour;
    }


    public void setShallowContour(Double shallowContour) {
        this.shallowContour = shallowContour;
    }


    public Boolean getSimplifiedMarker() {
        return simplifiedMarker;
    }


    public void setSimplifiedMarker(Boolean simplifiedMarker) {
        this.simplifiedMarker = simplifiedMarker;
    }


    public Boolean getSymbolizedAreaBoundary() {
        return symbolizedAreaBoundary;
    }


    public void setSymbolizedAreaBoundary(Boolean symbolizedAreaBoundary) {
        this.symbolizedAreaBoundary = symbolizedAreaBoundary;
    }


    public Boolean getTextClipRegionEnabled() {
        return textClipRegionEnabled;
    }


    public void setTextClipRegionEnabled(Boolean textClipRegionEnabled) {
        this.textClipRegionEnabled = textClipRegionEnabled;
    }

    /**
     * Returns the stored map itself, not a copy, so a put through the result changes this setting
     * and its hashCode at once.
     */
    public Map<String, Boolean> getDisplayableFeature() {
        return displayableFeature;
    }

    /**
     * Keeps the caller's map by reference, unlike the copy constructor, so the caller's later
     * edits show up here; setSelectableFeature and setDisplayableAcronymClassify behave the same
     * way.
     */
    public void setDisplayableFeature(Map<String, Boolean> displayableFeature) {
        this.displayableFeature = displayableFeature;
    }

    public Map<String, Boolean> getSelectableFeature() {
        return selectableFeature;
    }

    public void setSelectableFeature(Map<String, Boolean> selectableFeature) {
        this.selectableFeature = selectableFeature;
    }

    public Boolean getDisplayBorder() {
        return displayBorder;
    }

    public void setDisplayBorder(Boolean displayBorder) {
        this.displayBorder = displayBorder;
    }

    /**
     * Same live-map return as getDisplayableFeature; a false value hides the code, and in hashCode
     * a null value is treated like true.
     */
    public Map<String, Boolean> getDisplayableAcronymClassify() {
        return displayableAcronymClassify;
    }

    public void setDisplayableAcronymClassify(Map<String, Boolean> displayableAcronymClassify) {
        this.displayableAcronymClassify = displayableAcronymClassify;
    }

    /**
     * Every field is public and mutable, so a setting stored as a HashMap key or HashSet element
     * must not be changed while stored, or later lookups will use a different hash.
     */
    @Override
    public int hashCode() {
        // The seeds 333 and 335 are both odd, as HashCodeBuilder requires. Each append computes
        // total = total * 335 + valueHash, so reordering the chain changes the result, and a null
        // field contributes 0.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(333, 335).append(this.colourModeChart)
                .append(this.deepContour).append(this.depthUnit).append(this.displayLowAccurateMarker)
                .append(this.displayMetaObject).append(this.displayModeChart).append(this.displayOtherContourLabel)
                .append(this.displaySafetyContourLabel).append(this.displaySounding).append(this.displayTextMessage)
                .append(this.displayTwoShades).append(this.displayTypeName).append(this.fontName).append(this.fontSize)
                .append(this.localizationDisplayText).append(this.minVisibleScaleEnabled).append(this.safetyContour)
                .append(this.safetyDepth).append(this.shallowContour).append(this.simplifiedMarker)
                .append(this.symbolizedAreaBoundary).append(this.textClipRegionEnabled).append(this.displayBorder);
        // A null map is skipped entirely, while an empty map appends its hash of 0. With a running
        // total t, a null map leaves t unchanged but an empty one gives t * 335.
        if (this.selectableFeature != null) {
            hashCodeBuilder.append(this.selectableFeature.hashCode());
        }

        if (this.displayableFeature != null) {
            hashCodeBuilder.append(this.displayableFeature.hashCode());
        }

        if (this.displayableAcronymClassify != null){
            // 按 key 排序后计算，使结果与 Map 的遍历顺序无关
            int hashValue = 17;
            // The map itself stays unsorted because only this copied list is reordered.
            // comparingByKey and getKey().hashCode() both throw NullPointerException on a null
            // key, so this map must not hold one.
            ArrayList<Map.Entry<String,Boolean>> sortMap = new ArrayList<>(this.displayableAcronymClassify.entrySet());
            sortMap.sort(Map.Entry.comparingByKey());

            for(final Map.Entry<String,Boolean> entry : sortMap){
                // Each step is 31 * previous + (keyHash XOR flag), where the flag is 1231 for a
                // true or null value and 1377 for false. For one entry "A" -> true, 65 ^ 1231 =
                // 1166 and the result is 31 * 17 + 1166 = 1693.
                hashValue = 31 * hashValue + (entry.getKey().hashCode() ^ ((entry.getValue()==null||entry.getValue())?1231:1377));
            }
            // The folded value enters the builder as a single int, so this map moves the final
            // hash the way one extra field would.
            hashCodeBuilder.append(hashValue);
        }
        return hashCodeBuilder.toHashCode();
    }
}
