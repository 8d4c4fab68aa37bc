/*
 * Serializable pair of image permission flags, both false unless set. Equality and hashing cover
 * both flags.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 影像服务组件配置类，配置到服务组件的 config 中：影像集合是否可编辑、影像能否下载。两者默认都不允许。
 */
public class ImageConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否可编辑 */
    private boolean editable = false;

    /** 是否可下载 */
    private boolean downloadable = false;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check returns false for null and lets subclass instances compare equal on
        // the two flags.
        if (!(obj instanceof ImageConfig)) {
            return false;
        }
        ImageConfig temp = (ImageConfig) obj;
        return new EqualsBuilder().append(this.editable, temp.editable).append(this.downloadable, temp.downloadable).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder adds 0 for true and 1 for false, so two false flags give (109 * 111 + 1)
        // * 111 + 1 = 1343101.
        return new HashCodeBuilder(109, 111).append(editable).append(downloadable).toHashCode();
    }
}
