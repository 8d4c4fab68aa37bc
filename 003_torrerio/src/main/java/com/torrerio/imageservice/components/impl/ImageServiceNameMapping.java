/*
 * Maps an Image to its collection names; given null, it returns a new empty list instead of
 * passing null on.
 */
package com.torrerio.imageservice.components.impl;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.NameMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>标题： 影像服务的名称映射，返回影像集合名称</p>
 */
public class ImageServiceNameMapping implements NameMapping<Image> {

    @Override
    public List<String> getNames(Image object) {
        if (object != null) {
            return object.getCollectionNames();
        } else {
            return new ArrayList<>();
        }
    }
}
