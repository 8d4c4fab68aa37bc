/*
 * Flattens the UGC layers under the default map parameter's layer tree into one list at
 * construction, then answers layer-name lookups against that list for a single tile scale.
 * Name-based queries go through findLayerByName. That method reports a layer as missing when the
 * scale is non-zero and outside the layer's visible range. So merged query filters, dataset names,
 * display filters and the region-label check all skip invisible layers. The dataset-to-datasource
 * lookup scans the same list but ignores scale.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于 MapProvider 的 MVTQueryParameterAlter 实现
 */
public class MVTQueryParameterAlterForMapProvider implements MVTQueryParameterAlter {
    /**
     * Holds only UGCLayer entries, in depth-first order. Top-level map layers are never added
     * themselves, only layers reached through subLayers.
     */
    protected List<Layer> layers;

    private MapParameter defaultMapParameter;

    /**
     * Zero turns off the visibility check in findLayerByName.
     */
    private double scale;

    public MVTQueryParameterAlterForMapProvider(VectorTileParameter param, MapProvider mapProvider) {
        this.defaultMapParameter = mapProvider.getDefaultMapParameter(param.name);
        this.scale = param.scale;
        this.layers = new ArrayList<>();

        for (Layer layer : defaultMapParameter.layers) {
            collectUGCLayers(layer, layers);
        }
    }

    /**
     * Appends each UGCLayer child and writes a UGC parent's non-zero minScale or maxScale onto the
     * child object before visiting the child's own children. So non-zero bounds cascade down a
     * chain of UGC layers but stop at a non-UGC layer. Example: parent minScale 0, maxScale 0.001
     * over child minScale 0.00001, maxScale 0 leaves the child with 0.00001 and 0.001.
     */
    private void collectUGCLayers(Layer parentLayer, List<Layer> floatLayer) {
        if (parentLayer.subLayers == null) {
            return;
        }
        for (int i = 0; i < parentLayer.subLayers.size(); i++) {
            Layer layer = parentLayer.subLayers.get(i);
            if (layer instanceof UGCLayer) {
                if (parentLayer instanceof UGCLayer) {
                    UGCLayer parentUgcLayer = (UGCLayer) parentLayer;
                    if (parentUgcLayer.minScale != 0) {
                        ((UGCLayer) layer).minScale = parentUgcLayer.minScale;
                    }
                    if (parentUgcLayer.maxScale != 0) {
                        ((UGCLayer) layer).maxScale = parentUgcLayer.maxScale;
                    }
                }
                floatLayer.add(layer);
            }
            if (layer.subLayers != null) {
                collectUGCLayers(layer, floatLayer);
            }
        }
    }

    @Override
    public Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet queryParameterSet) {
        // 针对数据集名称相同，将 queryParameter 合并
        Map<String, Set<String>> mergeQueryMap = Maps.newHashMap();
        // Parameters whose layer is unknown or out of range are dropped. Filters for layers on the
        // same dataset share one set, so repeats collapse: layers A and B on dataset Roads with
        // filters "x>1" and "x>1" give {Roads=[x>1]}.
        for (int i = 0; i < queryParameterSet.queryParams.length; i++) {
            QueryParameter temp = queryParameterSet.queryParams[i];
            String datasetName = getDataSetNameByLayerName(temp.name);
            if (datasetName == null) {
                continue;
            }
            Set<String> attributeFilters = null;

            if (!mergeQueryMap.containsKey(datasetName)) {
                attributeFilters = Sets.newHashSet();
                mergeQueryMap.put(datasetName, attributeFilters);
            } else {
                attributeFilters = mergeQueryMap.get(datasetName);
            }
            attributeFilters.add(temp.attributeFilter);
        }
        return mergeQueryMap;
    }

    @Override
    public String getDataSetNameByLayerName(String layerName) {
        UGCLayer layerByName = findLayerByName(layerName);
        if (layerByName == null)
            return null;

        return layerByName.datasetInfo.name;
    }

    private UGCLayer findLayerByName(String layerName) {
        for (Layer layer : layers) {
            if (!(layer instanceof UGCLayer)) {
                continue;
            }
            UGCLayer ugcLayer = (UGCLayer) layer;
            // Only the first layer with this name is considered; if it is out of range the search
            // ends with null. Because && binds tighter than ||, the layer is hidden when scale <=
            // minScale, or when maxScale is non-zero and scale >= maxScale. With minScale 0.00001
            // and maxScale 0.001, scale 0.0001 is found and 0.002 is not; with maxScale 0 only
            // minScale limits.
            if (ugcLayer.name.equals(layerName)) {
                // 比例尺不在图层可见范围内时视为未找到
                if (this.scale != 0 && (!(this.scale > ugcLayer.minScale) || !(this.scale < ugcLayer.maxScale) && ugcLayer.maxScale != 0)) {
                    return null;
                }
                return ugcLayer;
            }
        }
        return null;
    }

    @Override
    public boolean isRegionLabelTHeme(String layerName) {
        UGCLayer layerByName = findLayerByName(layerName);
        if (layerByName == null)
            return false;
        if ((layerByName instanceof UGCThemeLayer)) {
            UGCThemeLayer layer = (UGCThemeLayer) layerByName;
            // True only for a theme layer on a REGION dataset with a non-null LABEL theme; plain
            // UGC layers give false.
            return (DatasetType.REGION.equals(layer.datasetInfo.type) && layer.theme != null &&
                    ThemeType.LABEL.equals(layer.theme.type));
        }
        return false;
    }

    @Override
    public String fillQueryFilter(String attributeFilter, QueryParameter temp) {
        // Returns the filter unchanged; the query parameter is not read.
        return attributeFilter;
    }

    @Override
    public String getDataSourceNameByDataSetName(String dataSetName) {
        // Every entry is a UGCLayer, since collectUGCLayers adds nothing else. StringUtils.equals
        // accepts nulls, so a null dataSetName matches a dataset with a null name. The first match
        // wins.
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            DatasetInfo datasetInfo = ((UGCLayer) layer).datasetInfo;
            if (datasetInfo != null && layer instanceof UGCLayer && StringUtils.equals(datasetInfo.name, dataSetName)) {
                return ((UGCLayer) layer).datasetInfo.dataSourceName;
            }
        }
        return null;
    }

    @Override
    public String getDisplayFilterByLayerName(String layerName) {
        UGCLayer layerByName = findLayerByName(layerName);
        if (layerByName == null) {
            return null;
        }
        return layerByName.displayFilter;
    }
}
