/*
 * Supplies the DSF aliases and expected names to AbstractInputParams under provider type "dsf",
 * which counts as a local file provider for path prefixing.
 */
package com.torrerio.iobjects.common.inputparams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DSFInputParams extends AbstractInputParams {

    private static final String PATH = "path";
    private static final String BOUNDS = "bounds";
    private static final String FIELDS = "fields";
    private static final String INDEXER = "indexer";

    public DSFInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("p", PATH);
        mapping.put("url", PATH);
        mapping.put("b", BOUNDS);
        // result-fields is the only alias for fields; indexer has none and matches only by its own
        // name, in any case.
        mapping.put("result-fields", FIELDS);
        return mapping;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        Set<String> keySet = new HashSet<>();
        keySet.add(KEY_PROVIDER_TYPE);
        keySet.add(PATH);
        keySet.add(BOUNDS);
        keySet.add(FIELDS);
        keySet.add(INDEXER);
        return keySet;
    }

    @Override
    public String getProviderType() {
        return "dsf";
    }
}
