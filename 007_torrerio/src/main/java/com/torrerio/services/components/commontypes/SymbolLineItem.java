/*
 * Serializable pairing of a line colour and a border width, used as one entry of a SymbolLineInfo.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class SymbolLineItem implements Serializable {

    public Color lineColor;


    public double borderLineWidth;

    public SymbolLineItem(Color lineColor, double borderLineWidth) {
        super();
        this.borderLineWidth = 0;
        this.lineColor = lineColor;
        this.borderLineWidth = borderLineWidth;
    }

}
