/*
 * Names the kinds of mosaic extent, each with a title read from the image management resource
 * bundle.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import com.torrerio.iobjects.processes.utils.InternalResource;

public enum MosaicSubType {
	/**
	 * 外包矩形
	 */
	BOUNDARY,
	/**
	 * 工作范围
	 */
	CLIP,
	/**
	 * 内嵌矩形
	 */
	FOOTPRINT;
	
	public String getTitle() {
		// The key is "String_" plus the constant name, for example "String_CLIP".
		return InternalResource.loadString("String_" + this.name(),"processes_imagemanagement_resources");
	}

}
