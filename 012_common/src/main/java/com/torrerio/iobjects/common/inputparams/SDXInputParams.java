/*
 * Parameter set for SDX data sources, with alias and key tables like the other providers plus two
 * extra steps. When no server option was given, resolveOriginCommand falls back to a leading bare
 * path as the server. getParams derives dbType from a .udb or .udbx server suffix when it is
 * absent, and otherwise upper-cases it, mapping POSTGIS to PGGIS. Password, server and user are
 * the listed encryption keys, and specialEncryptParamCheck returns false for a server that exists
 * on disk.
 */
package com.torrerio.iobjects.common.inputparams;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SDX 数据源的输入参数封装.
 */
public class SDXInputParams extends AbstractInputParams {

    public static final String KEY_SERVER = "server";
    public static final String KEY_DBTYPE = "dbType";
    public static final String KEY_DRIVER = "driver";
    public static final String KEY_DATABASE = "database";
    public static final String KEY_USER = "user";
    public static final String KEY_PWD = "password";
    public static final String KEY_ALIAS = "alias";
    public static final String KEY_NUM_PARTITIONS = "numPartitions";
    public static final String KEY_PARTITION_FIELD = "partitionField";
    public static final String KEY_ID_FIELD = "idField";
    public static final String KEY_DATASET = "dataset";
    public static final String KEY_PREDICATES = "predicates";
    public static final String KEY_BLOCKINGWRITE = "blockingWrite";
    public static final String KEY_MAX_CONN_POOL_NUM = "maxConnPoolNum";
    public static final String KEY_COMPRESS = "Compress";
    public static final String KEY_LAYER_NAME = "LayerName";

    public static final String KEY_PROVIDER_TYPE_SDX = "sdx";

    public SDXInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("s", KEY_SERVER);
        map.put("host", KEY_SERVER);     // 服务地址改为服务器地址.
        map.put("t", KEY_DBTYPE);
        map.put("db-type", KEY_DBTYPE);
        map.put("db", KEY_DATABASE);
        map.put("u", KEY_USER);
        map.put("pwd", KEY_PWD);
        map.put("a", KEY_ALIAS);
        map.put("num-parts", KEY_NUM_PARTITIONS);
        map.put("n", KEY_NUM_PARTITIONS);
        map.put("numpartitions", KEY_NUM_PARTITIONS);
        map.put("part-field", KEY_PARTITION_FIELD);
        map.put("partitionfield", KEY_PARTITION_FIELD);
        map.put("id-field", KEY_ID_FIELD);
        map.put("idfield", KEY_ID_FIELD);
        map.put("dt", KEY_DATASET);
        map.put("compress", KEY_COMPRESS);
        // Unlike the other aliases this one is camel-case, and it maps to the capitalised key
        // LayerName.
        map.put("layerName", KEY_LAYER_NAME);
        return map;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        Set<String> set = new HashSet<>();
        set.add("providerType");
        set.add(KEY_DATASET);
        set.add(KEY_DATABASE);
        set.add(KEY_PREDICATES);
        set.add(KEY_ID_FIELD);
        set.add(KEY_SERVER);
        set.add(KEY_ALIAS);
        set.add(KEY_DRIVER);
        set.add(KEY_BLOCKINGWRITE);
        set.add(KEY_PARTITION_FIELD);
        set.add(KEY_DBTYPE);
        set.add(KEY_USER);
        set.add(KEY_NUM_PARTITIONS);
        set.add(KEY_PWD);
        set.add(KEY_COMPRESS);
        set.add(KEY_LAYER_NAME);
        return set;
    }

    @Override
    public String getProviderType() {
        return "sdx";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> result = super.getParams();
        // 自动根据文件后缀判断使用什么连接方式.
        if (!result.containsKey(KEY_DBTYPE)) {
            String server = result.get(KEY_SERVER);
            if (server.toLowerCase().endsWith(".udb")) {
                result.put(KEY_DBTYPE, "UDB");
            } else if (server.toLowerCase().endsWith(".udbx")) {
                result.put(KEY_DBTYPE, "UDBX");
            } else {
                throw new IllegalArgumentException("required engine type.");
            }
        } else {
            if (StrUtil.equalsIgnoreCase(result.get(KEY_DBTYPE), "POSTGIS")) {
                result.put(KEY_DBTYPE, "PGGIS");
            }
            // Upper-casing runs after the POSTGIS check, so postgis ends as PGGIS and sqlplus as
            // SQLPLUS.
            result.put(KEY_DBTYPE, result.get(KEY_DBTYPE).toUpperCase());
        }
        return result;
    }

    @Override
    public void resolveOriginCommand() {
        // When the isResolved flag is set, the call does nothing.
        if (isResolved) {
            return;
        }
        super.resolveOriginCommand();
        // 没有服务地址 则尝试从命令的第一个参数中获取.
        if (!resolvedMap.containsKey(KEY_SERVER)) {
            // Takes the text before the first " --", then the text before the first " -". split
            // drops trailing empty pieces, so a command made only of separators gives an empty
            // array, which the length checks catch.
            String[] paramSplits = this.paramsCommand.split(" --");
            if (paramSplits.length < 1) {
                return;
            }

            paramSplits = paramSplits[0].split(" -");
            if (paramSplits.length < 1) {
                return;
            }

            String firstParam = paramSplits[0].replace("\\", "/");
            // Backslashes become slashes first. The pattern needs an optional drive letter and one
            // or more /segments of letters, digits, underscore, dot, hyphen or the listed Unicode
            // range. So D:\data\a.udbx is taken, but a.udbx or a path containing spaces is not.
            if (firstParam.matches("([a-zA-Z]:)?(/[a-zA-Z0-9\\u4e00-\\u9fa5_.-]+)+/?")) {
                // 符合路径格式.
                resolvedMap.put(KEY_SERVER, firstParam);
            }
        }
    }

    @Override
    public List<String> getEncryptionKeyList() {
        return ListUtil.toList(KEY_PWD, KEY_SERVER, KEY_USER);
    }

    @Override
    public boolean specialEncryptParamCheck(String key, String value) {
        // A server naming an existing file or directory returns false; any other key or value
        // returns true.
        if (StrUtil.equals(KEY_SERVER, key)) {
            return !FileUtil.exist(value);
        }
        return true;
    }
}
