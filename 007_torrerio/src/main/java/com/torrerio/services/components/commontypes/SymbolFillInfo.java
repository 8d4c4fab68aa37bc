/*
 * A symbol of type SYMBOLFILL that collects its fill items in a list, which starts empty.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

/**
 * 填充符号集
 */
public class SymbolFillInfo extends SymbolInfo {

    public List<SymbolFillItem> items = new ArrayList<SymbolFillItem>();

    public SymbolFillInfo(int symbolId) {
        super(symbolId, SymbolType.SYMBOLFILL);
    }

    /**
     * 填充符号集追加符号
     * @param item 填充符号项
     * @return 是否添加成功
     */
    public boolean addSymbolFillItem(SymbolFillItem item) {
        // ArrayList.add always returns true, so this is true unless items has been replaced by
        // another List.
        return items.add(item);
    }

}
