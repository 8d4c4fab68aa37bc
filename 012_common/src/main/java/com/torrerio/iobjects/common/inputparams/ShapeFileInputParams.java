/*
 * Parameter set for shapefile input. The options p and url both alias the single path key, and the
 * provider type is shape, one of three registry names for this class.
 */
package com.torrerio.iobjects.common.inputparams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShapeFileInputParams extends AbstractInputParams {
    /**
     * The only canonical key besides providerType.
     */
    private static final String PATH_KEY = "path";

    public ShapeFileInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("p", PATH_KEY);
        map.put("url", PATH_KEY);
        return map;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        Set<String> set = new HashSet<>();
        set.add("providerType");
        set.add(PATH_KEY);
        return set;
    }

    @Override
    public String getProviderType() {
        return "shape";
    }
}
