/*
 * Parameter set for workspaces, shaped like the SDX one. Aliases map onto server, type, database,
 * user and password, and a leading bare path becomes the server when none was given. getParams
 * fills in or normalises type. A missing type is taken from the server's file suffix, while a
 * given one is upper-cased with POSTGIS and PGGIS both turned into PGIS.
 */
package com.torrerio.iobjects.common.inputparams;

import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 工作空间的输入参数封装.
 */
public class WorkSpaceInputParams extends AbstractInputParams {

    public static final String KEY_SERVER = "server";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DRIVER = "driver";
    public static final String KEY_DATABASE = "database";
    public static final String KEY_USER = "user";
    public static final String KEY_PWD = "password";
    public static final String KEY_NAME = "name";

    public WorkSpaceInputParams(String paramsCommand) {
        super(paramsCommand);
    }

    @Override
    protected Map<String, String> initExpectedParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("s", KEY_SERVER);
        map.put("host", KEY_SERVER);     // 服务地址改为服务器地址.
        map.put("t", KEY_TYPE);
        map.put("db", KEY_DATABASE);
        map.put("u", KEY_USER);
        map.put("pwd", KEY_PWD);
        return map;
    }

    @Override
    protected Set<String> initExpectedKeySet() {
        // driver and name appear here, but no alias maps onto them.
        Set<String> set = new HashSet<>();
        set.add("providerType");
        set.add(KEY_DATABASE);
        set.add(KEY_SERVER);
        set.add(KEY_DRIVER);
        set.add(KEY_TYPE);
        set.add(KEY_USER);
        set.add(KEY_PWD);
        set.add(KEY_NAME);
        return set;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> result = super.getParams();
        // 自动根据文件后缀判断使用什么连接方式.
        if (!result.containsKey(KEY_TYPE)) {
            String server = result.get(KEY_SERVER).toLowerCase();
            if (server.endsWith(".smwu")) {
                result.put(KEY_TYPE, "SMWU");
            } else if (server.endsWith(".smw")) {
                result.put(KEY_TYPE, "SMW");
            } else if (server.endsWith(".sxwu")) {
                result.put(KEY_TYPE, "SXWU");
            } else if (server.endsWith(".sxw")) {
                result.put(KEY_TYPE, "SXW");
            } else {
                throw new IllegalArgumentException("required workspace type.");
            }
        } else {
            String databaseType = result.get(KEY_TYPE);
            // Both postgis spellings become PGIS, unlike SDX, which maps POSTGIS to PGGIS. The
            // later upper-casing leaves PGIS unchanged and turns, e.g., oraclePlus into
            // ORACLEPLUS.
            if (StrUtil.equalsIgnoreCase("POSTGIS", databaseType) || StrUtil.equalsIgnoreCase("PGGIS", databaseType)) {
                result.put(KEY_TYPE, "PGIS");
            }
            result.put(KEY_TYPE, result.get(KEY_TYPE).toUpperCase());
        }
        return result;
    }

    @Override
    public void resolveOriginCommand() {
        if (isResolved) {
            return;
        }
        super.resolveOriginCommand();
        // 没有服务地址 则尝试从命令的第一个参数中获取.
        if (!resolvedMap.containsKey(KEY_SERVER)) {
            // Same fallback as SDXInputParams: the text before the first " --", then before the
            // first " -", becomes the server. This happens only if, after backslashes become
            // slashes, it matches the path pattern.
            String[] paramSplits = this.paramsCommand.split(" --");
            if (paramSplits.length < 1) {
                return;
            }

            paramSplits = paramSplits[0].split(" -");
            if (paramSplits.length < 1) {
                return;
            }

            String firstParam = paramSplits[0].replace("\\", "/");
            if (firstParam.matches("([a-zA-Z]:)?(/[a-zA-Z0-9\\u4e00-\\u9fa5_.-]+)+/?")) {
                // 符合路径格式.
                resolvedMap.put(KEY_SERVER, firstParam);
            }
        }
    }



    @Override
    public String getProviderType() {
        return "workspace";
    }
}
