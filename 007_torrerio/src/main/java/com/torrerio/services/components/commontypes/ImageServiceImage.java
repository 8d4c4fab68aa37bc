/*
 * Holds one rendered image from the image service together with how it was produced: the request
 * parameters, the encoded bytes or decoded image, its URL, a custom response, cache flags, the
 * last-modified time and the output, drawing and raw raster fetching times. An instance is built
 * empty, around the parameters alone, or as a copy of another image. equals and hashCode compare
 * all eleven fields, with the byte array taken by content.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 图片服务图片类。
 * <p>
 * 主要用于地图服务绘制图片后，保存该图片需要用到的信息。
 * 可以通过复制已有对象或传递 ImageServiceParameter 对象来实例化。
 *
 */
public class ImageServiceImage implements Serializable {

    private final static ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 3142585663514448900L;

    /**
     * 用户自定义请求响应。
     */
    public String customResponse;
    /**
     * 地图服务图片。
     */
    public byte[] imageData;
    /**
     * 地图服务图片的 URL 地址
     */
    public String imageUrl;
    /**
     * 地图服务图片。
     */
    public BufferedImage image;
    /**
     * 地图服务图片最后一次修改时间。若同时存在内存缓存与文件缓存，则取两种缓存中的较小值。
     */
    public long lastModified;
    /**
     * 生产地图服务图片所要求的参数。
     */
    public ImageServiceParameter imageServiceParameter;
    /**
     * 缓存标识：是否添加过文件缓存。
     */
    public boolean isFileCached = false;
    /**
     * 缓存标识：是否已存在内存缓存。
     */
    public boolean isMemoryCached = false;
    /**
     * 输出地图服务图片所用的时间。
     */
    public long outputTime;
    /**
     * 生产当前地图服务图片所用的时间，该时间中包括了获取原始栅格数据的时间。
     */
    public long drawTime;
    /**
     * 获取原始栅格数据所用的时间。
     */
    public long getRawRasterDataTime;

    /**
     * 构造函数。
     */
    public ImageServiceImage() {
    }

    /**
     * 地图服务图片的复制构造函数。
     *
     * @param mapImage 地图服务图片类对象。
     */
    public ImageServiceImage(ImageServiceImage mapImage) {
        // A null source is rejected with a resource message naming this class.
        if (mapImage == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", ImageServiceImage.class.getName()));
        }
        if (mapImage.imageServiceParameter != null) {
            // The parameters get their own object, so altering the copy's request settings leaves
            // the source untouched.
            this.imageServiceParameter = new ImageServiceParameter(mapImage.imageServiceParameter);
        }
        this.imageUrl = mapImage.imageUrl;
        this.lastModified = mapImage.lastModified;
        this.customResponse = mapImage.customResponse;
        // The byte array, even an empty one, is copied by content, so equals matches the two.
        if (mapImage.imageData != null) {
            this.imageData = Arrays.copyOf(mapImage.imageData, mapImage.imageData.length);
        }
        // The BufferedImage is shared, not duplicated, so drawing into either object's image
        // changes both, and the image comparison in equals holds for the pair.
        this.image = mapImage.image;
        // Cache flags and timings are primitives copied by value.
        this.isFileCached = mapImage.isFileCached;
        this.isMemoryCached = mapImage.isMemoryCached;
        this.outputTime = mapImage.outputTime;
        this.drawTime = mapImage.drawTime;
        this.getRawRasterDataTime = mapImage.getRawRasterDataTime;
    }

    /**
     * 参数构造函数。
     *
     * @param mapParam 生产图片所要求的参数。
     */
    public ImageServiceImage(ImageServiceParameter mapParam) {
        // Only the parameters are set; the flags stay false, the times zero, and all image fields
        // null until they are filled in.
        this.imageServiceParameter = mapParam;
    }

    @Override
    public int hashCode() {
        // The byte array is hashed by content to match the content comparison in equals, so
        // hashing a large image walks every byte.
        HashCodeBuilder hcb = new HashCodeBuilder(59, 61)
                .append(this.customResponse)
                .append(this.imageUrl)
                .append(this.imageData)
                .append(this.image)
                .append(this.lastModified)
                .append(this.isFileCached)
                .append(this.isMemoryCached)
                .append(this.outputTime)
                .append(this.drawTime)
                .append(this.getRawRasterDataTime)
                .append(this.imageServiceParameter);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof admits subclass instances; null was already excluded above.
        if (!(obj instanceof ImageServiceImage)) {
            return false;
        }
        ImageServiceImage rhs = (ImageServiceImage) obj;
        // The comparison order differs from hashCode's but covers the same eleven fields, which is
        // all that consistency between the two needs.
        EqualsBuilder equalsBuilder = new EqualsBuilder().append(this.customResponse, rhs.customResponse)
                .append(this.imageUrl, rhs.imageUrl)
                .append(this.lastModified, rhs.lastModified)
                .append(this.outputTime, rhs.outputTime)
                .append(this.drawTime, rhs.drawTime)
                .append(this.getRawRasterDataTime, rhs.getRawRasterDataTime)
                .append(this.isFileCached, rhs.isFileCached)
                .append(this.isMemoryCached, rhs.isMemoryCached)
                .append(this.imageData, rhs.imageData)
                .append(this.image, rhs.image)
                .append(this.imageServiceParameter, rhs.imageServiceParameter);

        return equalsBuilder.isEquals();
    }

}
