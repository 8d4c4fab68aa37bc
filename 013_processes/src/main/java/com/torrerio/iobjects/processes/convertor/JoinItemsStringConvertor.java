/*
 * Stores JoinItems as a JSON array of strings, and each string is one item's JSON object text from
 * JoinItemStringConvertor. Such arrays are parsed back item by item. Each item is therefore
 * encoded twice, for example ["{\"Name\":\"j1\",...}"].
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSON;
import com.torrerio.data.JoinItem;
import com.torrerio.data.JoinItems;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.List;

public class JoinItemsStringConvertor extends TargetStringConvertor<JoinItems> {

    /**
     * One shared instance serves every conversion in both directions.
     */
    private static JoinItemStringConvertor joinItemConvertor = new JoinItemStringConvertor();

    @Override
    protected String internalValueTo(JoinItems joinItems) {
        // A null collection and an empty one both give an empty string, never "[]".
        if (joinItems == null || joinItems.getCount() == 0) return "";
        String[] joinItemJsonArray = new String[joinItems.getCount()];
        for (int i = 0; i < joinItems.getCount(); i ++) {
            joinItemJsonArray[i] = joinItemConvertor.valueTo(joinItems.get(i));
        }
        return JSON.toJSONString(joinItemJsonArray);
    }

    @Override
    protected JoinItems internalValueOf(String text) {
        JoinItems result = new JoinItems();
        // Null or empty text gives an empty JoinItems, not null.
        if (StringUtils.isNullOrEmpty(text)) return result;

        // Each element is read as a string and handed to the item convertor, which matches the
        // format internalValueTo writes.
        List<String> joinItemJsonList = JSON.parseArray(text, String.class);
        joinItemJsonList.forEach((joinItemJson) -> result.add(joinItemConvertor.valueOf(joinItemJson)));
        return result;
    }

    @Override
    public Class<JoinItems> getSourceType() {
        return JoinItems.class;
    }
}
