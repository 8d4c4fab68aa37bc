package com.torrerio.imageservice.util;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceParameter;

/**
 * @Description 获取缓存文件的名称的工具类
 */
public interface ImageServiceCacheHelper {

    /**
     * 获取缓存图片名称
     * 如果禁用了缓存，直接返回一个随机名称
     */
    String getTempImageFileName(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption);

    /**
     * 获取缓存key
     */
    String getTempKey(ImageServiceParameter imageServiceParameter, ImageOutputOption outputOption);
}
