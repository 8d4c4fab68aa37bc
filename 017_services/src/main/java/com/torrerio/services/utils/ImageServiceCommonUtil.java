/*
 * Supplies full-extent bounds for coordinate systems that GeoTools cannot resolve. The properties
 * file is loaded once at class initialisation, and each lookup parses the requested entry on
 * demand.
 */
package com.torrerio.services.utils;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.cal10n.LocLogger;

/**
 * 影像服务与 WMTS 共用的工具：GeoTools 不认识的坐标系（如 EPSG:4490）的全球范围，取自配置 ImageServiceBounds.properties，
 * 每行 EPSG 编码=left,bottom,right,top。
 */
public final class ImageServiceCommonUtil {

    private static final String BOUNDS_CONFIG = "ImageServiceBounds.properties";

    private static final LocLogger logger = LogUtil.getLocLogger(ImageServiceCommonUtil.class);

    /**
     * Loaded in the static initialiser. A missing file, or an IOException that is only logged,
     * leaves this empty, and every lookup then returns null.
     */
    private static final Properties BOUNDS = loadBounds();

    private ImageServiceCommonUtil() {
    }

    private static Properties loadBounds() {
        Properties properties = new Properties();
        // The relative name is resolved against this class's package on the classpath.
        try (InputStream in = ImageServiceCommonUtil.class.getResourceAsStream(BOUNDS_CONFIG)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        return properties;
    }

    /**
     * 配置中该 EPSG 编码的范围，没有配置时返回 null。
     */
    public static Rectangle2D getBoundsByConfig(int epsgCode) {
        // The key is the decimal EPSG code, for example "4490".
        String value = BOUNDS.getProperty(String.valueOf(epsgCode));
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        // An entry without exactly four comma-separated parts is treated as not configured. For
        // example, "1,2,3" returns null.
        if (parts.length != 4) {
            return null;
        }
        // The values are trimmed and passed in file order: left, bottom, right, top.
        return new Rectangle2D(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
    }
}
