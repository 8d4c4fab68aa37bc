/*
 * Bundles the conditions of an image query: a plain query parameter with a rectangle, an
 * intersecting geometry, a spatial query mode and paging, plus flags for creating a thumbnail,
 * overwriting one of the same name and returning a clip region. The three constructors each set a
 * different subset of fields and leave the rest at their defaults. After construction every field
 * is read and written through a getter and setter pair without validation. equals and hashCode
 * cover all ten fields, so parameters built through different constructors but holding the same
 * values compare equal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>包含查询条件与图片矢量下载里面的条件
 */
public class ImageQueryParameter implements Serializable {

    private static final long serialVersionUID = 7714161385638627174L;

    /**
     * 影像名称
     */
    private String name;

    /**
     * 查询参数
     */
    private QueryParameter queryParameter;

    /**
     * 查询的矩形范围
     */
    private Rectangle2D bounds;

    /**
     * 查询的空间范围
     */
    private Geometry intersects;

    /**
     * 空间查询模式
     */
    private SpatialQueryMode queryMode;

    /**
     * 当前页
     */
    private int currentPage;

    /**
     * 每页大小
     */
    private int pageSize;

    /**
     * 是否生成缩略图
     */
    private boolean createThumbnail;

    /**
     * 是否覆盖缩略图（同名缩略图）
     */
    private boolean overwriteThumbnail;

    /**
     * 是否返回裁剪区域
     */
    private boolean returnClipRegion = false;

    /**
     * 默认构造函数
     */
    public ImageQueryParameter() {

    }

    /**
     * @param name               影像名称
     * @param queryParameter     查询参数
     */
    public ImageQueryParameter(String name, QueryParameter queryParameter) {
        // The other fields keep their defaults: null bounds, intersects and queryMode, zero page
        // and page size, and false for every flag.
        this.name = name;
        this.queryParameter = queryParameter;
    }

    /**
     * @param name               影像名称
     * @param queryParameter     查询范围参数
     * @param bounds             查询的矩形范围
     * @param intersects         查询的空间范围
     * @param currentPage        当前页
     * @param pageSize           每页大小
     * @param createThumbnail    是否生成缩略图
     * @param overwriteThumbnail 是否覆盖缩略图
     */
    public ImageQueryParameter(String name, QueryParameter queryParameter, Rectangle2D bounds, Geometry intersects,
                               int currentPage, int pageSize, boolean createThumbnail, boolean overwriteThumbnail) {
        this.name = name;
        this.queryParameter = queryParameter;
        // This form takes no query mode and no clip-region argument, so queryMode stays null and
        // returnClipRegion stays false.
        this.bounds = bounds;
        this.intersects = intersects;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.createThumbnail = createThumbnail;
        this.overwriteThumbnail = overwriteThumbnail;
    }

    /**
     * @param name             影像名称
     * @param queryParameter   查询范围参数
     * @param bounds           查询的矩形范围
     * @param intersects       查询的空间范围
     * @param queryMode        空间查询模式
     * @param currentPage      当前页
     * @param pageSize         每页大小
     * @param createThumbnail  是否生成缩略图
     * @param returnClipRegion 是否返回裁剪区域
     */
    public ImageQueryParameter(String name, QueryParameter queryParameter, Rectangle2D bounds, Geometry intersects,
                               SpatialQueryMode queryMode, int currentPage, int pageSize, boolean createThumbnail,
                               boolean returnClipRegion) {
        this.name = name;
        this.queryParameter = queryParameter;
        this.bounds = bounds;
        this.intersects = intersects;
        // This form takes a query mode and a clip-region flag but no overwrite flag, so
        // overwriteThumbnail stays false.
        this.queryMode = queryMode;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.createThumbnail = createThumbnail;
        this.returnClipRegion = returnClipRegion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QueryParameter getQueryParameter() {
        return queryParameter;
    }

    public void setQueryParameter(QueryParameter queryParameter) {
        this.queryParameter = queryParameter;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Any int is accepted; the page number is not checked for negatives or against pageSize.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Any int is accepted, including zero or negative sizes.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isCreateThumbnail() {
        return createThumbnail;
    }

    public void setCreateThumbnail(boolean createThumbnail) {
        this.createThumbnail = createThumbnail;
    }

    public boolean isReturnClipRegion() {
        return returnClipRegion;
    }

    public void setReturnClipRegion(boolean returnClipRegion) {
        this.returnClipRegion = returnClipRegion;
    }

    public Geometry getIntersects() {
        return intersects;
    }

    public void setIntersects(Geometry intersects) {
        this.intersects = intersects;
    }

    public SpatialQueryMode getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(SpatialQueryMode queryMode) {
        this.queryMode = queryMode;
    }

    public boolean isOverwriteThumbnail() {
        return overwriteThumbnail;
    }

    public void setOverwriteThumbnail(boolean overwriteThumbnail) {
        this.overwriteThumbnail = overwriteThumbnail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison rules out null and subclass instances in one test.
        if (o == null || getClass() != o.getClass()) return false;
        ImageQueryParameter that = (ImageQueryParameter) o;
        // Primitives are compared first, then objects through Objects.equals, which treats two
        // nulls as equal; queryMode uses ==, so it matches only the same instance or two nulls.
        return currentPage == that.currentPage &&
                pageSize == that.pageSize &&
                createThumbnail == that.createThumbnail &&
                overwriteThumbnail == that.overwriteThumbnail &&
                returnClipRegion == that.returnClipRegion &&
                Objects.equals(name, that.name) &&
                Objects.equals(queryParameter, that.queryParameter) &&
                Objects.equals(bounds, that.bounds) &&
                Objects.equals(intersects, that.intersects) &&
                queryMode == that.queryMode;
    }

    @Override
    public int hashCode() {

        // Objects.hash boxes the primitives and hashes the same ten fields equals compares, so
        // equal parameters always hash alike.
        return Objects.hash(name, queryParameter, bounds, intersects, queryMode, currentPage, pageSize,
                createThumbnail, overwriteThumbnail, returnClipRegion);
    }
}
