/*
 * Holds the metadata of an OSGB tileset and turns it into a config document. copy() fills a new
 * instance field by field. It creates fresh objects for position, category range, scales, tile
 * infos, bounds, point-cloud layers and height range, and shares references such as
 * metaDataForS3mb and originalPoint. toConfigFile() takes one of two paths: when metaDataForS3mb
 * is null it writes an XML document, otherwise it assembles a JSON string by hand. Both paths read
 * the same fields, and several JSON values come from metaDataForS3mb instead of this object's own
 * fields. equals and hashCode cover the superclass state plus these fields.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.FileType;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.RenderMode;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.components.commontypes.TileType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OSGBMetaData extends MetaData {
	
	public int tilesetId;
	public String tilesetName;
	public Point3D position;
	/**
	 * These defaults mean a fresh instance writes OSGBFile, Normal and GLOBAL into the config
	 * without any setup.
	 */
	public FileType fileType = FileType.OSGBFile;
	public RenderMode renderMode = RenderMode.Normal;
	public TileSplitType tileSplitType = TileSplitType.GLOBAL;
	public String pyramidSplitType;
	public CategoryRange categoryRange;
	public String processType;
	public OsgbScale[] scales;
	public String hasSpatialIndex;
	public String transparencyOptimization;
	public String vertexWeightMode;
	public GeoBounds geoBounds;
	public MetaDataForS3mb metaDataForS3mb;
	public List<PointCloudLayerInfo> pointCloudLayerInfos;
	
	public String dataType;
	public String vertexCompressionType;
	public String crs;
	public String globeType;
	public String asset;
	public String lodType;
	public String compressedPackageType;
	public String idFieldName;
	public HeightRange heightRange;
	public CategoryDescript[] vertexAttributeDescript;
	public String positionUnit;
	
	public List<OSGBTileInfo> tileInfos;
	/**
	 * Copied by copy() and included in equals and hashCode.
	 */
	public long timeStamp;

	/**
	 * Tile type is fixed to OSGB here, so copies built through this constructor match the
	 * original's getTileType().
	 */
	public OSGBMetaData() {
		this.setTileType(TileType.OSGB);
	}

	@Override
	public String getTilesetId() {
		// The numeric id is returned as text, so a tilesetId of 7 becomes "7".
		return String.valueOf(this.tilesetId);
	}

	@Override
	public MetaData copy() {
		OSGBMetaData metaData = new OSGBMetaData();
		metaData.tilesetId = this.tilesetId;
		metaData.tilesetName = this.tilesetName;
		// A new Point3D is built from the source position, so the copy's position can be edited
		// without affecting the original.
		metaData.position = new Point3D(this.position);
		metaData.fileType = this.fileType;
		metaData.renderMode = this.renderMode;
		metaData.tileSplitType = this.tileSplitType;
		metaData.dataType = this.dataType;
		metaData.vertexCompressionType = this.vertexCompressionType;
		// A new CategoryRange is made only when the source has one; otherwise the copy's field
		// stays null.
		if (this.categoryRange != null) {
			metaData.categoryRange = new CategoryRange();
			metaData.categoryRange.maxCategory = this.categoryRange.maxCategory;
			metaData.categoryRange.minCategory = this.categoryRange.minCategory;
		}
		metaData.hasSpatialIndex = this.hasSpatialIndex;
		metaData.mapName = this.mapName;
		metaData.processType = this.processType;
		metaData.pyramidSplitType = this.pyramidSplitType;
		metaData.renderMode = this.renderMode;

		// Each scale is copied into a new OsgbScale. A null or empty source array leaves the
		// copy's scales null, so an empty array becomes null.
		if (this.scales != null && this.scales.length >= 1) {
			metaData.scales = new OsgbScale[this.scales.length];
			for (int i = 0; i < this.scales.length; i++) {
				metaData.scales[i] = new OsgbScale();
				metaData.scales[i].value = this.scales[i].value;
				metaData.scales[i].caption = this.scales[i].caption;
				metaData.scales[i].tileWidth = this.scales[i].tileWidth;
			}
		}

		metaData.tileRuleVersion = this.tileRuleVersion;
		metaData.originalPoint = this.originalPoint;
		metaData.prjCoordSys = this.prjCoordSys;
		metaData.transparencyOptimization = this.transparencyOptimization;
		metaData.vertexWeightMode = this.vertexWeightMode;
		// The reference is shared rather than copied. Changes to it show in both objects, and both
		// therefore take the same branch in toConfigFile().
		metaData.metaDataForS3mb = this.metaDataForS3mb;
		
		metaData.crs = this.crs;
		metaData.globeType = this.globeType;
		metaData.asset = this.asset;
		metaData.lodType = this.lodType;
		metaData.idFieldName = this.idFieldName;
		metaData.compressedPackageType = this.compressedPackageType;
		metaData.positionUnit = this.positionUnit;
		metaData.timeStamp = this.timeStamp;
		
		// Each tile info goes through the OSGBTileInfo copy constructor, which creates new sphere
		// and box objects. The copy's type is then set to OSGB explicitly.
		if (tileInfos != null) {
			List<OSGBTileInfo> copyTileInfos = new ArrayList<OSGBTileInfo>();
			for (OSGBTileInfo tileInfo : tileInfos) {
				OSGBTileInfo copyTileInfo = new OSGBTileInfo(tileInfo);
				copyTileInfo.setType(TileType.OSGB);
				copyTileInfos.add(copyTileInfo);
			}
			metaData.tileInfos = copyTileInfos;
		}
		
		if(this.geoBounds != null){
			metaData.geoBounds = new GeoBounds();
			metaData.geoBounds.left = this.geoBounds.left;
			metaData.geoBounds.top = this.geoBounds.top;
			metaData.geoBounds.right = this.geoBounds.right;
			metaData.geoBounds.bottom = this.geoBounds.bottom;
		}
        
        // Each layer is copied with the PointCloudLayerInfo copy constructor. A null list stays
        // null, and an empty list becomes a new empty list.
        if (null != this.pointCloudLayerInfos) {			
			metaData.pointCloudLayerInfos = new ArrayList<PointCloudLayerInfo>();
			for (int i = 0; i < pointCloudLayerInfos.size(); i++) {
				metaData.pointCloudLayerInfos.add(new PointCloudLayerInfo(this.pointCloudLayerInfos.get(i)));
			}
       }
        
       if(null != this.heightRange){
			metaData.heightRange = new HeightRange();
			metaData.heightRange.max = this.heightRange.max;
			metaData.heightRange.min = this.heightRange.min;
		}
       
		return metaData;
	}
	
	/**
	 * Builds the XML config when metaDataForS3mb is null, otherwise the s3mb JSON meta info.
	 */
	public String toConfigFile() {
		// A null metaDataForS3mb selects the XML form. Any non-null value selects the JSON form.
		if (metaDataForS3mb == null) {
			StringBuilder config = new StringBuilder();
			config.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			config.append("<SuperMapCache xmlns:sml=\"http://www.torrerio.com/SuperMapCache/vectorltile\">\n");
			// Values are inserted with %s, so a null tileRuleVersion appears as the text "null".
			config.append(String.format("<sml:Version>%s</sml:Version>\n", this.tileRuleVersion));
			config.append(String.format("<sml:FileType>%s</sml:FileType>\n", this.fileType));
			// Optional elements such as this one are written only when the field is non-null.
			if (renderMode != null) {
				config.append(String.format("<sml:RenderMode>%s</sml:RenderMode>\n", this.renderMode));
			}

			config.append(String.format("<sml:TileSplitType>%s</sml:TileSplitType>\n", this.tileSplitType));
			if (this.pyramidSplitType != null) {
				config.append(String.format("<sml:PyramidSplitType>%s</sml:PyramidSplitType>\n", this.pyramidSplitType));
			}

			// categoryRange
			if (this.categoryRange != null) {
				config.append("<sml:CategoryRange>\n");
				config.append(String.format("<sml:MaxCategory>%s</sml:MaxCategory>\n", this.categoryRange.maxCategory));
				config.append(String.format("<sml:MinCategory>%s</sml:MinCategory>\n", this.categoryRange.minCategory));
				config.append("</sml:CategoryRange>\n");
			}
			if (processType != null) {
				config.append(String.format("<sml:ProcessType>%s</sml:ProcessType>\n", this.processType));
			}

			// The Scales block is written only when there is at least one scale. Each scale writes
			// its value, caption and tile width.
			if (scales != null && scales.length >= 1) {
				config.append("<sml:Scales>\n");
				for (OsgbScale scale : scales) {
					config.append("<sml:Scale>\n");
					config.append(String.format("<sml:Value>%s</sml:Value>\n", scale.value));
					config.append(String.format("<sml:Caption>%s</sml:Caption>\n", scale.caption));
					config.append(String.format("<sml:TileWidth>%s</sml:TileWidth>\n", scale.tileWidth));
					config.append("</sml:Scale>\n");
				}
				config.append("</sml:Scales>\n");
			}

			// Position
			if (this.position != null) {
				config.append("<sml:Position>\n");
				config.append(String.format("<sml:X>%s</sml:X>\n", this.position.x));
				config.append(String.format("<sml:Y>%s</sml:Y>\n", this.position.y));
				config.append(String.format("<sml:Z>%s</sml:Z>\n", this.position.z));
				config.append("</sml:Position>\n");
			}

			// geoBounds
			if (this.geoBounds != null) {
				config.append("<sml:Bounds>\n");
				config.append(String.format("<sml:Left>%s</sml:Left>\n", this.geoBounds.left));
				config.append(String.format("<sml:Top>%s</sml:Top>\n", this.geoBounds.top));
				config.append(String.format("<sml:Right>%s</sml:Right>\n", this.geoBounds.right));
				config.append(String.format("<sml:Bottom>%s</sml:Bottom>\n", this.geoBounds.bottom));
				config.append("</sml:Bounds>\n");
			}
			// OSGFiles
			config.append("<sml:OSGFiles>\n");
			if (this.tileInfos != null && this.tileInfos.size() >= 1) {
				for (OSGBTileInfo tileInfo : this.tileInfos) {
					config.append("<sml:Files>\n");
					config.append(String.format("<sml:FileName>%s</sml:FileName>\n", tileInfo.tileName));
					config.append("<sml:BoundingSphere>\n");
					// The sphere center and radius are printed as they are. Each tile is expected
					// to have a boundingSphere here.
					config.append(String.format("<sml:CenterX>%s</sml:CenterX>\n", tileInfo.boundingSphere.x));
					config.append(String.format("<sml:CenterY>%s</sml:CenterY>\n", tileInfo.boundingSphere.y));
					config.append(String.format("<sml:CenterZ>%s</sml:CenterZ>\n", tileInfo.boundingSphere.z));
					config.append(String.format("<sml:Radius>%s</sml:Radius>\n", tileInfo.boundingSphere.r));
					config.append("</sml:BoundingSphere>\n");
					config.append("</sml:Files>\n");
				}
			}
			config.append("</sml:OSGFiles>\n");

			if (this.hasSpatialIndex != null) {
				config.append(String.format("<sml:HasSpatialIndex>%s</sml:HasSpatialIndex>\n", this.hasSpatialIndex));
			}

			if (this.transparencyOptimization != null) {
				config.append(String.format("<sml:TransparencyOptimization>%s</sml:TransparencyOptimization>\n",
						this.transparencyOptimization));
			}

			if (this.vertexWeightMode != null) {
				config.append(String.format("<sml:VertexWeightMode>%s</sml:VertexWeightMode>\n", this.vertexWeightMode));
			}

			config.append("</SuperMapCache>\n");
			return config.toString();
		} else {                                           //s3mb的metaInfo
			StringBuilder metaInfo = new StringBuilder();

			// asset, crs
			metaInfo.append("{");
			// Asset and crs are written only as a pair. If either one is null, neither is written.
			if (metaDataForS3mb.asset != null && metaDataForS3mb.crs != null) {
				metaInfo.append("\"asset\":" + "\"" + metaDataForS3mb.asset + "\",\"crs\":" + "\"" + metaDataForS3mb.crs
						+ "\"" + ",");
			}

			// dataType
			if (metaDataForS3mb.dataType != null) {
				metaInfo.append(String.format("\"dataType\":" + "\"%s\"" + ",", metaDataForS3mb.dataType.toString()));
			}

			// extensions
			metaInfo.append("\"extensions\":{\"attachFiles\":[],");

			// pointCloudLayers
			if (null != this.pointCloudLayerInfos) {
				metaInfo.append("\"pointCloudLayers\":[");
				// Each layer is written with a trailing comma. Its bounds are printed with 30
				// decimal places.
				for (int i = 0; i < this.pointCloudLayerInfos.size(); i++)
					metaInfo.append(String.format(
							"{\"layerBounds\":{\"bottom\":%.30f,\"left\":%.30f,\"right\":%.30f,\"top\":%.30f},\"layerName\":\"%s\"},",
							this.pointCloudLayerInfos.get(i).bounds.bottom,
							this.pointCloudLayerInfos.get(i).bounds.left,
							this.pointCloudLayerInfos.get(i).bounds.right, this.pointCloudLayerInfos.get(i).bounds.top,
							this.pointCloudLayerInfos.get(i).name));
				// drop the trailing comma only when an entry was written
				if (!this.pointCloudLayerInfos.isEmpty()) {
					// The last layer's trailing comma is removed before the array closes, so one
					// layer gives [{...}] and an empty list gives [].
					metaInfo.deleteCharAt(metaInfo.length() - 1);
				}
				metaInfo.append("],");
			}

			// fileType
			if (this.fileType != null) {
				metaInfo.append(String.format("\"s3m:FileType\":" + "\"%s\"" + ",", this.fileType.toString()));
			}

			// IDFieldName
			if (metaDataForS3mb.iDFieldName != null) {
				metaInfo.append(String.format("\"IDFieldName\":" + "\"%s\"" + ",", metaDataForS3mb.iDFieldName.toString()));
			}

			// hasSpatialIndex
			if (this.hasSpatialIndex != null) {
				metaInfo.append(String.format("\"hasSpatialIndex\":" + "\"%s\"" + ",", this.hasSpatialIndex.toString()));
			}
			// processType
			if (this.processType != null) {
				metaInfo.append(String.format("\"processType\":" + "\"%s\"" + ",", this.processType.toString()));
			}

			// renderMode
			if (this.renderMode != null) {
				metaInfo.append(String.format("\"renderMode\":" + "\"%s\"" + ",", this.renderMode.toString()));
			}

			// VertexWeightMode
			if (this.vertexWeightMode != null) {
				metaInfo.append(String.format("\"s3m:VertexWeightMode\":" + "\"%s\"" + ",", this.vertexWeightMode.toString()));
			}

			// scales
			if (scales != null && scales.length > 0)
				metaInfo.append(String.format(
						"\"scales\": [{\"caption\":" + "\"%s\"" + ",\"tilewidth\":" + "\"%s\"" + ",\"value\":" + "\"%s\"}],",
						this.scales[0].caption, this.scales[0].tileWidth, this.scales[0].value));
			
			// TextureSharing
			metaInfo.append("\"s3m:TextureSharing\":" + "\"FALSE\"" + ",");

			// TileSplitType
			if (tileSplitType != null) {
				metaInfo.append(String.format("\"s3m:TileSplitType\":" + "\"%s\"" + ",", this.tileSplitType.toString()));
			}

			// TransparencyOptimization
			metaInfo.append("\"s3m:TransparencyOptimization\":" + "\"TRUE\"}" + ",");
			
			// lodType
			if (metaDataForS3mb.lodType != null) {
				metaInfo.append(String.format("\"lodType\":" + "\"%s\"" + ",", this.metaDataForS3mb.lodType.toString()));
			}

			//heightRange
			if (Double.valueOf(this.metaDataForS3mb.heightMax) != null
					&& Double.valueOf(this.metaDataForS3mb.heightMin) != null) {
				metaInfo.append(String.format(
						"\"heightRange\":{" + "\"max\":" + "\"%s\"" + ", \"min\":" + "\"%s\"" + "},", this.metaDataForS3mb.heightMax,
						this.metaDataForS3mb.heightMin));
			}

			// position
			if (this.position != null) {
				// The units value is always the literal "Degree". The coordinates are printed with
				// 30 decimal places.
				metaInfo.append(String.format("\"position\":{\"units\":\"Degree\",\"x\":%.30f,\"y\":%.30f,\"z\":%.30f}" + ",",
						this.position.x, this.position.y, this.position.z));
			}

			// geoBounds
			if (this.geoBounds != null) {
				metaInfo.append(String.format("\"geoBounds\":{\"bottom\":%.30f,\"left\":%.30f,\"right\":%.30f,\"top\":%.30f}" + ",",
						this.geoBounds.bottom, this.geoBounds.left, this.geoBounds.right, this.geoBounds.top));
			}

			// tiles
			metaInfo.append("\"tiles\":[");

			// Each tile's axis-aligned box is derived from its sphere: max is center plus r and
			// min is center minus r on every axis. For example, center (10, 20, 30) with r 5 gives
			// max (15, 25, 35) and min (5, 15, 25).
			for (OSGBTileInfo tileInfo : this.tileInfos) {
				metaInfo.append(String.format(
						"{\"boundingbox\":{\"max\":{\"x\":%.30f,\"y\":%.30f,\"z\":%.30f},\"min\":{\"x\":%.30f,\"y\":%.30f,\"z\":%.30f}},\"url\":\""
								+ "%s" + "\"}" + ",",
						tileInfo.boundingSphere.x+tileInfo.boundingSphere.r, tileInfo.boundingSphere.y+tileInfo.boundingSphere.r, tileInfo.boundingSphere.z+tileInfo.boundingSphere.r,
						tileInfo.boundingSphere.x-tileInfo.boundingSphere.r, tileInfo.boundingSphere.y-tileInfo.boundingSphere.r, tileInfo.boundingSphere.z-tileInfo.boundingSphere.r,
						tileInfo.tileName));
			}

			// drop the trailing comma only when a tile was written
			if (!this.tileInfos.isEmpty()) {
				// The last tile's trailing comma is removed, so an empty list still gives
				// "tiles":[].
				metaInfo.deleteCharAt(metaInfo.length() - 1);
			}
			metaInfo.append("],");

			// version
			if (this.tileRuleVersion != null) {
				// The version is written unquoted, so it appears in the JSON as bare text, such as
				// a number.
				metaInfo.append(String.format("\"version\":" + "%s" + ",", this.tileRuleVersion.toString()));
			}
			
			// pyramidSplitType
			if(this.pyramidSplitType != null) {
				metaInfo.append("\"pyramidSplitType\":" + "\"" + this.pyramidSplitType + "\",");
			}

			// wDescript
			metaInfo.append("\"wDescript\":{\"category\":\"\",\"range\":{\"max\":0.0,\"min\":0.0}}}");

			return metaInfo.toString();
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// The exact-class test means a subclass instance never equals an OSGBMetaData.
		if (getClass() != obj.getClass()) {
			return false;
		}
		OSGBMetaData rhs = (OSGBMetaData) obj;

		// The superclass comparison must pass first. Then every field of this class is compared,
		// along with several inherited ones such as tileRuleVersion and mapName. Arrays and lists
		// are compared by content.
		return super.equals(obj)
				&& new EqualsBuilder().append(this.tilesetId, rhs.tilesetId).append(this.tilesetName, rhs.tilesetName)
						.append(this.position, rhs.position).append(this.fileType, rhs.fileType)
						.append(this.renderMode, rhs.renderMode).append(this.tileSplitType, rhs.tileSplitType).append(this.pyramidSplitType, rhs.pyramidSplitType)
						.append(this.categoryRange, rhs.categoryRange).append(this.processType, rhs.processType)
						.append(this.scales, rhs.scales).append(this.hasSpatialIndex, rhs.hasSpatialIndex)
						.append(this.transparencyOptimization, rhs.transparencyOptimization)
						.append(this.vertexWeightMode, rhs.vertexWeightMode).append(this.geoBounds, rhs.geoBounds)
						.append(this.metaDataForS3mb, rhs.metaDataForS3mb).append(this.tileInfos, rhs.tileInfos)
						.append(this.originalPoint, rhs.originalPoint).append(this.prjCoordSys, rhs.prjCoordSys)
						.append(this.tileRuleVersion, rhs.tileRuleVersion).append(this.getTileType(), rhs.getTileType())
						.append(this.mapName, rhs.mapName)
						.append(this.dataType, rhs.dataType)
						.append(this.vertexCompressionType, rhs.vertexCompressionType)
						.append(this.crs, rhs.crs)
						.append(this.asset, rhs.asset)
						.append(this.lodType, rhs.lodType)
						.append(this.heightRange, rhs.heightRange)
						.append(this.compressedPackageType, rhs.compressedPackageType)
						.append(this.idFieldName, rhs.idFieldName)
						.append(this.positionUnit, rhs.positionUnit)
						.append(this.globeType, rhs.globeType)
						.append(this.timeStamp, rhs.timeStamp)
						.isEquals();
	}

	@Override
	public int hashCode() {
		// The hash combines the superclass hash with the fields that equals compares, so objects
		// that are equal produce the same hash.
		HashCodeBuilder builder = new HashCodeBuilder(1321, 1323)
				.append(super.hashCode())
				.append(this.tilesetId)
				.append(this.tilesetName)
				.append(this.position)
				.append(this.fileType)
				.append(this.renderMode)
				.append(this.tileSplitType)
				.append(this.pyramidSplitType)
				.append(this.categoryRange)
				.append(this.processType)
				.append(this.scales)
				.append(this.hasSpatialIndex)
				.append(this.transparencyOptimization)
				.append(this.vertexWeightMode)
				.append(this.geoBounds)
				.append(this.metaDataForS3mb)
				.append(this.tileInfos)
				.append(this.originalPoint)
				.append(this.prjCoordSys)
				.append(this.tileRuleVersion)
				.append(this.mapName)
				.append(this.dataType)
				.append(this.vertexCompressionType)
				.append(this.crs)
				.append(this.asset)
				.append(this.lodType)
				.append(this.heightRange)
				.append(this.compressedPackageType)
				.append(this.idFieldName)
				.append(this.positionUnit)
				.append(this.globeType)
				.append(this.timeStamp);
		return builder.toHashCode();
	}

}
