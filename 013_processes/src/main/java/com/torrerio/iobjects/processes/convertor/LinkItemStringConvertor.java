/*
 * Turns a LinkItem into a JSON object and back. Name, foreign table and link filter are plain
 * strings. The connection info is nested as the string that
 * DatasourceConnectionInfoStringConvertor produces. Foreign keys, primary keys and link fields are
 * JSON arrays of strings. internalValueOf reads each field back under the same key with the
 * matching getter.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.LinkItem;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * LinkItem StringConvertor
 */
public class LinkItemStringConvertor extends TargetStringConvertor<LinkItem> {

    private static final String NAME_KEY = "Name";
    private static final String CONNECTION_INFO_KEY = "ConnectionInfo";
    private static final String FOREIGN_TABLE_KEY = "ForeignTable";
    private static final String LINK_FILTER_KEY = "LinkFilter";
    private static final String FOREIGN_KEYS_KEY = "ForeignKeys";
    private static final String PRIMARY_KEYS_KEY = "PrimaryKeys";
    private static final String LINK_FIELDS_KEY = "LinkFields";

    @Override
    protected String internalValueTo(LinkItem linkItem) {
        // A null item becomes an empty string.
        if (linkItem == null) return "";

        Map<String, Object> linkItemMap = new HashMap<>();
        linkItemMap.put(NAME_KEY, linkItem.getName());
        // The connection info is stored as a string, not as a nested object, so reading it back
        // must pass through the same convertor; a new convertor instance is created on each call.
        linkItemMap.put(CONNECTION_INFO_KEY, new DatasourceConnectionInfoStringConvertor().valueTo(linkItem.getConnectionInfo()));
        linkItemMap.put(FOREIGN_TABLE_KEY, linkItem.getForeignTable());
        linkItemMap.put(LINK_FILTER_KEY, linkItem.getLinkFilter());
        linkItemMap.put(FOREIGN_KEYS_KEY, linkItem.getForeignKeys());
        linkItemMap.put(PRIMARY_KEYS_KEY, linkItem.getPrimaryKeys());
        linkItemMap.put(LINK_FIELDS_KEY, linkItem.getLinkFields());

        return JSONObject.toJSONString(linkItemMap);
    }

    @Override
    protected LinkItem internalValueOf(String text) {
        LinkItem linkItem = new LinkItem();

        // Null or empty text gives a fresh LinkItem, not null.
        if (StringUtils.isNullOrEmpty(text)) {
            return linkItem;
        }

        JSONObject linkItemJson = JSONObject.parseObject(text);

        linkItem.setName(linkItemJson.getString(NAME_KEY));
        linkItem.setConnectionInfo(new DatasourceConnectionInfoStringConvertor().valueOf(linkItemJson.getString(CONNECTION_INFO_KEY)));
        linkItem.setForeignTable(linkItemJson.getString(FOREIGN_TABLE_KEY));
        linkItem.setLinkFilter(linkItemJson.getString(LINK_FILTER_KEY));
        // These three fields are read with getJSONArray, so the text must hold them as arrays, in
        // the form internalValueTo writes them.
        linkItem.setForeignKeys(linkItemJson.getJSONArray(FOREIGN_KEYS_KEY).toArray(new String[] {}));
        linkItem.setPrimaryKeys(linkItemJson.getJSONArray(PRIMARY_KEYS_KEY).toArray(new String[] {}));
        linkItem.setLinkFields(linkItemJson.getJSONArray(LINK_FIELDS_KEY).toArray(new String[] {}));

        return linkItem;
    }

    @Override
    public Class<LinkItem> getSourceType() {
        return LinkItem.class;
    }
}
