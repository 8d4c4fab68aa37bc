package com.torrerio.services.components.spi;

/**
 * MVTSprite提供方提供的可用方法
 */
public interface SpritesAvailable {

    /**
     * 获取MVTSprite文本信息
     *
     * @param mapName
     *            地图名称
     * @param layerName
     *            要获取MVTSprite的名称
     * @return MVTSprite 的 JSON 文本
     */
    public String getMVTSpriteJson(String mapName, String layerName);

    /**
     * 获取SpriteResource资源
     *
     * @param mapName
     *            地图名称
     * @param spriteName
     *            SpriteResource名称
     * @return SpriteResource资源数据数组
     */
    public byte[] getMVTSpriteResource(String mapName,String spriteName);

    /**
     * 获取地图的Sprite列表
     *
     * @param mapName
     *            地图名称
     * @return MVTSprite列表
     */
    public String[] listMVTSprites(String mapName);
}
