/*
 * Picture symbol wrapping a BufferedImage and typed as SYMBOLPICTURE. The image is stored by
 * reference, not copied.
 */
package com.torrerio.services.components.commontypes;

import java.awt.image.BufferedImage;

public class SymbolPictureInfo extends SymbolInfo {

    public BufferedImage image;

    public SymbolPictureInfo(int symbolId, BufferedImage image) {
        super(symbolId, SymbolType.SYMBOLPICTURE);
        this.image = image;
    }

}
