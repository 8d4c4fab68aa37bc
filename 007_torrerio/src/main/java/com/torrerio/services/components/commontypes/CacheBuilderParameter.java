/*
 * Plain serializable carrier of cache-building options: storage, output directory and name, thread
 * count, texture, vertex, pyramid and LOD settings. It has public fields and no logic or
 * initializers, so numbers start at 0, strings and the array at null, and flags at false.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 传入生成缓存的参数类
 */
public class CacheBuilderParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    public String storageType;
    public String outPutDir;
    public String cacheName;
    public int threadsCount;
    public String textureCompressType;
    public String idFieldName;
    public String categoryField;
    public String vertexOptimizationType;
    public String vertexWeightMode;
    public double filtrateThreshold;
    public String pyramidSplitType;
    public String s3mVersion;
    public String multiTextureMode;
    public String attributeExtentType;
    public String materialFile;
    public String cacheLimitTextureSize;
    public String textureProcessingType;
    public boolean buildNormalMap;
    public boolean buildOutLine;
    public boolean combineRepeatTextures;
    public boolean isInstance;
    public int lodSize;
    public double[] simplificationRate;

}
