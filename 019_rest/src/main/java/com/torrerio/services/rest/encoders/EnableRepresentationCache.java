package com.torrerio.services.rest.encoders;

import java.util.Optional;

import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 *  编码器支持输出 representation 前缓存.
 *  
 */
public interface EnableRepresentationCache {
	/**
	 * 尝试根据请求获取缓存.
	 * 
	 * @param request
	 *            当前请求
	 * @param mediaType
	 *            输出媒体类型
	 * @return 缓存的 Representation, 如果没有缓存则为空.
	 */
	Optional<Representation> getCachedRepresentation(Request request, MediaType mediaType);

}
