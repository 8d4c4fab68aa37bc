package com.torrerio.iobjects.common.inputparams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DSFRasterInputParams extends AbstractInputParams {

    private static final String URI = "uri";
    private static final String LAYER_NAME = "layerName";
    private static final String ZOOM_LEVEL = "zoomLevel";

    public DSFRasterInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("u", URI);
        mapping.put("layer-name", LAYER_NAME);
        mapping.put("l", LAYER_NAME);
        return mapping;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        Set<String> keySet = new HashSet<>();
        keySet.add(KEY_PROVIDER_TYPE);
        // uri is not in the inherited encryption key list, which names only path, so
        // encryptPartParams leaves it unchanged.
        keySet.add(URI);
        keySet.add(LAYER_NAME);
        // zoomLevel has no alias and is matched only by its own name, ignoring case.
        keySet.add(ZOOM_LEVEL);
        return keySet;
    }

    @Override
    public String getProviderType() {
        return "dsf-raster";
    }
}
