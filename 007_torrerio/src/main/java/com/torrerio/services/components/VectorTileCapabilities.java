package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;

/**
 * Serves MVT tiles plus the rendering resources clients need: styles, sprite images with their
 * JSON index, and glyph fonts. The tile and style reads declare MapException. The sprite and font
 * reads declare no checked exception, so callers get failures from those only as unchecked
 * exceptions or return values.
 */
public interface VectorTileCapabilities
{
	/**
	 * 获取矢量瓦片数据
	 * 根据用户传入的矢量瓦片参数，获取矢量瓦片数据
	 * @param vectorTileparameter 矢量瓦片参数
	 * @return 矢量瓦片数据的字节数组
	 * @throws MapException 当获取矢量瓦片失败时抛出此异常
	 */
	public byte[] getMVTTile(VectorTileParameter vectorTileparameter) throws MapException;
	
	/**
	 * 获取矢量瓦片样式
	 * 根据用户选择的矢量瓦片名，坐标系名，获取矢量瓦片样式。
	 * @param vectorTileName 配置中矢量瓦片名称
	 * @param layersID 配置中子图层ID，为空时表示所有子图层样式
	 * @param styleType 样式Json字符串返回类型
	 * @return 返回矢量瓦片的样式Json字符串
	 * @throws MapException 当获取矢量瓦片样式失败时抛出此异常
	 */
	public VectorStyle getVectorStyle(String vectorTileName,
			String[] layersID,VectorStyleType styleType)throws MapException;
	
	/**
	 * 获取矢量瓦片样式
	 * 根据用户选择的矢量瓦片名，坐标系名，获取矢量瓦片样式。
	 * @param vectorStyleParameter 矢量瓦片样式查询参数
	 * @return 返回矢量瓦片的VectorStyle对象
	 * @throws MapException 当获取矢量瓦片样式失败时抛出此异常
	 */
	public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter)throws MapException;

	/**
	 * 获取指定矢量文件中所有的 symbol 集合
	 * 根据矢量瓦片名，返回所有 symbol 图片名称
	 * @param vectorTileName 配置中矢量瓦片名称
	 * @return 图片名的列表
	 */
	public String[] listMVTSprites(String vectorTileName);

	/**
	 * 获取symbol 内容
	 * 获取根据 symbolName 获取相应的 image 参数
	 * @param vectorTileName 配置中矢量瓦片名称
	 * @param symbolName image 名称
	 * @return symbolName 对应的 image 参数
	 */
	public byte[] getMVTSpriteResource(String vectorTileName, String symbolName);

	/**
	 * 获取 sprite 索引信息
	 * 返回某个矢量文件的sprite 索引信息
	 * @param vectorTileName 配置中矢量瓦片名称
	 * @return sprite 索引信息的Json字符串
	 */
	public String getMVTSpriteJson(String vectorTileName, String jsonName);

	/**
	 * 获取符号渲染字符集
	 * 根据输入的字符集名获取符号渲染字符集
	 * @param vectorTileName 配置中矢量瓦片名称
	 * @param name Font 名称
	 * @param range Font 范围
	 * @return 符号渲染字符的字节数组
	 */
	public byte[] getMVTFonts(String vectorTileName, String name, String range);
	
}
