/*
 * Holds the settings used to render raster imagery: the bands to show, composite or single-band
 * stretched display, stretch, interpolation, colors, brightness, contrast, gamma, and whether
 * no-data and background values are replaced or made transparent. valueOf builds an instance from
 * a JSON string by mapping its keys onto the public fields by name. Fields absent from the JSON
 * keep the initial values declared here, such as nearest-neighbour interpolation, a gamma of 1 and
 * a no-data value of "0.0".
 */
package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.ImageException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class RenderingRule implements Serializable {

    private static final long serialVersionUID = -1907844359031606660L;

    /**
     * Blank or null text returns null rather than a default rule; any parse failure is rethrown as
     * ImageException with the original exception as its cause.
     */
    public static RenderingRule valueOf(String renderingRule) throws ImageException {

        RenderingRule renderingRule1;

        try {
            renderingRule1 = null;

            if (StringUtils.isNotBlank(renderingRule)) {
                renderingRule1 = JSON.parseObject(renderingRule, RenderingRule.class);
            }
        } catch (Exception e) {
            throw new ImageException(e.getMessage(), e);
        }

        return renderingRule1;

    }

    /**
     * 显示的波段
     */
    public String displayBands;

    public DisplayMode displayMode;

    /**
     * 拉伸选项
     */
    public StretchOption stretchOption = new StretchOption();

    public ImageInterpolationMode interpolationMode = ImageInterpolationMode.NEARESTNEIGHBOR;

    public List<String> colorScheme;

    public List<String> colorTable;

    /**
     * 灰度图算法亮度值。
     */
    public int brightness;

    /**
     * 灰度图算法对比度值。
     */
    public int contrast;

    /**
     * 灰度拉伸时的Gamma校正值
     */
    public double gamma = 1;

    /**
     * 无值数。
     */
    public String noData = "0.0";

    /**
     * 无值数是否透明
     */
    public boolean noDataTransparent = true;

    public String noDataColor;

    /**
     * 配置是否替换无值色
     */
    public boolean noDataReplace = false;

    /**
     * 透明值/背景色的参数值。
     */
    public String backgroundValue;

    public boolean backgroundReplace = false;

    /**
     * 背景值是否透明
     */
    public boolean backgroundTransparent = false;

    public String backgroundColor;

    /**
     * 分块色彩渲染的相关设置。
     */
    public GridFuncOption[] gridFuncOptions;


    public ElevationDataOption elevationDataOption;

    public enum DisplayMode {
        /**
         * Composite model (i.e. RGB)
         */
        COMPOSITE,
        /**
         * Single band stretched
         */
        STRETCHED
    }

    /**
     * Builds 65 gray entries: white, then 63 steps falling by 4 from 251 down to 3, then black;
     * each call returns a new list.
     */
    public static List<String> initColorScheme() {
        List<String> colorSchemeList = new LinkedList<String>();
        colorSchemeList.add("255,255,255");
        int nValue = 255;
        for (int i = 0; i < 63; i++) {
            nValue -= 4;
            colorSchemeList.add(nValue + "," + nValue + "," + nValue);
        }
        colorSchemeList.add("0,0,0");
        return colorSchemeList;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // The getClass check means a subclass instance never equals a RenderingRule.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RenderingRule that = (RenderingRule) o;

        // gamma goes through Objects.equals on boxed Doubles, so NaN equals NaN while 0.0 and -0.0
        // differ; the grid options are compared element by element.
        return brightness == that.brightness && contrast == that.contrast &&
                noDataTransparent == that.noDataTransparent &&
                backgroundTransparent == that.backgroundTransparent &&
                displayMode == that.displayMode &&
                Objects.equals(displayBands, that.displayBands) &&
                Objects.equals(stretchOption, that.stretchOption) &&
                interpolationMode == that.interpolationMode &&
                Objects.equals(colorScheme, that.colorScheme) &&
                Objects.equals(colorTable, that.colorTable) &&
                Objects.equals(noData, that.noData) &&
                Objects.equals(gamma, that.gamma) &&
                Objects.equals(noDataColor, that.noDataColor) &&
                Objects.equals(backgroundValue, that.backgroundValue) &&
                Objects.equals(backgroundColor, that.backgroundColor) &&
                Objects.equals(noDataReplace, that.noDataReplace) &&
                Objects.equals(backgroundReplace, that.backgroundReplace) &&
                Objects.equals(elevationDataOption, that.elevationDataOption) &&
                Arrays.equals(gridFuncOptions, that.gridFuncOptions);
    }

    @Override
    public int hashCode() {

        // Covers the same fields as equals, so a new field must be added to both for equal rules
        // to keep hashing alike.
        int result = Objects.hash(displayMode, stretchOption, interpolationMode, colorScheme,
                colorTable, brightness, contrast, gamma, noData, noDataTransparent, noDataColor,
                backgroundValue, backgroundTransparent, backgroundColor, displayBands, noDataReplace, backgroundReplace, elevationDataOption);

        // Arrays.hashCode hashes the array by content, to match the Arrays.equals used in equals.
        result = 31 * result + Arrays.hashCode(gridFuncOptions);

        return result;
    }
}
