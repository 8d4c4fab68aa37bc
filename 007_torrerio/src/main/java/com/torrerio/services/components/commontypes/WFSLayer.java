/*
 * Describes a map layer backed by a WFS service, adding the service address, protocol version,
 * service type, request and type name to the base layer. The copy constructor hands inherited
 * fields to the superclass, and copy builds on it so that copies keep the WFSLayer type. Equality
 * and hashing combine the superclass result with these five strings.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WFSLayer extends Layer {

	private static final long serialVersionUID = -5208365514317794200L;

	/**
	 * WFS 类型图层的地址
	 */
	public String url;

	/**
	 * WFS 版本
	 */
	public String version;

	/**
	 * 服务类型
	 */
	public String service;

	/**
	 * 请求下载图层数据
	 */
	public String request;

	public String typeName;

	public WFSLayer() {
	}

	/**
	 * There is no null check here. A null argument reaches the superclass constructor and fails no
	 * later than the first field read below.
	 */
	public WFSLayer(WFSLayer wfsLayer) {
		super(wfsLayer);
		this.request = wfsLayer.request;
		this.service = wfsLayer.service;
		this.typeName = wfsLayer.typeName;
		this.url = wfsLayer.url;
		this.version = wfsLayer.version;
	}

	@Override
	public Layer copy() {
		WFSLayer copy = new WFSLayer(this);
		return copy;
	}

	@Override
	public int hashCode() {
		// 273 and 275 are odd, as HashCodeBuilder requires.
		HashCodeBuilder builder = new HashCodeBuilder(273, 275);
		builder.append(super.hashCode());
		builder.append(this.url);
		builder.append(this.version);
		builder.append(this.service);
		builder.append(this.request);
		builder.append(this.typeName);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (!(obj instanceof WFSLayer)) {
			return false;
		}

		WFSLayer wfsLayer = (WFSLayer) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.appendSuper(super.equals(obj));
		builder.append(this.url, wfsLayer.url);
		builder.append(this.version, wfsLayer.version);
		builder.append(this.service, wfsLayer.service);
		builder.append(this.request, wfsLayer.request);
		builder.append(this.typeName, wfsLayer.typeName);
		return builder.isEquals();
	}

}
