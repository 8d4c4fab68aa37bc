/*
 * Carries a request to add an image: a file path, a raster type and a map of raster parameters,
 * held as a serializable bean whose equality and hash cover all three fields.
 */
package com.torrerio.imageservice.restjsr.commontypes;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 添加影像任务请求信息
 * 
 */
public class AddImageRequest implements Serializable {

    private static final long serialVersionUID = -9084278706154649720L;
    private String filePath;
    /**
     * Starts as the empty string instead of null, so a request that never sets a type still gives
     * a non-null value from getRasterType.
     */
    private String rasterType= StringUtils.EMPTY;
    private Map<String, String> rasterParams;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getRasterType() {
        return rasterType;
    }

    public void setRasterType(String rasterType) {
        this.rasterType = rasterType;
    }

    public Map<String, String> getRasterParams() {
        return rasterParams;
    }

    public void setRasterParams(Map<String, String> rasterParams) {
        // Keeps the caller's map itself rather than a copy, so later changes to that map show up
        // in this request and in its hash.
        this.rasterParams = rasterParams;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AddImageRequest that = (AddImageRequest) o;
        return Objects.equals(filePath, that.filePath)
               && Objects.equals(rasterType, that.rasterType)
               && Objects.equals(rasterParams, that.rasterParams);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, rasterType, rasterParams);
    }
}
