/*
 * Bundles the parameters of an image search: target collections, a bounding box, a time string, a
 * geometry with the spatial mode used against it, item ids, paging, returned fields, per-field
 * query conditions, sort order and two output flags. Array fields and the sort list are copied on
 * set. Arrays are copied again on get, while the sort list is handed out read-only, so callers
 * cannot change those stored values afterwards. A null passed to those setters leaves the previous
 * value in place. Equality and hash cover every field, comparing arrays by content.
 */
package com.torrerio.imageservice.restjsr.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 影像搜索请求
 */
public class SearchRequest implements Serializable {

    private static final long serialVersionUID = 5611817929127964941L;

    private String[] collections;
    private double[] bbox;
    private String datetime;
    private Geometry intersects;
    /**
     * Defaults to INTERSECT, so a request that never sets a mode uses that one.
     */
    private SpatialQueryMode spatialQueryMode = SpatialQueryMode.INTERSECT;
    private int[] ids;
    /**
     * Both paging values default to 0 when never set, and no range is checked here.
     */
    private int currentPage;
    private int pageSize;
    private FieldParam fields;
    /**
     * Marked transient, so Java serialization skips this map and a deserialized copy has a null
     * query.
     */
    private transient Map<String, QueryOperator> query;
    private List<SortParam> sortby;
    private boolean realHref;
    private boolean returnClipRegion;

    public double[] getBbox() {
        return bbox != null ? bbox.clone() : null;
    }

    public void setBbox(double[] bbox) {
        if (bbox != null) {
            this.bbox = bbox.clone();
        }
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Geometry getIntersects() {
        return intersects;
    }

    public void setIntersects(Geometry intersects) {
        this.intersects = intersects;
    }

    public String[] getCollections() {
        return collections != null ? collections.clone() : null;
    }

    public void setCollections(String[] collections) {
        if (collections != null) {
            this.collections = collections.clone();
        }
    }

    public int[] getIds() {
        return ids != null ? ids.clone() : null;
    }

    public void setIds(int[] ids) {
        if (ids != null) {
            this.ids = ids.clone();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public FieldParam getFields() {
        return fields;
    }

    public void setFields(FieldParam fields) {
        this.fields = fields;
    }

    public Map<String, QueryOperator> getQuery() {
        // Returns the stored map itself, not a copy, so changes made through it reach this
        // request.
        return query;
    }

    public void setQuery(Map<String, QueryOperator> query) {
        this.query = query;
    }

    public List<SortParam> getSortby() {
        // Gives an empty list instead of null when no sort order was set.
        return sortby != null ? Collections.unmodifiableList(sortby) : Collections.emptyList();
    }

    public void setSortby(List<SortParam> sortby) {
        if (sortby != null) {
            this.sortby = new ArrayList<>(sortby);
        }
    }

    public boolean isRealHref() {
        return realHref;
    }

    public void setRealHref(boolean realHref) {
        this.realHref = realHref;
    }

    public boolean isReturnClipRegion() {
        return returnClipRegion;
    }

    public void setReturnClipRegion(boolean returnClipRegion) {
        this.returnClipRegion = returnClipRegion;
    }

    public SpatialQueryMode getSpatialQueryMode() {
        return spatialQueryMode;
    }

    public void setSpatialQueryMode(SpatialQueryMode spatialQueryMode) {
        this.spatialQueryMode = spatialQueryMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchRequest that = (SearchRequest) o;
        return currentPage == that.currentPage && pageSize == that.pageSize
               && realHref == that.realHref && returnClipRegion == that.returnClipRegion
               && Arrays.equals(collections, that.collections) && Arrays.equals(bbox, that.bbox)
               && Objects.equals(datetime, that.datetime) && Objects.equals(intersects, that.intersects)
               && Arrays.equals(ids, that.ids) && Objects.equals(fields, that.fields)
               && Objects.equals(query, that.query) && Objects.equals(sortby, that.sortby)
               && spatialQueryMode == that.spatialQueryMode;
    }

    @Override
    public int hashCode() {
        // Arrays go in as Arrays.hashCode values so the hash agrees with the content-based
        // Arrays.equals used in equals.
        return Objects.hash(datetime, intersects, currentPage, pageSize, fields, query, spatialQueryMode,
                sortby, Arrays.hashCode(collections), Arrays.hashCode(bbox), Arrays.hashCode(ids), realHref,
                returnClipRegion);
    }
}
