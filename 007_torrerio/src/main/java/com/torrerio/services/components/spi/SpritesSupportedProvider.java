/*
 * For a map given by its parameters, lists MVT sprite names, then returns one sprite's JSON or its
 * raw resource bytes by name.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.MapParameter;

/**
 * 按地图参数提供 MVT Sprite 的适配器实现此接口。
 */
public interface SpritesSupportedProvider {

    String[] listMVTSprites(MapParameter mapParameter);

    String getMVTSpriteJson(MapParameter mapParameter, String name);

    byte[] getMVTSpriteResource(MapParameter mapParameter, String name);
}
