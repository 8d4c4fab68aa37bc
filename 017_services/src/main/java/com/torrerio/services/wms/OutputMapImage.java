/*
 * Carries a rendered image in one shape whether it came from a map or an image service: a URL,
 * encoded bytes and a decoded image. The two factory methods copy the three references across and
 * reject null input with the source type's own exception. Equality and hash codes cover the URL,
 * the bytes by content and the image object.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.MapImage;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * 地图图片类。
 * 表示 MapImage 类和 ImageServiceImage 类输出类型的一致性。
 */
public class OutputMapImage implements Serializable {
    
    /**
     * 序列化版本
     */
    private static final long serialVersionUID = -6003042885379718675L;

    /**
     * 栅格数据的地址。
     * 服务端生成地图数据地址，例如： <br/>
     * http://localhost:8090/iServer/services/map-world/rest/maps/World<br/>
     * /image.png?viewBounds=%7B"leftBottom"%3A%7B"y"%3A0%2C"x"%3A0"}%2C"rightTop"%3A%7B"y"%3A300%2C"x"%3A300%7D%7D%26imageWidth%3D300%26imageHeight%3D300
     * 
     * 客户端可以使用浏览器访问查看地图数据，最好不要使用该变量操作地图数据。
     */

    public String imageUrl = null;

    /**
     * 栅格数据的字节数组。
     */
    public byte[] imageData;

    /**
     * 栅格数据。
     */
    public transient BufferedImage image;

    /**
     * 获取 MapImage 类转化后的地图图片类。
     * 
     * @param mapImage 是将要转化的地图图片类。
     * @return 根据 MapImage 类转化后的地图图片类。
     * @throws MapException 如果属性 mapImage 没被初始化，则抛出异常。
     */
    public static OutputMapImage getOutputMapImage(MapImage mapImage) throws MapException {
        if (mapImage == null) {
            throw new MapException("mapImage is null");
        }
        // The byte array and BufferedImage are shared with mapImage, not copied, so a change made
        // through either one shows in both.
        OutputMapImage image = new OutputMapImage();
        image.image = mapImage.image;
        image.imageData = mapImage.imageData;
        image.imageUrl = mapImage.imageUrl;
        return image;
    }

    /**
     * 获取 ImageServiceImage 类转化后的地图图片类。
     * 
     * @param imageServiceImage 是将要转化的地图图片类。
     * @return 根据 ImageServiceImage 类转化后的地图图片类。
     * @throws ImageException 如果属性 imageServiceImage 没被初始化，则抛出异常。
     */
    public static OutputMapImage getOutputImageserviceImage(ImageServiceImage imageServiceImage)
            throws ImageException {
        if (imageServiceImage == null) {
            throw new ImageException("imageServiceImage is null");
        }
        OutputMapImage image = new OutputMapImage();
        image.image = imageServiceImage.image;
        image.imageData = imageServiceImage.imageData;
        image.imageUrl = imageServiceImage.imageUrl;
        return image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // This checks for the exact class, so a subclass instance never equals an OutputMapImage,
        // even with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OutputMapImage that = (OutputMapImage) o;
        // imageData is compared element by element, so two separately read copies of the same
        // bytes are equal. image is transient, so after deserialization it is null, and equality
        // with the original depends on whether the original had one.
        return Objects.equals(imageUrl, that.imageUrl) &&
                Arrays.equals(imageData, that.imageData) &&
                Objects.equals(image, that.image);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(imageUrl, image);
        // The array hash is added separately because Objects.hash would hash the array by
        // identity. Equal contents must give equal hashes to match equals.
        result = 31 * result + Arrays.hashCode(imageData);
        return result;
    }
}
