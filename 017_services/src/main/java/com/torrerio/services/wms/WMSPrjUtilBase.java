/*
 * Base for projection helpers that keeps the request's WMSParameter given at construction and
 * offers subclasses shared helpers. They pick out the capability layers the request names, merge
 * two string arrays without adding repeats, and return the stored parameter.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.WMSLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class WMSPrjUtilBase  implements WMSPrjUtil {
    private WMSParameter parameter;

    public WMSPrjUtilBase(WMSParameter parameter) {
        this.parameter = parameter;
    }
    /**
     * 筛选出请求参数中包含的图层
     *
     * @param rawLayers capabilities中的图层
     * @return 筛选过后的图层
     */
    protected List<Layer> filterLayers(List<WMSLayer> rawLayers) {
        List<Layer> layers = new ArrayList<Layer>();
        List<Layer> reqLayers = parameter.layers;

        // The result follows the order of rawLayers, not of the request, and each capability layer
        // is added at most once even when it is requested twice; names are compared null-safely.
        for (Layer capLayer : rawLayers) {
            for (Layer reqlayer : reqLayers) {
                if (StringUtils.equals(capLayer.name, reqlayer.name)) {
                    layers.add(capLayer);
                    break;
                }
            }
        }
        return layers;
    }

    /**
     * @param sourceStrs 需要更新的源
     * @param targetStrs 不能直接覆盖的目的值
     * @return 返回两个数组的合集
     */
    protected String[] mergerArray(String[] sourceStrs, String[] targetStrs) {
        // A null or empty source returns targetStrs itself. Otherwise source entries keep their
        // order, repeats included, and only target entries not already present are appended; for
        // example, {A,B} and {B,C} give {A,B,C}.
        if (ArrayUtils.isEmpty(sourceStrs)) {
            return targetStrs;
        }
        List<String> styles = new ArrayList<String>();
        styles.addAll(Arrays.asList(sourceStrs));
        for (String srs : targetStrs) {
            if (!styles.contains(srs)) {
                styles.add(srs);
            }
        }
        return styles.toArray(new String[styles.size()]);
    }
    /*
     * get默认的WMSParameter
     */
    protected WMSParameter getDefaultMapParameter() {
        // Returns the same object passed to the constructor, so changes made through it affect
        // filterLayers.
        return this.parameter;
    }
}
