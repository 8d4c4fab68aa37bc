/*
 * Links a URL suffix string to a Restlet MediaType, given either as an instance or registered by
 * name.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.util.Series;

/**
 * mediaType注册使用
 */
public class MediaTypeMappingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String urlPostfix;

	private MediaType mediaType;

	public MediaTypeMappingInfo() {
	}

	public String getUrlPostfix() {
		return this.urlPostfix;
	}

	public void setUrlPostfix(String urlPostfix) {
		this.urlPostfix = urlPostfix;
	}

	/**
	 * Builds a new MediaType from the stored name and description and a fresh Series holding the
	 * same Parameter entries. Adding or removing parameters on the result therefore leaves the
	 * stored type unchanged. Returns null when no type is stored.
	 */
	public MediaType getMediaType() {
		if (this.mediaType == null) {
			return null;
		}
		Series<Parameter> mediaTypeParams = this.mediaType.getParameters();
		if (mediaTypeParams != null) {
			List<Parameter> params = new ArrayList<Parameter>();
			params.addAll(mediaTypeParams);
			mediaTypeParams = new Series<Parameter>(Parameter.class, params);
		}
        return new MediaType(this.mediaType.getName(),
                mediaTypeParams, this.mediaType.getDescription());
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public MediaTypeMappingInfo(String urlPostfix, MediaType mediaType) {
		this.urlPostfix = urlPostfix;
		this.mediaType = mediaType;
	}

	/**
	 * Gets the type through Restlet's MediaType.register with a null description, which registers
	 * the name if Restlet does not know it yet.
	 */
	public MediaTypeMappingInfo(String urlPostfix, String name) {
		this.urlPostfix = urlPostfix;
		this.mediaType = MediaType.register(name, null);
	}



}
