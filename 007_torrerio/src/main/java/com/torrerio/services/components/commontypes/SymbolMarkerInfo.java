/*
 * Marker-symbol description holding a fill colour, a border colour and a border width, typed as
 * SYMBOLMARKER.
 */
package com.torrerio.services.components.commontypes;

public class SymbolMarkerInfo extends SymbolInfo {

    public Color fillColor;

    public Color borderLineColor;

    public double borderLineWidth;

    public SymbolMarkerInfo(int symbolId) {
        super(symbolId, SymbolType.SYMBOLMARKER);
    }

}
