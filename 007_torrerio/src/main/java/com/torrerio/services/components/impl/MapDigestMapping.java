/*
 * Produces a digest string for a named map by passing the Map component's default map parameter to
 * Tool.computeObjectDigest. A failure, or a component that is not a Map, yields null instead of an
 * exception.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;

import org.slf4j.cal10n.LocLogger;

/**
 * 地图服务的摘要映射：摘要由地图的默认地图参数计算，地图参数变化时摘要随之变化。
 */
public class MapDigestMapping implements DigestMapping<Object> {
    /**
     * Message bundle behind the logger created on the next line.
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.components");

    private static final LocLogger logger = LogUtil.getLocLogger(MapDigestMapping.class, resourceManager);

    @Override
    public String getDigest(Object component, String mapName) {
        String digest = null;
        if (component instanceof Map) {
            try {
                digest = Tool.computeObjectDigest(((Map) component).getDefaultMapParameter(mapName));
            } catch (MapException e) {
                // Each failure is logged as a warning and leaves digest null, so callers must
                // handle a null result.
                logger.warn("MapDigestMapping.getDigest.getDefaultMapParameter.MapException");
            } catch (NotSerializableException e) {
                logger.warn("MapDigestMapping.getDigest.computeObjectDigest.NotSerializableException");
            }
        }
        return digest;
    }
}
