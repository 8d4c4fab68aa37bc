package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 作为Arcgis REST接入服务返回数据封装类。
 */
public class ArcgisResourceInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM-computed default applies.
     */
    public ArcgisCacheInfo cacheInfo;

    /**
     * 摘要<br>
     * compressed 表示使用压缩的Protocol Bufferfs 格式，否则为非压缩quantized 格式
     */
    public String tileCompression;


	/** 
	 * 切图格式信息
	 */
    public int styleVersion;
}
