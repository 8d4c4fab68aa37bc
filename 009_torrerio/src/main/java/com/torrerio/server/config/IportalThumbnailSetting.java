/*
 * Serializable setting holding one string field, imageMagickPath; equals, hashCode and toString
 * all reflect over it, so two settings with the same path, or both null, are equal and hash alike.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户生成缩略图的设置：ImageMagick 程序的路径。
 */
public class IportalThumbnailSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imageMagickPath;

    public IportalThumbnailSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalThumbnailSetting(IportalThumbnailSetting source) {
        if (source == null) {
            return;
        }
        this.imageMagickPath = source.imageMagickPath;
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass() rather than using instanceof keeps equals symmetric: a subclass
        // instance and a base instance are never equal in either direction.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
