/*
 * Parameter set for JDBC-accessed databases. It declares its canonical keys, the option names that
 * map onto them, the key set for the base class, and the provider type jdbc. getParams rewrites a
 * POSTGIS type to PGGIS, and passwd, host and user are the listed encryption keys.
 */
package com.torrerio.iobjects.common.inputparams;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库以及以 JDBC 方式访问的数据的输入参数封装.
 */
public class JDBCInputParams extends AbstractInputParams {

    public static final String KEY_DATABASE = "database";
    public static final String KEY_PREDICATES = "predicates";
    public static final String KEY_DBTYPE = "dbtype";
    public static final String KEY_HOST = "host";
    public static final String KEY_SCHEMA = "schema";
    public static final String KEY_PORT = "port";
    public static final String KEY_FETCHSIZE = "fetchsize";
    public static final String KEY_PARTITIONFIELD = "partitionField";
    public static final String KEY_PWD = "passwd";
    public static final String KEY_USER = "user";
    public static final String KEY_NUMPARTITIONS = "numPartitions";
    public static final String KEY_TNSNAME = "tnsname";
    public static final String KEY_READONLY = "readonly";
    public static final String KEY_USECOPYIN = "usecopyin";

    public JDBCInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        // Alias table, with option name on the left and canonical key on the right. For example,
        // password and pwd both become passwd, server becomes host, and table becomes dataset,
        // which has no constant here.
        Map<String, String> map = new HashMap<>();
        map.put("type", KEY_DBTYPE);
        map.put("t", KEY_DBTYPE);
        map.put("server", KEY_HOST);
        map.put("db-type", KEY_DBTYPE);
        map.put("db", KEY_DATABASE);
        map.put("u", KEY_USER);
        map.put("password", KEY_PWD);
        map.put("pwd", KEY_PWD);
        map.put("num-parts", KEY_NUMPARTITIONS);
        map.put("n", KEY_NUMPARTITIONS);
        map.put("numpartitions", KEY_NUMPARTITIONS);
        map.put("part-field", KEY_PARTITIONFIELD);
        map.put("partitionfield", KEY_PARTITIONFIELD);
        map.put("table", "dataset");
        map.put("readonly", KEY_READONLY);
        return map;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        // Canonical key set for this provider; providerType and dataset are literal strings here,
        // not constants.
        Set<String> set = new HashSet<>();
        set.add("providerType");
        set.add("dataset");
        set.add(KEY_DATABASE);
        set.add(KEY_PREDICATES);
        set.add(KEY_HOST);
        set.add(KEY_DBTYPE);
        set.add(KEY_SCHEMA);
        set.add(KEY_PORT);
        set.add(KEY_FETCHSIZE);
        set.add(KEY_PARTITIONFIELD);
        set.add(KEY_PWD);
        set.add(KEY_USER);
        set.add(KEY_NUMPARTITIONS);
        set.add(KEY_TNSNAME);
        set.add(KEY_READONLY);
        set.add(KEY_USECOPYIN);
        return set;
    }

    @Override
    public String getProviderType() {
        return "jdbc";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> result = super.getParams();
        // The check ignores case, so postgis or PostGIS becomes PGGIS. Any other value is returned
        // unchanged, without upper-casing, and so is a missing dbtype, since equalsIgnoreCase is
        // false for null.
        if (StrUtil.equalsIgnoreCase(result.get(KEY_DBTYPE), "POSTGIS")) {
            result.put(KEY_DBTYPE, "PGGIS");
        }
        return result;
    }

    @Override
    public List<String> getEncryptionKeyList() {
        // Builds a new list on each call, naming canonical keys rather than aliases.
        return ListUtil.toList(KEY_PWD, KEY_HOST, KEY_USER);
    }
}
