package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.util.VectorTileUtil;

/**
 * Tileset of vector tiles described by VectorMetaData and VectorTileInfo. It adds keyword queries,
 * reading and editing styles by name and type, listing all styles of a type, and symbol files
 * addressed either by symbol info or by symbol name plus output format.
 */
public interface VectorTileset extends Tileset<VectorMetaData, VectorTileInfo> {

	/**
	 * 关键字查询接口实现
	 * 
	 * @param keywordsQueryParameterSet
	 * @return QueryResult
	 */
	public QueryResult queryByKeywords(
			KeywordsQueryParameterSet keywordsQueryParameterSet);

	/**
     * 获取矢量风格
     *
     * @param styleName styleName
     * @param styleType styleType
     * @return queryResult
     */
    VectorStyleQueryResult getVectorStyle(String styleName,VectorStyleType styleType);

    /**
     * 编辑矢量风格
     * @param styleName
     * @param styleType
     * @param styleContent
     */
    void updateVectorStyle(String styleName, VectorStyleType styleType, String styleContent);

    /**
     * 获取指定类型的所有风格
     *
     * @param styleType styleType
     * @return VectorStyleQueryResult[]
     */
    VectorStyleQueryResult[] getAllVectorStyle(VectorStyleType styleType);

    /**
     * 更新矢量符号文件
     * 
     * @param symbolInfo 符号信息
     * @param symbolData 符号文件内容
     * @return 更新符号文件是否成功
     */
    boolean updateSymbolData(VectorTileUtil.VectorStyleSymbolInfo symbolInfo, byte[] symbolData);

    /**
     * 获取矢量符号库中的符号文件
     * 
     * @param symbolInfo 符号信息
     * @return 符号文件
     */
    byte[] getSymbolData(VectorTileUtil.VectorStyleSymbolInfo symbolInfo);

    /**
     * 根据符号名称和输出格式获取符号流
     * @param symbolName 符号名称
     * @param outputFormat 符号输出格式
     * @return 符号图片流
     */
    byte[] getSymbolData(String symbolName, OutputFormat outputFormat);

	
}
