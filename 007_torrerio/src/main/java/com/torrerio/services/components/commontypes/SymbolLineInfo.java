/*
 * Holds an ordered list of SymbolLineItem entries for a symbol typed as SYMBOLLINE.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

public class SymbolLineInfo extends SymbolInfo {

    public List<SymbolLineItem> items;

    public SymbolLineInfo(int symbolId) {
        super(symbolId, SymbolType.SYMBOLLINE);
        this.items = new ArrayList<SymbolLineItem>();
    }

    /**
     * Appends at the end. ArrayList.add returns true and also accepts null.
     */
    public boolean addSymbolLineItem(SymbolLineItem item) {
        return this.items.add(item);
    }

}
