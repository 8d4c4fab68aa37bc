/*
 * Serializable settings for building image pyramids: a compression type, a resampling technique,
 * whether to skip pyramids that already exist, and a task count. Both option sets are nested
 * enums, and equals and hashCode cover all four fields.
 */
package com.torrerio.imageservice.components;

import java.io.Serializable;
import java.util.Objects;

public class ImagePyramidOptions implements Serializable {
    private static final long serialVersionUID = -7748817056166329366L;
    public enum CompressionType {
        NONE, DEFLATE, JPEG, LZW
    }

    public enum ResamplingType {
        NEAREST, AVERAGE, GAUSS, CONJOINT
    }

    private CompressionType pyramidCompression;
    private ResamplingType pyramidResamplingTech;
    private boolean skipExistPyramid;
    private int taskCount;

    public CompressionType getPyramidCompression() {
        return pyramidCompression;
    }

    public void setPyramidCompression(CompressionType pyramidCompression) {
        this.pyramidCompression = pyramidCompression;
    }

    public ResamplingType getPyramidResamplingTech() {
        return pyramidResamplingTech;
    }

    public void setPyramidResamplingTech(ResamplingType pyramidResamplingTech) {
        this.pyramidResamplingTech = pyramidResamplingTech;
    }

    public boolean isSkipExistPyramid() {
        return skipExistPyramid;
    }

    public void setSkipExistPyramid(boolean skipExistPyramid) {
        this.skipExistPyramid = skipExistPyramid;
    }

    public int getTaskCount() { return taskCount; }

    public void setTaskCount(int taskCount) { this.taskCount = taskCount; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImagePyramidOptions that = (ImagePyramidOptions) o;
        // Objects.equals on the enum fields is null-safe and reduces to identity for non-null
        // constants. Two null compressions therefore count as equal, while null against NONE does
        // not.
        return skipExistPyramid == that.skipExistPyramid && taskCount == that.taskCount && Objects.equals(pyramidCompression, that.pyramidCompression) && Objects.equals(pyramidResamplingTech, that.pyramidResamplingTech);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pyramidCompression, pyramidResamplingTech, skipExistPyramid, taskCount);
    }
}
