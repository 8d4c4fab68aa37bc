package com.torrerio.services.rest.encoders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * 编码器：把资源的 Java 对象编码为某种媒体类型的表述。
 */
public abstract class Encoder {
    private volatile List<MediaType> supportedMediaTypes;

    /**
     * 子类给出所支持的媒体类型。
     */
    protected abstract List<MediaType> createSupportedMediaTypes();

    /**
     * 把 Java 对象编码为指定媒体类型的表述。
     */
    public abstract Representation toRepresentation(MediaType mediaType, Object resourceObj);

    /**
     * The supported media types, made once by createSupportedMediaTypes; never null.
     */
    public List<MediaType> getSupportedMediaTypes() {
        if (supportedMediaTypes == null) {
            List<MediaType> created = createSupportedMediaTypes();
            supportedMediaTypes = created == null ? Collections.<MediaType>emptyList()
                    : Collections.unmodifiableList(new ArrayList<MediaType>(created));
        }
        return supportedMediaTypes;
    }

    /**
     * True when the media type is one of the supported ones (parameters such as charset are
     * ignored).
     */
    public boolean isEncodeAllow(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        for (MediaType supported : getSupportedMediaTypes()) {
            if (supported.equals(mediaType, true)) {
                return true;
            }
        }
        return false;
    }
}
