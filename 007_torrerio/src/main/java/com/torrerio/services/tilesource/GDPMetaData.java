/*
 * Image tile metadata for GDP caches, adding a cache version, a DPI that defaults to 96, a
 * first-level scale denominator and a config name. The copy constructor and copy() carry all four
 * fields. Equality adds the version, DPI and scale denominator to the ImageMetaData comparison,
 * and the hash uses the same fields, so configName affects neither. getTilesetId hashes only map
 * name, tile size, format and transparency.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * GDP 切片数据源描述类
 */
public class GDPMetaData extends ImageMetaData {

    public String cacheVersion;
    public double dpi = 96d;
    public double firstScaleDenominator = 5.916587109091312E08;
    public String configName;

    public GDPMetaData() {
    }

    public GDPMetaData(GDPMetaData gdpMetaData) {
        super(gdpMetaData);
        this.cacheVersion = gdpMetaData.cacheVersion;
        this.dpi = gdpMetaData.dpi;
        this.firstScaleDenominator = gdpMetaData.firstScaleDenominator;
        this.configName = gdpMetaData.configName;
    }

    /**
     * Only the version is taken from the caller; dpi and firstScaleDenominator keep their field
     * defaults and configName stays null.
     */
    public GDPMetaData(ImageMetaData metaData, String version) {
        super(metaData);
        this.cacheVersion = version;
    }

    @Override
    public GDPMetaData copy() {
        return new GDPMetaData(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GDPMetaData)) {
            return false;
        }

        // The inherited image and map fields are checked first, so the GDP fields are compared
        // only when those already match.
        if (!super.equals(obj)) {
            return false;
        }

        GDPMetaData md = (GDPMetaData) obj;
        return new EqualsBuilder()
                .append(this.cacheVersion, md.cacheVersion)
                .append(this.dpi, md.dpi)
                .append(this.firstScaleDenominator, md.firstScaleDenominator)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1113, 1115);
        builder.append(super.hashCode());
        builder.append(dpi);
        builder.append(firstScaleDenominator);
        builder.append(cacheVersion);
        return builder.toHashCode();
    }


    /**
     * 返回标识本 GDP 切片的 ID，ID 相等则表示是同一份切片。 <br />
     * 由地图名、切片宽高、切片格式和是否透明计算得出，不使用切片集名称。
     */
    @Override
    public String getTilesetId() {
        // Unlike the ImageMetaData version, this never returns the tileset name and never mixes in
        // DPI, so two caches that differ only in DPI get the same ID. A null tileFormat adds
        // nothing to the hash.
        String tilesetId;
        HashCodeBuilder builder = new HashCodeBuilder(110000001, 110000003);
        builder.append(this.mapName);
        builder.append(this.tileWidth);
        builder.append(this.tileHeight);
        if (this.tileFormat != null) {
            builder.append(this.tileFormat.name());
        }
        builder.append(transparent);
        int hash = builder.toHashCode();
        tilesetId = String.valueOf(hash);
        return tilesetId;
    }
}
