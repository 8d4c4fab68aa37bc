/*
 * Turns a JoinItem into a JSON object with four string fields (name, join type, join filter and
 * foreign table) and rebuilds a JoinItem from such text. The join type goes through the
 * JoinType-to-String convertor taken from the shared Convertors registry, so both directions
 * depend on that convertor being registered. The constructor passes three of the keys to
 * addProperty, each with a caption and a description from ProcessesProperties and its value type.
 * The name key is not passed.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.JoinItem;
import com.torrerio.data.JoinType;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.utils.beans.BeanToJsonStringConvertor;

import java.util.HashMap;
import java.util.Map;

/**
 * JoinItem StringConvertor
 */
public class JoinItemStringConvertor extends BeanToJsonStringConvertor<JoinItem> {

    /**
     * Looked up once when the class loads, then shared by all instances in both directions.
     */
    private static IConvertor<JoinType, String> joinTypeConvertor = Convertors.instance().find(JoinType.class, String.class);

    /**
     * Each key is used both to write and to read, so renaming one stops older text from being read
     * back.
     */
    private static final String NAME_KEY = "Name";
    private static final String JOIN_TYPE_KEY = "JoinType";
    private static final String JOIN_FILTER_KEY = "JoinFilter";
    private static final String FOREIGN_TABLE_KEY = "ForeignTable";

    public JoinItemStringConvertor() {
        addProperty(FOREIGN_TABLE_KEY,
                getLocalizedString("Caption_ForeignTables"),
                getLocalizedString("Description_ForeignTables"),
                String.class);
        addProperty(JOIN_TYPE_KEY,
                getLocalizedString("Caption_JoinTypes"),
                getLocalizedString("Description_JoinTypes"),
                JoinType.class);
        addProperty(JOIN_FILTER_KEY,
                getLocalizedString("Caption_JoinFilters"),
                getLocalizedString("Description_JoinFilters"),
                String.class);
    }

    private String getLocalizedString(String key) {
        return ProcessesProperties.getString(key);
    }

    @Override
    protected String internalValueTo(JoinItem joinItem) {
        // A null item becomes an empty string, not a JSON object.
        if (joinItem == null) return "";

        Map<String, String> joinItemMap = new HashMap<>();
        joinItemMap.put(NAME_KEY, joinItem.getName());
        // The enum is stored as the text its registered convertor produces, and internalValueOf
        // turns that text back with the same convertor.
        joinItemMap.put(JOIN_TYPE_KEY, joinTypeConvertor.valueTo(joinItem.getJoinType()));
        joinItemMap.put(JOIN_FILTER_KEY, joinItem.getJoinFilter());
        joinItemMap.put(FOREIGN_TABLE_KEY, joinItem.getForeignTable());

        return JSONObject.toJSONString(joinItemMap);
    }

    @Override
    protected JoinItem internalValueOf(String text) {
        JoinItem result = new JoinItem();

        // Null or empty text gives a fresh JoinItem with its default values, never null.
        if (StringUtils.isNullOrEmpty(text)) {
            return result;
        }

        JSONObject joinItemJson = JSONObject.parseObject(text);

        // A key that is missing from the JSON reads as null through getString.
        result.setName(joinItemJson.getString(NAME_KEY));
        result.setJoinType(joinTypeConvertor.valueOf(joinItemJson.getString(JOIN_TYPE_KEY)));
        result.setJoinFilter(joinItemJson.getString(JOIN_FILTER_KEY));
        result.setForeignTable(joinItemJson.getString(FOREIGN_TABLE_KEY));

        return result;
    }

    @Override
    public Class<JoinItem> getSourceType() {
        return JoinItem.class;
    }
}
