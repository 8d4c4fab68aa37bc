/*
 * State shared by every visitor of one FilterParser run: the feature type's properties, keyed for
 * case-insensitive lookup, and a numbered set of spatial conditions. add stores each mode and
 * geometry pair under the next integer and returns that integer as text, so the first pair is
 * keyed "0".
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * 被filter解析后生成的参数。
 * </p>
 */
public class Parameters implements Serializable {
    private static final long serialVersionUID = 8602003352910629817L;
    /**
     * Counter for each instance; it increases with every add and is never reset.
     */
    private int currentId = 0;
    private Map<Integer, Object[]> parameters = new HashMap<Integer, Object[]>();
    public Map<String, Property> propertiesMap = new HashMap<String,Property>();

    public Parameters(FeatureType featureType) {
        // A null feature type or property list leaves the map empty, which turns off the name
        // check in FilterParser.visitPropertyName.
        if(featureType != null && featureType.propertyList != null) {
            for(Property prop : featureType.propertyList) {
                // Keys are upper-cased with the English locale, so they match FilterParser's
                // lookups. A later property with the same local name replaces an earlier one.
                propertiesMap.put(prop.name.getLocalPart().toUpperCase(Locale.ENGLISH), prop);
            }
        }
    }

    /**
     * <p>
     * 把一个参数放入到空间查询参数中。这里会根据传入参数的模式和几何图形记录模式，数据集空间查询模式。
     * </p>
     *
     * @param spatialQueryMode 空间查询模式。
     * @param geometry 几何图形。
     */
    public String add(SpatialQueryMode spatialQueryMode, Object geometry) {
        String key = Integer.toString(currentId);
        parameters.put(currentId, new Object[] {spatialQueryMode, geometry});
        currentId++;
        return key;
    }

    /**
     * @return 获取参数。
     */
    public Map<Integer, Object[]> getParameters() {
        // Returns the live map, not a copy, keyed by the integers that add returned as text.
        return parameters;
    }
}
