/*
 * Maps an image service object to a digest string. It asks an Image for its default request
 * parameter under the given name and hashes that parameter with Tool.computeObjectDigest. Failures
 * are logged as warnings and yield null.
 */
package com.torrerio.imageservice.components.impl;

import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>标题： 影像服务的摘要映射</p>
 */
public class ImageServiceDigestMapping implements DigestMapping<Object> {
    /**
     * Shared by all instances. It supplies the ImageServiceResource bundle that the logger below
     * is built from, and static fields initialize in textual order, so it exists first.
     */
    private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(ImageServiceDigestMapping.class, resourceManager);

    @Override
    public String getDigest(Object object, String s) {
        String digest = null;
        // Any input that is not an Image, null included, skips straight to returning null.
        if (object instanceof Image) {
            try {
                digest = Tool.computeObjectDigest(((Image) object).getDefaultImageServiceParameter(s));
            } catch (ImageException e) {
                logger.warn("ImageServiceDigestMapping.getDigest.getDefaultMapParameter.ImageException");
            } catch (NotSerializableException e) {
                logger.warn("ImageServiceDigestMapping.getDigest.computeObjectDigest.NotSerializableException");
            }
        }
        return digest;
    }
}
