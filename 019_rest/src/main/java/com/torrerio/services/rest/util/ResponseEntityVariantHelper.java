/*
 * Chooses the media type for a response by trying three sources in turn: the extension of the
 * request's last path segment, matched against the given mappings; then the first Accept header
 * entry with no wildcard; then the caller's default. getUrlPostfix finds the extension,
 * getPreferedVariant wraps the result in a new Variant, and no state is kept between calls.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.MediaTypeMappingInfo;

import java.util.List;

import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.representation.Variant;

/**
 * 确定应答实体的表述类型：先看请求地址的后缀（如 maps.json），按后缀与媒体类型的对应关系取媒体类型；没有可用的后缀时
 * 取 Accept 头中的第一个具体类型；都没有时用默认媒体类型。
 */
public class ResponseEntityVariantHelper {

    /**
     * @return the variant with the chosen media type; its media type is null when nothing applies
     */
    public Variant getPreferedVariant(Request request, MediaType defaultMediaType, List<MediaTypeMappingInfo> relationInfos) {
        Variant variant = new Variant();
        MediaType mediaType = null;
        String postfix = getUrlPostfix(request);
        if (postfix != null && relationInfos != null) {
            for (MediaTypeMappingInfo info : relationInfos) {
                // The match ignores case and the first matching mapping in list order wins, so the
                // list's order decides between mappings that share an extension.
                if (postfix.equalsIgnoreCase(info.getUrlPostfix())) {
                    mediaType = info.getMediaType();
                    // A match whose mapping has a null media type still ends the loop, so the
                    // Accept header is then consulted.
                    break;
                }
            }
        }
        if (mediaType == null && request != null) {
            // The true argument makes the header name match ignoring case.
            String accept = request.getHeaders().getFirstValue("Accept", true);
            if (accept != null) {
                for (String part : accept.split(",")) {
                    MediaType candidate = MediaType.valueOf(part.split(";")[0].trim());
                    if (candidate != null && !candidate.getName().contains("*")) {
                        mediaType = candidate;
                        break;
                    }
                }
            }
        }
        if (mediaType == null) {
            mediaType = defaultMediaType;
        }
        variant.setMediaType(mediaType);
        return variant;
    }

    /** The extension of the last path segment ("json" of ".../maps.json"), or null. */
    public static String getUrlPostfix(Request request) {
        if (request == null || request.getResourceRef() == null) {
            return null;
        }
        String segment = request.getResourceRef().getLastSegment();
        if (segment == null) {
            return null;
        }
        int dot = segment.lastIndexOf('.');
        // "maps.json" gives "json", "a.b.json" gives "json", and "maps" or "maps." give null.
        return dot < 0 || dot == segment.length() - 1 ? null : segment.substring(dot + 1);
    }
}
