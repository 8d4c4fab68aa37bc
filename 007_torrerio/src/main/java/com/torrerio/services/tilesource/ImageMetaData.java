/*
 * Map tile metadata for image tiles, adding an output format and a transparency flag to
 * MapMetaData. Fluent setters fill fields and return this for chaining, and from() builds
 * single-level metadata out of map query parameters and image output options. Equality and the
 * hash extend the base class with format and transparency. getTilesetId prefers a non-blank
 * tileset name and otherwise hashes map name, tile size, format, transparency and any DPI other
 * than 96. isCompatible compares map name, DPI, tile size, transparency and format, letting
 * JPG_PNG match either JPG or PNG, and tile() adds the format name to the base tile.
 */
package com.torrerio.services.tilesource;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.TileTool;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ImageMetaData extends MapMetaData {

    public OutputFormat tileFormat;

    public boolean transparent;

    public ImageMetaData() {
        super();
    }

    /**
     * The base class copies the map fields first; the format enum and the flag are then copied
     * directly.
     */
    public ImageMetaData(ImageMetaData imageMetaData) {
        super(imageMetaData);

        this.tileFormat = imageMetaData.tileFormat;
        this.transparent = imageMetaData.transparent;
    }

    public ImageMetaData mapName(String mapName) {
        this.mapName = mapName;
        return this;
    }

    public ImageMetaData tileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        return this;
    }

    public ImageMetaData tileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
        return this;
    }

    public ImageMetaData tileFormat(OutputFormat tileFormat) {
        this.tileFormat = tileFormat;
        return this;
    }

    public ImageMetaData transparent(boolean transparent) {
        this.transparent = transparent;
        return this;
    }

    /**
     * A clone is stored, so later edits to the caller's array do not reach this object; null keeps
     * the current value.
     */
    public ImageMetaData resolutions(double[] resolutions) {
        if (null != resolutions) {
            this.resolutions = resolutions.clone();
        }

        return this;
    }

    /**
     * The array passed here becomes scaleDenominators, stored as a clone; null keeps the current
     * value.
     */
    public ImageMetaData scaleDenominators(double[] resolutions) {
        if (null != resolutions) {
            this.scaleDenominators = resolutions.clone();
        }

        return this;
    }

    /**
     * The rectangle is stored by reference, not copied.
     */
    public ImageMetaData bounds(Rectangle2D bounds) {
        this.bounds = bounds;
        return this;
    }

    public ImageMetaData mapStatusHashCode(String mapStatusHashCode) {
        this.mapStatusHashCode = mapStatusHashCode;

        return this;
    }


    /**
     * 返回此图片切片元数据的HashCode.
     * 在MapMetaData的HashCode基础上加入格式类型和是否透明
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(120000005, 120000007);
        // Folding in the base hash lets every MapMetaData field take part, followed by format and
        // transparency.
        builder.append(super.hashCode());
        builder.append(this.tileFormat);
        builder.append(this.transparent);

        return builder.toHashCode();
    }

    /**
     * 判断此图片切片元数据是否相等，所有的MapMetaData基本属性相等，同时格式类型和是否透明也一致
     *
     * @param obj 待判断对象
     * @return 是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ImageMetaData)) {
            return false;
        }

        // The && short-circuits, so format and transparency are compared only when the base fields
        // already match.
        return super.equals(obj) && isFormatEqual((ImageMetaData) obj);

    }

    private boolean isFormatEqual(ImageMetaData md) {
        return new EqualsBuilder()
                .append(this.tileFormat, md.tileFormat)
                .append(this.transparent, md.transparent)
                .isEquals();
    }

    /**
     * 返回标识此图片切片的ID，当ID相等时，则表示是同一份切片。
     * 切片集名称不为空时直接返回名称，否则由地图名、tileSize、tileFormat、是否透明及非96的dpi计算得出。
     */
    @Override
    public String getTilesetId() {
        String tilesetId;
        // isNotBlank treats null, empty and all-whitespace names alike, and all three fall through
        // to the computed hash.
        if (StringUtils.isNotBlank(tilesetName)) {
            //如果名称不为空，则直接返回名称
            tilesetId = tilesetName;
        } else {
            HashCodeBuilder builder = new HashCodeBuilder(110000001, 110000003);
            builder.append(this.mapName);
            builder.append(this.tileWidth);
            builder.append(this.tileHeight);
            if (this.tileFormat != null) {
                builder.append(this.tileFormat.name());
            }
            builder.append(transparent);
            double dpi = this.getDpi();
            //不是96dpi，就需要加上dpi，防止重复
            if(!TileTool.isDpiEqualsOrNot(dpi,96.0)){
                builder.append(dpi);
            }
            // The ID is the decimal form of an int hash, so it can be negative, for example
            // "-123".
            int hash = builder.toHashCode();
            tilesetId = String.valueOf(hash);
        }
        return tilesetId;
    }

    /**
     * 由对外输出配置及图片输出配置生成切片元数据对象
     *
     * @param mapParam     地图查询参数
     * @param outputOption 图片输出配置参数
     * @return 切片元数据对象
     */
    public static ImageMetaData from(MapParameter mapParam, ImageOutputOption outputOption) {
        // mapParam.scale is taken as a ratio: a scale of 0.0001 gives a denominator of 10000.0. A
        // scale of 0 would give Infinity.
        double[] scaleDenominators = new double[1]; //比例尺倒数
        scaleDenominators[0] = 1.0d / mapParam.scale;
        // The origin is the top-left corner of the map bounds.
        Point2D originalPoint = new Point2D(mapParam.bounds.getLeft(), mapParam.bounds.getTop()); //原点坐标
        String mapStatusHashCode = String.valueOf(mapParam.toMapStatusHashCode());   // 将地图状态进行 Hash
        double[] resolutions = new double[1]; //分辨率
        // Map units per pixel, for example a view 2560 units wide shown in a 256-pixel viewer
        // gives 10.0.
        resolutions[0] = mapParam.viewBounds.width() / mapParam.viewer.getWidth();

        ImageMetaData metaData = new ImageMetaData();
        metaData.tileWidth = mapParam.viewer.getWidth();//瓦片宽度
        metaData.tileHeight = mapParam.viewer.getHeight();//瓦片高度
        if (resolutions != null) {
            metaData.resolutions = Arrays.copyOf(resolutions, resolutions.length);//分辨率
        }
        if (scaleDenominators != null) {
            metaData.scaleDenominators = Arrays.copyOf(scaleDenominators, scaleDenominators.length);//比例尺倒数
            Map<Double, String> scaleCaptionsMap = Maps.newHashMap();
            for (int i = 0; i < metaData.scaleDenominators.length; i++) {
                // The key is 1 / denominator, which gives back mapParam.scale; for scale 0.0001
                // the map holds 0.0001 -> "10000.0".
                double resolution = 1.0d / metaData.scaleDenominators[i];
                scaleCaptionsMap.put(resolution, String.valueOf(metaData.scaleDenominators[i]));
            }
            metaData.scaleCaptionsMap = scaleCaptionsMap;//以分辨率位键值，比例尺倒数为值的图段
        }
        if (originalPoint != null) {
            // Origin, coordinate system and bounds are stored as fresh copies, while mapParam
            // below is kept by reference.
            metaData.originalPoint = new Point2D(originalPoint);//原点
        }
        if (mapParam.prjCoordSys != null) {
            metaData.prjCoordSys = new PrjCoordSys(mapParam.prjCoordSys);//投影坐标系
        }
        if (mapParam.bounds != null) {
            metaData.bounds = new Rectangle2D(mapParam.bounds);//地图大小
        }
        metaData.mapStatusHashCode = mapStatusHashCode;//地图状态哈希值
        metaData.mapParameter = mapParam;//地图参数
        metaData.mapName = mapParam.name;//地图名
        // outputOption must be non-null; only its format and transparency are read.
        metaData.tileFormat = outputOption.format; //输出图片格式
        metaData.transparent = outputOption.transparent; //是否透明
        return metaData;
    }

    @Override
    public ImageMetaData copy() {
        return new ImageMetaData(this);
    }

    @Override
    public TileType getTileType() {
        return TileType.Image;
    }

    @Override
    public void setTileType(TileType type) {
        // Only Image is accepted; null or any other tile type throws IllegalArgumentException.
        if (!TileType.Image.equals(type)) {
            throw new IllegalArgumentException();
        }

        super.setTileType(type);
    }

    @Override
    public boolean isCompatible(MetaData md) {
        // Metadata that is not image metadata is never compatible.
        if (!(md instanceof ImageMetaData)) {
            return false;
        }

        ImageMetaData myMetaData = (ImageMetaData) md;

        // StringUtils.equals treats two null map names as equal.
        if (!StringUtils.equals(this.mapName, md.mapName)) {
            return false;
        }

        if (!isDPICompatiable(myMetaData)) {
            return false;
        }

        if (this.tileWidth != md.tileWidth) {
            return false;
        }

        if (this.tileHeight != md.tileHeight) {
            return false;
        }

        if (this.transparent != myMetaData.transparent) {
            return false;
        }

        // The same format on both sides, null included, is compatible at once.
        if (this.tileFormat == myMetaData.tileFormat) {
            return true;
        }

        // For example, JPG_PNG here and PNG on the other side returns true, while JPG against PNG
        // falls through to false.
        if (this.tileFormat == OutputFormat.JPG_PNG && isJpgOrPng(myMetaData.tileFormat)) {
            return true;
        }

        if (myMetaData.tileFormat == OutputFormat.JPG_PNG && isJpgOrPng(this.tileFormat)) {
            return true;
        }

        return false;
    }


    boolean isJpgOrPng(OutputFormat format) {
        return format == OutputFormat.JPG || format == OutputFormat.PNG;
    }

    @Override
    public Tile tile(Rectangle2D bounds, Rectangle viewer, String tileId) {
        Tile tile = super.tile(bounds, viewer, tileId);
        // When the base class produces no tile, null is passed on unchanged.
        if (tile == null) {
            return null;
        }

        // formatName is the enum constant's name, or null when no format is set.
        tile.formatName = tileFormat != null ? tileFormat.name() : null;


        return tile;
    }
}
