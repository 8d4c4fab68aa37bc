/*
 * Optional provider capability that returns font bytes for a data name and font file name.
 */
package com.torrerio.services.components.spi;

public interface SDFFontsSupportedProvider {
    public byte[] getSDFFonts(String dataName, String fontFileName);
}
