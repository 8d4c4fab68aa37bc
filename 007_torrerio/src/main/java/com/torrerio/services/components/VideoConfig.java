/*
 * Serializable video configuration with no fields, so every instance equals every other and hashes
 * to one constant.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * @Title VideoConfig
 * @Description VideoConfig 类用于描述视频接口获取属性
 */
public class VideoConfig implements Serializable {

	private static final long serialVersionUID = 2024022801L;

	public VideoConfig() {
                
	}

	public VideoConfig(VideoConfig videoParameter) {
		if (null == videoParameter) {
            // The copy constructor copies nothing, but it still rejects a null source with
            // IllegalArgumentException.
            throw new IllegalArgumentException("parameter is null"); //$NON-NLS-1$
        }
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (!(obj instanceof VideoConfig)) {
			return false;
		}
		VideoConfig verify = (VideoConfig) obj;

		// An EqualsBuilder with nothing appended reports true, so any two instances are equal.
		return new EqualsBuilder().isEquals();

	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(2024022803, 2024022805).toHashCode();

	}

}
