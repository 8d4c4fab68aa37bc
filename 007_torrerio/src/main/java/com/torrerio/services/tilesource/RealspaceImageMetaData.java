/*
 * Holds the settings of a realspace image tile cache on top of what RealspaceMetaData provides:
 * paths, names, tile cell size, bounds, level-0 extent and the list of levels. The copy
 * constructor and copy() build an independent duplicate. getTileType and setTileType keep the tile
 * type at RealspaceImage. getTilesetId reduces name, tile size, origin and format to a numeric
 * text ID, and toConfigFile writes the fields out as the XML that
 * RealspaceImageTilesetBase.initMetadata reads. None of the fields declared in this class take
 * part in equals or hashCode.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RealspaceImageMetaData extends RealspaceMetaData {
  public String cacheName;   //缓存名称。
  public String netCachePath;  //网络缓存路径。
  public String localCachePath;  //本地缓存路径。
  public String storeType;  //缓存存储方式。
  public String description;  //描述文本。
  public String fileExtentName; //缓存文件的拓展名。
  public String type;    //缓存的类别。
  public String updateDataVersion;  //缓存对应的更新目录版本号。
  public double width;  //Tilemap的宽。
  public double height;  //Tilemap的高度。
  /**
   * initMetadata also copies this into tileWidth, so it feeds getTilesetId, and divides each
   * level's extent by it to get that level's resolution.
   */
  public int cellWidth; //切片宽度。
  public int cellHeight; //切片高度。
  /**
   * A level's resolution is this width halved once per level, then divided by cellWidth;
   * getTilePath runs that backwards to recover a level.
   */
  public double level0Width;  //0级缓存根切片的宽度代表的地理范围大小。
  public double level0Height;  //0级缓存根切片的高度代表的地理范围大小。
  /**
   * Filled in the order the Level elements appear; initMetadata builds one resolution and one
   * scale denominator per entry.
   */
  public int[] levels;  //缓存所属层级。

  public RealspaceImageMetaData() {
  }

  /**
   * The copy rebuilds bounds from its four edges and clones levels, so it shares neither with the
   * source. A null levels is copied as null.
   */
  public RealspaceImageMetaData(RealspaceImageMetaData metaData) {
    // A null argument throws within this call, before any field below is read; the parent
    // constructor also gives the copy its own userExtendFields map.
    super(metaData);
    this.cacheName = metaData.cacheName;
    this.netCachePath = metaData.netCachePath;
    this.localCachePath = metaData.localCachePath;
    this.storeType = metaData.storeType;
    this.description = metaData.description;
    this.fileExtentName = metaData.fileExtentName;
    this.type = metaData.type;
    this.updateDataVersion = metaData.updateDataVersion;
    this.width = metaData.width;
    this.height = metaData.height;
    this.cellWidth = metaData.cellWidth;
    this.cellHeight = metaData.cellHeight;
    if (metaData.bounds != null) {
      this.bounds = new Rectangle2D();
      this.bounds.setLeft(metaData.bounds.getLeft());
      this.bounds.setTop(metaData.bounds.getTop());
      this.bounds.setRight(metaData.bounds.getRight());
      this.bounds.setBottom(metaData.bounds.getBottom());
    }
    this.level0Width = metaData.level0Width;
    this.level0Height = metaData.level0Height;
    this.levels = metaData.levels == null ? null : metaData.levels.clone();
  }

  @Override
  public RealspaceImageMetaData copy() {
    // Returns the subclass type, so callers need no cast.
    return new RealspaceImageMetaData(this);
  }


  /**
   * Always RealspaceImage, whatever was passed to setTileType.
   */
  @Override
  public TileType getTileType() {
    return TileType.RealspaceImage;
  }

  /**
   * Only RealspaceImage is accepted; any other value, null included, throws
   * IllegalArgumentException before the parent setter runs.
   */
  @Override
  public void setTileType(TileType tileType) {
    if (!TileType.RealspaceImage.equals(tileType)) {
      throw new IllegalArgumentException();
    }
    super.setTileType(tileType);
  }

  /**
   * Appends mapName, tileWidth, tileHeight, origin y then x as 12-decimal text, and the tileFormat
   * name when set, in that order, since HashCodeBuilder depends on order; the ID is the decimal
   * text of the hash and may start with a minus sign. Origins that differ below 1e-12 round to the
   * same text, e.g. y 90 and 90.0000000000001 both give 90.000000000000, so they share an ID.
   * originalPoint must be non-null.
   */
  @Override
  public String getTilesetId() {
    HashCodeBuilder builder = new HashCodeBuilder(110000001, 110000003);
    builder.append(mapName);
    builder.append(tileWidth);//按照tileWidth + tileHeight的方式分割。
    builder.append(tileHeight);
    //原点按照0.000000000001的精度参与计算。
    builder.append(String.format("%.12f", originalPoint.y));
    builder.append(String.format("%.12f", originalPoint.x));
    if (null != this.tileFormat) {
      builder.append(this.tileFormat.name());
    }
    return String.valueOf(builder.toHashCode());
  }

  /**
   * Comparison is left to the parent chain; the paths, sizes and levels declared here are not
   * compared, so two objects differing only in those are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof RealspaceImageMetaData)) {
      return false;
    }

    return super.equals(obj) && equalsTileFormat((RealspaceImageMetaData) obj);
  }

  private boolean equalsTileFormat(RealspaceImageMetaData realspaceMetaData) {
    return new EqualsBuilder().append(tileFormat, realspaceMetaData.tileFormat).isEquals();
  }

  /**
   * Built from the parent hash alone, which keeps it consistent with equals: any pair equal here
   * is also equal in the parent.
   */
  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder(1117, 1119);
    builder.append(super.hashCode());
    return builder.toHashCode();
  }


  //返回metadata文件配置内容
  public String toConfigFile() {
    // Elements are written in the order initMetadata reads them. String values are XML-escaped
    // and go through %s, and a null field is written as the text null. bounds and levels must be
    // non-null.
    StringBuilder configStringBuilder = new StringBuilder();
    // The opening root element has no trailing newline; every element after it ends with one.
    configStringBuilder
        .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SuperMapCache_Unicode xmlns:sml=\"http://www.torrerio.com/SuperMapCache/sci3d\">");
    configStringBuilder.append(String.format("<sml:Version>%s</sml:Version>\n", this.tileRuleVersion));
    configStringBuilder.append(String.format("<sml:NetCachePath>%s</sml:NetCachePath>\n", StringEscapeUtils.escapeXml10(this.netCachePath)));
    configStringBuilder.append(String.format("<sml:LocalCachePath>%s</sml:LocalCachePath>\n", StringEscapeUtils.escapeXml10(this.localCachePath)));
    configStringBuilder.append(String.format("<sml:CacheName>%s</sml:CacheName>\n", StringEscapeUtils.escapeXml10(this.cacheName)));
    configStringBuilder.append(String.format("<sml:StoreType>%s</sml:StoreType>\n", StringEscapeUtils.escapeXml10(this.storeType)));
    configStringBuilder.append(String.format("<sml:Description>%s</sml:Description>\n", StringEscapeUtils.escapeXml10(this.description)));
    configStringBuilder.append(String.format("<sml:FileExtentName>%s</sml:FileExtentName>\n", StringEscapeUtils.escapeXml10(this.fileExtentName)));
    configStringBuilder.append(String.format("<sml:Type>%s</sml:Type>\n", StringEscapeUtils.escapeXml10(this.type)));
    configStringBuilder.append(String.format("<sml:UpdateDataVersion>%s</sml:UpdateDataVersion>\n", StringEscapeUtils.escapeXml10(this.updateDataVersion)));
    // Doubles go through %s, so a width of 256 prints as 256.0, which Double.parseDouble reads
    // back.
    configStringBuilder.append(String.format("<sml:Width>%s</sml:Width>\n", this.width));
    configStringBuilder.append(String.format("<sml:Height>%s</sml:Height>\n", this.height));
    // The cell sizes are ints and print without a decimal point, which Integer.parseInt in
    // initMetadata requires.
    configStringBuilder.append(String.format("<sml:CellWidth>%s</sml:CellWidth>\n", this.cellWidth));
    configStringBuilder.append(String.format("<sml:CellHeight>%s</sml:CellHeight>\n", this.cellHeight));

    configStringBuilder.append("<sml:Bounds>\n");
    configStringBuilder.append(String.format("<sml:Left>%s</sml:Left>\n", this.bounds.getLeft()));
    configStringBuilder.append(String.format("<sml:Top>%s</sml:Top>\n", this.bounds.getTop()));
    configStringBuilder.append(String.format("<sml:Right>%s</sml:Right>\n", this.bounds.getRight()));
    configStringBuilder.append(String.format("<sml:Bottom>%s</sml:Bottom>\n", this.bounds.getBottom()));
    configStringBuilder.append("</sml:Bounds>\n");

    configStringBuilder.append("<sml:Level0>\n");
    configStringBuilder.append(String.format("<sml:Level0Width>%s</sml:Level0Width>\n", this.level0Width));
    configStringBuilder.append(String.format("<sml:Level0Height>%s</sml:Level0Height>\n", this.level0Height));
    configStringBuilder.append("</sml:Level0>\n");

    configStringBuilder.append("<sml:Levels>\n");
    int[] indexs = this.levels;
    // One Level element per entry in array order, e.g. levels {0, 1, 2} writes three; an empty
    // array leaves Levels empty.
    for (int i = 0; i < indexs.length; i++) {
      configStringBuilder.append(String.format("<sml:Level>%s</sml:Level>\n", indexs[i]));
    }
    configStringBuilder.append("</sml:Levels>\n");

    configStringBuilder.append("</SuperMapCache_Unicode>\n");

    return configStringBuilder.toString();
  }
}
