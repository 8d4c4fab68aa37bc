package com.torrerio.iobjects.common.inputparams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CSVInputParams extends AbstractInputParams {

    /**
     * Same text as the inherited PATH, so the alias targets and the inherited path handling refer
     * to the same key.
     */
    private static final String PATH = "path";
    private static final String PRJ_SRID = "prjsrid";
    private static final String MODIFY_DES_FIELD_TYPES = "modifyDesFieldTypes";
    private static final String META_INFO_FILE_PATH = "metaInfoFilePath";
    private static final String GEO_FIELDS = "geofields";
    private static final String FIELDS = "fields";
    private static final String ID_FIELD = "idfield";
    private static final String FIRST_ROW_IS_FIELD = "firstRowIsField";

    public CSVInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        // Short and hyphenated aliases map to the expected names; "--gf=x,y" and
        // "--geo-fields=x,y" both end up as geofields.
        Map<String, String> mapping = new HashMap<>();
        mapping.put("p", PATH);
        mapping.put("url", PATH);
        mapping.put("f", FIELDS);
        mapping.put("geo-fields", GEO_FIELDS);
        mapping.put("gf", GEO_FIELDS);
        mapping.put("first-as-field", FIRST_ROW_IS_FIELD);
        mapping.put("faf", FIRST_ROW_IS_FIELD);
        mapping.put("id-field", ID_FIELD);
        mapping.put("if", ID_FIELD);
        mapping.put("des-field-type", MODIFY_DES_FIELD_TYPES);
        mapping.put("dft", MODIFY_DES_FIELD_TYPES);
        return mapping;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        // prjsrid and metaInfoFilePath have no alias and are recognized only by their own names,
        // in any letter case.
        Set<String> keySet = new HashSet<>();
        keySet.add(KEY_PROVIDER_TYPE);
        keySet.add(PATH);
        keySet.add(PRJ_SRID);
        keySet.add(MODIFY_DES_FIELD_TYPES);
        keySet.add(META_INFO_FILE_PATH);
        keySet.add(GEO_FIELDS);
        keySet.add(FIELDS);
        keySet.add(ID_FIELD);
        keySet.add(FIRST_ROW_IS_FIELD);
        return keySet;
    }

    @Override
    public String getProviderType() {
        return "csv";
    }
}
