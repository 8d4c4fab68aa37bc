package com.torrerio.services.rest.decoders;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.data.MediaType;

/**
 * 解码器：把某种媒体类型的请求体文本解码为 Java 对象。
 */
public abstract class Decoder {
    private volatile List<MediaType> supportedMediaTypes;

    protected abstract List<MediaType> createSupportedMediaTypes();

    public abstract <T> T toObject(String text, Class<T> targetClass) throws Exception;

    public abstract Map<String, Object> toMap(String text, Map<String, Class> nameClassMapping) throws Exception;

    public abstract <T> List<T> toList(String text, Class<T> elementClass) throws Exception;

    public abstract Set toSet(String text, Class elementClass) throws Exception;

    /**
     * The text decoded as a list, returned as an array of the element class; null for null text.
     */
    public Object toArray(String text, Class elementClass) throws Exception {
        List list = toList(text, elementClass);
        if (list == null) {
            return null;
        }
        Object[] array = (Object[]) Array.newInstance(elementClass, list.size());
        return list.toArray(array);
    }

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
    public boolean isDecodeAllow(MediaType mediaType) {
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
