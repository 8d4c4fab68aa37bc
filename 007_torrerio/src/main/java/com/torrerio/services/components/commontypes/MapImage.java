/*
 * Holds one generated map result: the drawing parameters that produced it, the rendered image or
 * its encoded bytes, a server URL, a custom JSON response and a timestamp. The copy constructor
 * gives the new object its own MapParameter and its own byte array. equals and hashCode use the
 * same five fields and leave the BufferedImage out of both.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地图对象
 */
public class MapImage implements Serializable {

    private static final long serialVersionUID = -3043077803433525459L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 地图图片
     */
    public BufferedImage image;
    /**
     * 地图图片在服务器上的URL
     */
    public String imageUrl;
    /**
     * 地图绘制的参数
     */
    public MapParameter mapParam;

    /**
     * 创建缓存的时间,代表请求的时间戳
     */
    public long lastModified;

    /**
     * 自定义服务端生成结果 json字符串
     */
    public String customResponse;

    /**
     * 生成地图的字节数组或者矢量数据的字节数组
     */
    public byte[] imageData;

    /**
     * 无参构造函数
     */
    public MapImage() {

    }

    /**
     * 拷贝构造函数
     *
     * @param mapImage 待拷贝的对象
     */
    public MapImage(MapImage mapImage) {
        if (mapImage == null) {
            // {0}[mapImage]的值不能为null。
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", MapImage.class.getName()));
        }
        // A null source parameter leaves mapParam null in the copy. Otherwise the MapParameter
        // copy constructor builds a separate instance instead of sharing the source's reference.
        if (mapImage.mapParam != null) {
            mapParam = new MapParameter(mapImage.mapParam);
        }

        imageUrl = mapImage.imageUrl;
        lastModified = mapImage.lastModified;
        customResponse = mapImage.customResponse;

        // The bytes are duplicated only when the source holds at least one. A null or zero-length
        // source array leaves imageData null here.
        if (mapImage.imageData != null && mapImage.imageData.length > 0) {
            imageData = Arrays.copyOf(mapImage.imageData, mapImage.imageData.length);
        }
    }

    /**
     * 构造函数
     *
     * @param mapParam 地图参数
     */
    public MapImage(MapParameter mapParam) {
        this.mapParam = mapParam;
    }

    @Override
    public int hashCode() {
        // Both seeds must be odd, because HashCodeBuilder rejects even ones. Appending the byte
        // array hashes its contents, which matches the content comparison in equals.
        return new HashCodeBuilder(59, 61).append(customResponse).append(imageUrl).append(imageData).append(lastModified)
                .append(mapParam).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapImage)) {
            return false;
        }
        MapImage rhs = (MapImage) obj;
        // EqualsBuilder compares imageData element by element, so two results whose identical
        // bytes sit in different arrays are equal. The image field is not compared.
        return new EqualsBuilder().append(customResponse, rhs.customResponse).append(imageUrl, rhs.imageUrl).append(lastModified, rhs.lastModified).append(imageData, rhs.imageData)
                .append(mapParam, rhs.mapParam).isEquals();
    }
}
