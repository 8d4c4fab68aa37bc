/*
 * Stores LinkItems as a JSON array of strings, each one the JSON object text that
 * LinkItemStringConvertor makes for one item. Such arrays are parsed back item by item.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.LinkItem;
import com.torrerio.data.LinkItems;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.List;

public class LinkItemsStringConvertor extends TargetStringConvertor<LinkItems> {

    private static final LinkItemStringConvertor linkItemConvertor = new LinkItemStringConvertor();

    @Override
    protected String internalValueTo(LinkItems linkItems) {
        // Only null gives an empty string. An empty collection gives "[]", which internalValueOf
        // turns back into an empty LinkItems.
        if (linkItems == null) return "";

        String[] listItemJsonArray = new String[linkItems.getCount()];
        for (int i = 0; i < linkItems.getCount(); i ++) {
            listItemJsonArray[i] = linkItemConvertor.valueTo(linkItems.get(i));
        }

        return JSONObject.toJSONString(listItemJsonArray);
    }

    @Override
    protected LinkItems internalValueOf(String text) {
        LinkItems result = new LinkItems();
        // Null or empty text gives an empty LinkItems rather than null.
        if (StringUtils.isNullOrEmpty(text)) return result;

        List<String> linkItemJsonList = JSONObject.parseArray(text, String.class);
        // Items are added in array order, so the order written by internalValueTo is kept.
        linkItemJsonList.forEach((linkItemJson) -> result.add(linkItemConvertor.valueOf(linkItemJson)));

        return result;
    }

    @Override
    public Class<LinkItems> getSourceType() {
        return LinkItems.class;
    }
}
