/*
 * Serializable tiling description: tile width and height in pixels, tile format, origin point,
 * extent rectangle, DPI, CRS string, the list of levels of detail and a transparency flag. The
 * level list is copied on the way in and exposed read-only on the way out. equals and hashCode
 * cover all nine fields.
 */
package com.torrerio.imageservice.components;

import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ImageTileInfo implements Serializable {
    private static final long serialVersionUID = 9127224603364058675L;

    private int width;

    private int height;

    private TileFormat format;

    private Point2D origin;

    private Rectangle2D extent;

    private int dpi;

    private String crs;

    private List<LODInfo> levels;
    private boolean transparent;


    public Rectangle2D getExtent() {
        return extent;
    }

    public void setExtent(Rectangle2D extent) {
        this.extent = extent;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public TileFormat getFormat() {
        return format;
    }

    public void setFormat(TileFormat format) {
        this.format = format;
    }

    public Point2D getOrigin() {
        return origin;
    }

    public void setOrigin(Point2D origin) {
        this.origin = origin;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public String getCrs() {
        return crs;
    }

    public void setCrs(String crs) {
        this.crs = crs;
    }

    /**
     * Returns an unmodifiable view, not a copy. Callers cannot change it, but it reflects the
     * internal list. When no levels were set, the result is an empty list.
     */
    public List<LODInfo> getLevels() {
        return levels != null ? Collections.unmodifiableList(levels) : Collections.emptyList();
    }

    public void setLevels(List<LODInfo> lods) {
        // Copies the given list, so later changes to the caller's list do not leak in. A null
        // argument is ignored and keeps the previous levels.
        if (lods != null) {
            this.levels = new ArrayList<>(lods);
        }
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageTileInfo that = (ImageTileInfo) o;
        // levels is compared with List.equals, element by element, so the equals of LODInfo
        // decides whether the level lists match. A never-set (null) list differs from an empty
        // one.
        return width == that.width && height == that.height && dpi == that.dpi && transparent == that.transparent && format == that.format && Objects.equals(origin, that.origin) && Objects.equals(extent, that.extent) && Objects.equals(crs, that.crs) && Objects.equals(levels, that.levels);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields as equals, keeping equal instances' hash codes equal.
        return Objects.hash(width, height, format, origin, extent, dpi, crs, levels, transparent);
    }
}
