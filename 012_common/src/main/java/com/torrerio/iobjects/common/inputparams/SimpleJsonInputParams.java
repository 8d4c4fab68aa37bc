/*
 * Parameter set for simple JSON input, mapping short and hyphenated option names onto four
 * camel-case keys: path, minPartitions, metaInfo and idField.
 */
package com.torrerio.iobjects.common.inputparams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SimpleJson 输入参数.
 */
public class SimpleJsonInputParams extends AbstractInputParams {

    private static final String PATH_KEY = "path";
    private static final String MIN_PARTITIONS_KEY = "minPartitions";
    private static final String META_INFO_KEY = "metaInfo";
    private static final String ID_FIELD_KEY = "idField";

    public SimpleJsonInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("p", PATH_KEY);// -p 就是-path,全拼
        map.put("url", PATH_KEY);
        // min-part is the only alias for minPartitions, while meta-info and meta both give
        // metaInfo.
        map.put("min-part", MIN_PARTITIONS_KEY);
        map.put("meta-info", META_INFO_KEY);
        map.put("meta", META_INFO_KEY);
        map.put("id-field", ID_FIELD_KEY);
        return map;
    }


    @Override
    protected Set<String> initExpectedKeySet() {
        Set<String> set = new HashSet<>();
        // providerType is a literal key accepted alongside the four constants.
        set.add("providerType");
        set.add(PATH_KEY);
        set.add(MIN_PARTITIONS_KEY);
        set.add(META_INFO_KEY);
        set.add(ID_FIELD_KEY);
        return set;
    }


    @Override
    public String getProviderType() {
        // The registry also maps simple-json to this class, but this method returns only the
        // unhyphenated form.
        return "simplejson";
    }
}
