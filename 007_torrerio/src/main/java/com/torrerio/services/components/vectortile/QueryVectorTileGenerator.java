/*
 * Builds vector tile record sets from a single bounds query to the map provider, then turns each
 * returned recordset into a VectorRecordSet of tile features. queryFeatures converts the pixel
 * clip rectangle back to map coordinates and names each record set after its layer. It feeds every
 * feature of a recordset through one VectorFeatureGenerator, and getRecordSet looks a produced
 * record set up by layer name. mapProvider, vectorTileParameter, pixelGeometryConverter and
 * coordinateType are inherited from AbstractVectorTileGenerator.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 通过地图服务提供者的范围查询取得图层要素，生成矢量瓦片。
 * <p>
 * 每批查询的第 i 个记录集对应这批的第 i 个图层。要素裁切到瓦片外扩后的范围，坐标转换为瓦片内的坐标。
 */
class QueryVectorTileGenerator extends AbstractVectorTileGenerator {

	QueryVectorTileGenerator(VectorTileParameter vectorTileParameter, MapProvider mapProvider) {
		super(vectorTileParameter, mapProvider);
	}

	/**
	 * A linear search that returns the first record set whose layerName equals layerName; null
	 * entries are skipped, StringUtils.equals lets two nulls match, and no match gives null.
	 */
	@Override
	protected VectorRecordSet getRecordSet(String layerName, List<VectorRecordSet> recordSets) {
		for (VectorRecordSet recordSet : recordSets) {
			if (recordSet != null && StringUtils.equals(layerName, recordSet.layerName)) {
				return recordSet;
			}
		}
		return null;
	}

	@Override
	protected List<VectorRecordSet> queryFeatures(Rectangle2D viewBounds, Rectangle clipBounds,
			QueryParameterSet queryParameterSet, List<VectorTileLayer> layers) {
		List<VectorRecordSet> result = new ArrayList<VectorRecordSet>();
		// One query covers every layer of the map named in vectorTileParameter; a null result or
		// null recordsets yields an empty list, never null.
		QueryResult queryResult = this.mapProvider.queryByBounds(this.vectorTileParameter.name, viewBounds,
				queryParameterSet);
		if (queryResult == null || queryResult.recordsets == null) {
			return result;
		}
		// 像素裁切范围换算回瓦片坐标系下的地理范围
		Rectangle2D clipGeoBounds = new Rectangle2D(this.pixelGeometryConverter.toMapX(clipBounds.getLeft()),
				this.pixelGeometryConverter.toMapY(clipBounds.getBottom()),
				this.pixelGeometryConverter.toMapX(clipBounds.getRight()),
				this.pixelGeometryConverter.toMapY(clipBounds.getTop()));
		// When the provider returns exactly one recordset per layer they are paired by position;
		// otherwise each recordset's dataset name is matched to a layer. Example: 3 layers and 2
		// recordsets falls back to findLayerName.
		boolean alignedWithLayers = queryResult.recordsets.length == layers.size();
		for (int i = 0; i < queryResult.recordsets.length; i++) {
			Recordset recordset = queryResult.recordsets[i];
			// A null recordset is skipped, but i keeps counting, so in the aligned case later
			// recordsets still pair with their own layers.
			if (recordset == null) {
				continue;
			}
			VectorRecordSet vectorRecordSet = new VectorRecordSet();
			vectorRecordSet.layerName = alignedWithLayers ? layers.get(i).name : findLayerName(recordset.datasetName, layers);
			vectorRecordSet.fields = recordset.fields;
			vectorRecordSet.fieldTypes = recordset.fieldTypes;
			// A new generator per recordset, because the field types used for attribute conversion
			// come from that recordset; the clip bounds, the flags and the converter are the same
			// for all.
			VectorFeatureGenerator featureGenerator = new VectorFeatureGenerator(recordset.fieldTypes, clipGeoBounds,
					this.vectorTileParameter.returnCutEdges, this.vectorTileParameter.returnAttributes,
					this.pixelGeometryConverter, this.coordinateType);
			List<VectorFeature> features = new ArrayList<VectorFeature>();
			if (recordset.features != null) {
				for (Feature feature : recordset.features) {
					// setFeature and then reload must run in this order for each feature, since
					// reload computes the clipped, converted geometry that toVectorFeature reads.
					featureGenerator.setFeature(feature);
					featureGenerator.reload();
					VectorFeature vectorFeature = featureGenerator.toVectorFeature();
					// Features without geometry, or whose geometry is dropped entirely by clipping
					// or thinning, are left out.
					if (vectorFeature != null) {
						features.add(vectorFeature);
					}
				}
			}
			// The record set is kept even when no feature survives, which gives its layer an empty
			// feature array.
			vectorRecordSet.features = features.toArray(new VectorFeature[features.size()]);
			result.add(vectorRecordSet);
		}
		return result;
	}

	/**
	 * 记录集与图层数不一致时，按数据集名找图层：图层名等于数据集名，或为“数据集名@数据源名”。
	 */
	private static String findLayerName(String datasetName, List<VectorTileLayer> layers) {
		// The first matching layer wins. Example: dataset Roads matches layer Roads or
		// Roads@World; if nothing matches, the dataset name itself becomes the layer name.
		for (VectorTileLayer layer : layers) {
			if (layer.name != null && (layer.name.equals(datasetName) || layer.name.startsWith(datasetName + "@"))) {
				return layer.name;
			}
		}
		return datasetName;
	}
}
