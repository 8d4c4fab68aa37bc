/*
 * Supplies the HBase aliases and expected names to AbstractInputParams under provider type
 * "hbase", mapping short options onto dotted hbase.* keys and "table" onto the shared dataset key.
 */
package com.torrerio.iobjects.common.inputparams;

import cn.hutool.core.collection.ListUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HBaseInputParams extends AbstractInputParams {

    private static final String CATALOG = "hbase.catalog";
    private static final String ZOOKEEPERS = "hbase.zookeepers";
    private static final String CONFIG_PATHS = "hbase.config.paths";
    /**
     * hbase.coprocessor.url has no alias and is accepted only by that name, ignoring case.
     */
    private static final String COPROCESSOR_URL = "hbase.coprocessor.url";

    public HBaseInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("catalog", CATALOG);
        mapping.put("c", CATALOG);
        mapping.put("table", KEY_DATASET);
        mapping.put("zookeepers", ZOOKEEPERS);
        mapping.put("z", ZOOKEEPERS);
        // config-paths has no one-letter alias, unlike catalog and zookeepers.
        mapping.put("config-paths", CONFIG_PATHS);
        return mapping;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        Set<String> keySet = new HashSet<>();
        keySet.add(KEY_PROVIDER_TYPE);
        keySet.add(KEY_DATASET);
        keySet.add(CATALOG);
        keySet.add(ZOOKEEPERS);
        keySet.add(CONFIG_PATHS);
        keySet.add(COPROCESSOR_URL);
        return keySet;
    }

    @Override
    public String getProviderType() {
        return "hbase";
    }

    @Override
    public List<String> getEncryptionKeyList() {
        // Only the zookeepers value is passed, as a whole string, to the encrypt and decrypt
        // functions; path is not transformed for this provider.
        return ListUtil.toList(ZOOKEEPERS);
    }
}
