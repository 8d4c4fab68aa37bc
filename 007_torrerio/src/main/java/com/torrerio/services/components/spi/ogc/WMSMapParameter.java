/*
 * Holds the parameters of a WMS map request, read either from a map of upper-case request keys or
 * from another instance. The map constructor parses and normalizes each value. The copy
 * constructor gives the new instance its own arrays and geometry objects. equals and hashCode both
 * work over the same eighteen fields, and splitString is shared with subclasses for
 * comma-separated lists.
 */
package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.OGCTool;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WMSMapParameter implements Serializable {
    private static final long serialVersionUID = 4026821531932284718L;

    public WMSMapParameter() {
    };

    /**
     * A key absent from the map leaves its field null, which replaces the defaults for BGCOLOR and
     * EXCEPTIONS. HEIGHT, WIDTH and FORMAT must be present: Integer.parseInt throws
     * NumberFormatException on a missing or non-numeric value, and indexOf fails on a null format.
     */
    public WMSMapParameter(Map<String, String> mapParameters) {
        // 图片背景色
        String bgcolor = mapParameters.get("BGCOLOR");
        this.bgcolor = bgcolor;
        // 地图边界
        Rectangle2D r = OGCTool.convertBBOX2Rectangle2D(mapParameters.get("BBOX"));
        this.bounds = r;
        // 地图名称
        mapName = mapParameters.get("MAPNAME");
        // 所要显示的地图图层名称
        if (mapParameters.get("LAYERS") != null) {
            layers = splitString(mapParameters.get("LAYERS"), ",");
        }
        // 地图影像高度
        height = Integer.parseInt(mapParameters.get("HEIGHT"));
        // 地图影像宽度
        width = Integer.parseInt(mapParameters.get("WIDTH"));
        // 地图影像格式
        format = mapParameters.get("FORMAT");
        // Only the part after the first slash is kept, so "image/png" becomes "png"; a format with
        // no slash is stored unchanged.
        if (format.indexOf('/') != -1) {
            format = format.substring(format.indexOf('/') + 1);
        }

        this.bgcolor = mapParameters.get("BGCOLOR");
        if (mapParameters.get("STYLES") != null) {
            styles = splitString(mapParameters.get("STYLES"), ",");
        }
        // 地图是否是透明的
        transparent = "true".equalsIgnoreCase(mapParameters.get("TRANSPARENT"));
        // 异常信息的输出格式
        exceptions = mapParameters.get("EXCEPTIONS");
        // 地图的参考系
        srs = mapParameters.get("SRS");
        // sld 样式
        sldBody = mapParameters.get("SLD_BODY");
        // WMS_1_3_0 crs
        crs = mapParameters.get("CRS");
        // rule 参数
        rule = mapParameters.get("RULE");
        sqlFilter = mapParameters.get("SQLFILTER");
        layerDefs = mapParameters.get("LAYERDEFS");
    }

    /**
     * A null prototype is rejected with IllegalArgumentException, whose message comes from the
     * common resource bundle. Strings and primitives are assigned directly. The arrays are copied
     * with Arrays.copyOf and the points and rectangles are rebuilt through their copy
     * constructors, so the new instance holds none of the prototype's array or geometry objects.
     */
    public WMSMapParameter(WMSMapParameter prototype) {
        if (prototype == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
                    .getMessage("CommonUtil.checkArgument.null", "wmsmapParameter"));
        }

        this.mapName = prototype.mapName;
        this.width = prototype.width;
        this.height = prototype.height;

        if (prototype.layers != null) {
            this.layers = Arrays.copyOf(prototype.layers, prototype.layers.length);
        }

        if (prototype.center != null) {
            this.center = new Point2D(prototype.center);
        }

        if (prototype.entireBounds != null) {
            this.entireBounds = new Rectangle2D(prototype.entireBounds);
        }

        if (prototype.bounds != null) {
            this.bounds = new Rectangle2D(prototype.bounds);
        }

        if (prototype.styles != null) {
            this.styles = Arrays.copyOf(prototype.styles, prototype.styles.length);
        }

        this.srs = prototype.srs;
        this.transparent = prototype.transparent;
        this.bgcolor = prototype.bgcolor;
        this.exceptions = prototype.exceptions;
        this.format = prototype.format;
        this.sldBody = prototype.sldBody;
        this.crs = prototype.crs;
        this.rule = prototype.rule;
        this.sqlFilter = prototype.sqlFilter;
        this.layerDefs = prototype.layerDefs;
    }

    /**
     * Splits srcStr on sep, which String.split treats as a regular expression, and keeps the empty
     * pieces at both ends that a plain split would drop. With sep "," the sentinel is "-", the
     * character after ','. So "a,,b," becomes "-,a,,b,,-", which splits into [-, a, "", b, "", -];
     * dropping both sentinels gives [a, "", b, ""]. sep must be non-empty or charAt throws.
     */
    protected final String[] splitString(String srcStr, String sep) {
        /* 利用 sepTemp 包围待分割字符串，使首尾的空子串在分割时也能保留下来*/
        String sepTemp = null;
        /*sepTemp 取 sep 首字符的下一个字符*/
        sepTemp = (char) (((int) sep.charAt(0)) + 1) + "";
        String stringSave = sepTemp + sep + srcStr + sep + sepTemp;
        String[] results = stringSave.split(sep);
        // With a literal separator, results always has a sentinel at each end, and the copy below
        // starts at index 1 and skips both.
        String[] splitedStrings = new String[results.length - 2];
        System.arraycopy(results, 1, splitedStrings, 0, splitedStrings.length);

        return splitedStrings;
    }

    public String mapName;

    public int width;

    public int height;

    public String[] layers;

    public String[] styles;

    public String bgcolor = "0xFFFFFF";

    /**
     * The no-argument constructor keeps this full MIME type, while the map constructor stores only
     * the subtype, such as png.
     */
    public String format = "image/png";

    public Point2D center;

    public String srs;

    public Rectangle2D entireBounds;

    public Rectangle2D bounds;

    public boolean transparent = false;

    public String exceptions = "application/vnd.ogc.se_xml";

    public String sldBody;

    public String crs;

    public String rule;

    public String sqlFilter;

    /**
     * 图层数据过滤规则
     */
    public String layerDefs;

    /**
     * Covers the same fields as equalTo. HashCodeBuilder hashes array contents, so equal layer
     * lists held in different array objects give the same hash.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1201, 1203).append(mapName).append(width)
                .append(height).append(layers).append(center).append(entireBounds).append(bounds)
                .append(styles).append(srs).append(transparent).append(bgcolor)
                .append(exceptions).append(format).append(sldBody).append(crs).append(rule)
                .append(sqlFilter).append(layerDefs);

        return builder.toHashCode();
    }

    /**
     * Identity returns true at once; otherwise both preEqual and equalTo must hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        return preEqual(obj) && equalTo(obj);
    }

    /**
     * The direct superclass is Object, so this returns true and skips Object.equals, which would
     * accept only the same instance.
     */
    private boolean preEqual(Object obj) {
        if (WMSMapParameter.class.getSuperclass().equals(Object.class)) {
            return true;
        }

        return super.equals(obj);
    }

    /**
     * The instanceof test also accepts subclasses. EqualsBuilder compares the arrays element by
     * element, and only the fields declared in this class are compared.
     */
    private boolean equalTo(Object obj) {
        Object other = null;
        if (obj instanceof WMSMapParameter) {
            other = obj;
        } else {
            return false;
        }

        WMSMapParameter t = (WMSMapParameter) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.mapName, t.mapName).append(this.width, t.width)
                .append(this.height, t.height).append(this.layers, t.layers)
                .append(this.center, t.center).append(this.entireBounds, t.entireBounds)
                .append(this.bounds, t.bounds).append(this.styles, t.styles)
                .append(this.srs, t.srs).append(this.transparent, t.transparent)
                .append(this.bgcolor, t.bgcolor).append(this.exceptions, t.exceptions)
                .append(this.format, t.format).append(this.sldBody, t.sldBody)
                .append(this.crs, t.crs).append(this.rule, t.rule).append(this.sqlFilter, t.sqlFilter)
                .append(this.layerDefs, t.layerDefs);

        return builder.isEquals();
    }
}
