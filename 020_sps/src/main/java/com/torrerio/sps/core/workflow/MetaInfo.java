/*
 * Holds descriptive metadata for a workflow: title, description, tags, summary, author, creation
 * and modification times, a thumbnail, product information and named groups of additional
 * key-value properties. Construction stamps both times with one reading of the current time and
 * fills the author from the operating-system user name. The timestamp setters turn null into the
 * current time, so created and lastUpdated are never null. Thumbnail text and image live in one
 * ThumbnailImage that is created with the object and reached only through delegating accessors.
 */
package com.torrerio.sps.core.workflow;

import cn.hutool.core.map.MapUtil;
import cn.hutool.system.SystemUtil;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaInfo {
    // 工作流标题
    private String title;
    // 工作流描述信息
    private String description;
    // 工作流关键词标签
    private List<String> tags;
    // 工作流说明
    private String summary;
    // 作者
    private String author;
    // 工作流创建日期
    private Long created;
    // 工作流最后修改日期
    private Long lastUpdated;
    // 缩略图
    private ThumbnailImage thumbnailImage = new ThumbnailImage();
    // 产品信息
    private Map<String, String> productInfos;
    // 其他额外的属性信息
    private Map<String, Map<String, String>> additionalInfosMap;

    /**
     * Starts with an empty additional-info map, so the product-info fallback in the main
     * constructor does not fire and productInfos stays null until it is set.
     */
    public MetaInfo() {
        this(new HashMap<>());
    }

    public MetaInfo(Map<String, Map<String, String>> additionalInfosMap) {
        // Passes null product infos, so a non-empty map supplies them from its "productInfos"
        // entry.
        this(additionalInfosMap, null);
    }

    public MetaInfo(Map<String, Map<String, String>> additionalInfosMap, Map<String, String> productInfos) {
        this.additionalInfosMap = additionalInfosMap;
        this.productInfos = productInfos;
        // Fallback applies only when the caller gave no product infos (null or empty) and the
        // additional map has content. Example: additionalInfosMap {"productInfos": {"name": "x"}}
        // with productInfos null yields productInfos {"name": "x"}; if that key is absent, a fresh
        // empty map is used instead.
        if (MapUtil.isNotEmpty(additionalInfosMap) && MapUtil.isEmpty(productInfos)) {
            this.productInfos = additionalInfosMap.getOrDefault("productInfos", new HashMap<>());
        }
        // Both timestamps share one reading, so a fresh object has created equal to lastUpdated.
        this.created = System.currentTimeMillis();
        this.lastUpdated = this.created;
        // Author defaults to the user name that Hutool's SystemUtil reports for the running JVM;
        // setAuthor can replace it.
        this.author = SystemUtil.getUserInfo().getName();
    }

    public void setAdditionalInfosMap(Map<String, Map<String, String>> additionalInfosMap) {
        this.additionalInfosMap = additionalInfosMap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        // A null argument is replaced by the current time rather than stored.
        this.created = created == null ? System.currentTimeMillis() : created;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        // Same null rule as setCreated: null becomes the current time.
        this.lastUpdated = lastUpdated == null ? System.currentTimeMillis() : lastUpdated;
    }

    public String getThumbnail() {
        // thumbnailImage has no setter and is created with the object, so delegation never meets a
        // null holder.
        return thumbnailImage.getThumbnail();
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnailImage.setThumbnail(thumbnail);
    }

    public BufferedImage getImage() {
        return thumbnailImage.getImage();
    }

    public void setImage(BufferedImage image) {
        this.thumbnailImage.setImage(image);
    }

    /**
     * 返回产品信息属性键值
     *
     * @return
     */
    public Map<String, String> getProductInfos() {
        return productInfos;
    }

    public void setProductInfos(Map<String, String> productInfos) {
        this.productInfos = productInfos;
    }

    /**
     * 返回所有附加属性值
     *
     * @return
     */
    public Map<String, Map<String, String>> getAdditionalInfos() {
        return additionalInfosMap;
    }

    /**
     * 根据指定的属性名称获取相应的属性值
     *
     * @param additionalInfosName 附加属性名称
     * @return 返回对应的属性键值
     */
    public Map<String, String> getAdditionalInfos(String additionalInfosName) {
        // Plain lookup by group name: an unknown name gives null, and a map set to null through
        // the constructor or setAdditionalInfosMap makes this throw NullPointerException.
        return additionalInfosMap.get(additionalInfosName);
    }
}
