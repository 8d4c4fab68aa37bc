/*
 * Maps short Elasticsearch option names onto dotted configuration keys under provider type
 * "elasticsearch" and marks the node list for encryption. Aliases such as "cn" or "bse" become
 * full keys such as es.internal.es.cluster.name or es.batch.size.entries, and "table" becomes the
 * shared dataset key.
 */
package com.torrerio.iobjects.common.inputparams;

import cn.hutool.core.collection.ListUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElasticInputParams extends AbstractInputParams {

    /**
     * The expected names are dotted keys; any spelling of them in the command, ignoring case, is
     * normalized to exactly this form.
     */
    private static final String BATCH_SIZE_BYTES = "es.batch.size.bytes";
    private static final String BATCH_SIZE_ENTRIES = "es.batch.size.entries";
    private static final String MAPPING_ID = "es.mapping.id";
    private static final String CLUSTER_NAME = "es.internal.es.cluster.name";
    /**
     * number_of_replicas, number_of_shards, es.mapping.id and index have no alias and are accepted
     * only by name.
     */
    private static final String NUMBER_OF_REPLICAS = "number_of_replicas";
    private static final String PORT = "es.port";
    private static final String NUMBER_OF_SHARDS = "number_of_shards";
    private static final String NODES = "es.nodes";
    private static final String INDEX = "index";

    public ElasticInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("nodes", NODES);
        mapping.put("port", PORT);
        mapping.put("cluster-name", CLUSTER_NAME);
        mapping.put("cn", CLUSTER_NAME);
        mapping.put("batch-size-entries", BATCH_SIZE_ENTRIES);
        mapping.put("bse", BATCH_SIZE_ENTRIES);
        mapping.put("batch-size-bytes", BATCH_SIZE_BYTES);
        mapping.put("bsb", BATCH_SIZE_BYTES);
        mapping.put("table", KEY_DATASET);
        return mapping;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        Set<String> keySet = new HashSet<>();
        keySet.add(KEY_PROVIDER_TYPE);
        keySet.add(KEY_DATASET);
        keySet.add(BATCH_SIZE_BYTES);
        keySet.add(BATCH_SIZE_ENTRIES);
        keySet.add(MAPPING_ID);
        keySet.add(CLUSTER_NAME);
        keySet.add(NUMBER_OF_REPLICAS);
        keySet.add(PORT);
        keySet.add(NUMBER_OF_SHARDS);
        keySet.add(NODES);
        keySet.add(INDEX);
        return keySet;
    }

    @Override
    public String getProviderType() {
        return "elasticsearch";
    }

    @Override
    public List<String> getEncryptionKeyList() {
        // Only the nodes value is transformed. Since it is not path, the whole value goes to the
        // encryption function, and a null function turns it into "******".
        return ListUtil.toList(NODES);
    }
}
