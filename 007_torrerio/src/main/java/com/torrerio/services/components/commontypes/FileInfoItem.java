/*
 * One entry of a file listing: path, name and a directory flag. It has a field-by-field copy
 * constructor, and equality and hashing use the same three fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 文件或目录信息
 */
public class FileInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String filePath;

    public String fileName;

    public boolean isDirectory;

    public FileInfoItem() {
        super();
    }

    public FileInfoItem(FileInfoItem other) {
        this.filePath = other.filePath;
        this.fileName = other.fileName;
        this.isDirectory = other.isDirectory;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        FileInfoItem rhs = (FileInfoItem) obj;
        // Because isDirectory takes part, a file and a directory with the same path and name are
        // unequal.
        return new EqualsBuilder()
                .append(this.filePath, rhs.filePath)
                .append(this.fileName, rhs.fileName)
                .append(this.isDirectory, rhs.isDirectory).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the three fields in the same order equals compares them.
        return new HashCodeBuilder(2147, 2149)
                .append(this.filePath)
                .append(this.fileName)
                .append(this.isDirectory).toHashCode();
    }
}
