package com.torrerio.iobjects.common.inputparams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GDBInputParams extends AbstractInputParams {

    private static final String NUM_PARTITIONS = "numPartitions";
    private static final String PATH = "path";

    public GDBInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("p", PATH);
        mapping.put("url", PATH);
        // Five aliases all target numPartitions. When several are given, putIfAbsent keeps the
        // first in map order, and an explicit numPartitions overrides them all.
        mapping.put("num-parts", NUM_PARTITIONS);
        mapping.put("n", NUM_PARTITIONS);
        mapping.put("min-part", NUM_PARTITIONS);
        mapping.put("m", NUM_PARTITIONS);
        mapping.put("minpartitions", NUM_PARTITIONS);
        mapping.put("table", KEY_DATASET);
        return mapping;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        Set<String> keySet = new HashSet<>();
        keySet.add(KEY_PROVIDER_TYPE);
        keySet.add(KEY_DATASET);
        keySet.add(PATH);
        keySet.add(NUM_PARTITIONS);
        return keySet;
    }

    @Override
    public String getProviderType() {
        return "gdb";
    }
}
