/*
 * Chooses how the GetMap image bytes are produced from a rendered map image. When the viewer
 * aspect was adjusted, newInstance returns a StretchBuilder that carries the requested width,
 * height and an upper-case format name. Otherwise it returns a NotStretchBuilder. Either way it
 * sets mapImage before returning.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.Dimension;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;

/**
 * 由地图出图结果生成 GetMap 响应的图片数据。视口为适应范围宽高比调整过时，要把图片拉伸回请求的大小。
 */
abstract class WMSServiceImageDataBuilder {

    protected static final ResourceManager resource = new ResourceManager("com.torrerio.services.OGC");

    /**
     * Shared by every subclass to write localized log messages from the OGC resource bundle.
     */
    protected static final LocLogger locLogger = LogUtil.getLocLogger(WMSServiceImageDataBuilder.class, resource);

    protected OutputMapImage mapImage;

    /**
     * Subclasses encode mapImage into the response bytes and report failures as OGCException.
     */
    public abstract byte[] build() throws OGCException;

    /**
     * @param format 请求的 MIME 类型，如 image/png，拉伸时按其后缀（大写，如 PNG）编码
     */
    static WMSServiceImageDataBuilder newInstance(OutputMapImage mapImage, Dimension requestSize, String format,
            boolean isAdjustViewerAspect) {
        WMSServiceImageDataBuilder builder;
        if (isAdjustViewerAspect) {
            StretchBuilder stretchBuilder = new StretchBuilder();
            stretchBuilder.requestWidth = requestSize.width;
            stretchBuilder.requestHeight = requestSize.height;
            // For example, image/png yields png, which is upper-cased to PNG below. A format with
            // no slash is used whole, because lastIndexOf returns -1, and a null format becomes
            // PNG. The English locale keeps the upper-casing independent of the server's default
            // locale.
            String suffix = format == null ? "PNG" : format.substring(format.lastIndexOf('/') + 1);
            stretchBuilder.requestFormat = suffix.toUpperCase(Locale.ENGLISH);
            builder = stretchBuilder;
        } else {
            builder = new NotStretchBuilder();
        }
        builder.mapImage = mapImage;
        return builder;
    }
}
