/*
 * Serves the pieces an MVT style uses: style JSON by name, sprite list, JSON and resource bytes,
 * font bytes per stack, per-level resolution and DPI.
 */
package com.torrerio.services.components.spi;

import com.alibaba.fastjson.JSONObject;

public interface MVTTileset {

    JSONObject getMVTStyle(String style);

    String[] listMVTSprites();

    byte[] getSDFFonts(String format, String fontstack);

    String getMVTSpriteJson(String format);

    byte[] getMVTSpriteResource(String format);

    Double getResolutionByLevel(int level);

    double getDpi();
}
