/*
 * Maps a free-form parameter command to the IInputParams subclass that parses it, and converts
 * between command strings and key/value maps. A static registry ties lower-case provider names to
 * classes. createInputParams picks a class from that registry in three stages and builds it
 * through its single-String constructor: first the command prefix, then a --providertype= option,
 * then file suffixes or a server option. convertParamsCommand(String) has the chosen object
 * resolve the command and returns its parameter map. The Map overload goes the other way and
 * renders --key=value pairs.
 */
package com.torrerio.iobjects.common.inputparams;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 输入参数转换工具。
 */
public class InputParamsTools {

    /**
     * Registry of lower-case provider names to parser classes, and several names share one class:
     * shape, shapefile and shape-file all give ShapeFileInputParams. The static block fills it,
     * and the methods below only read it.
     */
    private static final Map<String, Class<? extends IInputParams>> providerClasses = new HashMap<>();
    private static final String providerTypeFormat = "--providertype={0}";

    static {
        // 注册内置的驱动.
        providerClasses.put("sdx", SDXInputParams.class);
        providerClasses.put("jdbc", JDBCInputParams.class);
        providerClasses.put("hbase", HBaseInputParams.class);
        providerClasses.put("simplejson", SimpleJsonInputParams.class);
        providerClasses.put("simple-json", SimpleJsonInputParams.class);
        providerClasses.put("dsf", DSFInputParams.class);
        providerClasses.put("dsf-raster", DSFRasterInputParams.class);
        providerClasses.put("gdb", GDBInputParams.class);
        providerClasses.put("shapefile", ShapeFileInputParams.class);
        providerClasses.put("shape-file", ShapeFileInputParams.class);
        providerClasses.put("shape", ShapeFileInputParams.class);
        providerClasses.put("csv", CSVInputParams.class);
        providerClasses.put("tiff", TIFFInputParams.class);
        providerClasses.put("elastic", ElasticInputParams.class);
        providerClasses.put("elasticsearch", ElasticInputParams.class);
        providerClasses.put("workspace", WorkSpaceInputParams.class);
        // SPI-discovered parsers are added under their lower-cased provider type with putIfAbsent.
        // They can add new names, but they never replace a built-in entry or one discovered
        // earlier.
        SPIUtils.foreachRemaining(IInputParams.class, param -> providerClasses
            .putIfAbsent(param.getProviderType().toLowerCase(), param.getClass()));
    }

    public static Map<String, String> convertParamsCommand(String paramsCommand) {
        IInputParams params = createInputParams(paramsCommand);
        // Null here means no class matched or construction failed, and the caller then gets an
        // empty map.
        if (params != null) {
            params.resolveOriginCommand();
            return params.getParams();
        }
        return new HashMap<>();
    }

    public static Map<String, Class<? extends IInputParams>> getMap() {
        // Returns a copy, so callers cannot add or remove registry entries.
        return new HashMap<>(providerClasses);
    }

    public static String convertParamsCommand(Map<String, Serializable> paramsCommandMap) {
        final String format = "--{0}={1}";
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, Serializable> entry : paramsCommandMap.entrySet()) {
            String key = entry.getKey();
            Serializable value = entry.getValue();
            // Entries whose value is null, or is rejected by StringUtils.isNullOrEmptyString, are
            // dropped. The rest are joined by single spaces in the map's iteration order, e.g.
            // {server=a.udbx, user=u} gives --server=a.udbx --user=u.
            if (value != null && !StringUtils.isNullOrEmptyString(value)) {
                if (builder.length() != 0) {
                    builder.append(" ");
                }

                // Values pass through MessageFormat, so a Number value gets the default locale's
                // grouping, e.g. 12345 becomes 12,345 under an English locale.
                builder.append(MessageFormat.format(format, key, value));
            }
        }

        return builder.toString();
    }

    public static IInputParams createInputParams(String paramsCommand) {
        return createInputParams(paramsCommand, providerClasses);
    }

    /**
     * The map argument shadows the static registry, so a caller can match against its own table.
     * The result is cast to T without a check.
     */
    public static <T extends IInputParams> T createInputParams(String paramsCommand,
            Map<String, Class<? extends T>> providerClasses) {
        T params = null;
        try {
            // Matching uses the trimmed, lower-cased command. A null command throws
            // NullPointerException here, and the catch below does not handle it.
            String lowerCommand = paramsCommand.trim().toLowerCase();
            // 先根据 paramsCommand 前缀找到需要使用的 providerType.
            Class<? extends IInputParams> providerClass = null;
            int matchedLength = -1;
            for (Map.Entry<String, Class<? extends T>> classEntry : providerClasses.entrySet()) {
                // The longest registered name that prefixes the command wins, and no separator is
                // needed after it. For example, dsf-raster /x matches both dsf and dsf-raster and
                // picks DSFRasterInputParams.
                if (lowerCommand.startsWith(classEntry.getKey()) && classEntry.getKey().length() > matchedLength) {
                    providerClass = classEntry.getValue();
                    matchedLength = classEntry.getKey().length();
                }
            }

            if (providerClass == null) {
                // 检查命令中是否含有 --providertype=类型.
                for (Map.Entry<String, Class<? extends T>> classEntry : providerClasses.entrySet()) {
                    // matchedLength is still -1 here, so any key whose --providertype= option
                    // appears qualifies and the longest one wins again. --providertype=shape-file
                    // also contains --providertype=shape, but shape-file is chosen.
                    if (lowerCommand.contains(MessageFormat.format(providerTypeFormat, classEntry.getKey()))
                        && classEntry.getKey().length() > matchedLength) {
                        providerClass = classEntry.getValue();
                        matchedLength = classEntry.getKey().length();
                    }
                }
            }

            // Last stage: the command is split into options on " --" and the values are inspected.
            // Workspace suffixes are checked before SDX ones, so a command naming both gives
            // workspace.
            if (providerClass == null) {
                // 通过命令中的关键字来找对应的 providerType.
                String[] paramSplits = lowerCommand.split(" --");
                // 根据文件后缀或 server 参数判断为工作空间或 SDX:
                if (Arrays.stream(paramSplits)
                    .anyMatch(value -> value.endsWith(".smwu") || value.endsWith(".smw") || value.endsWith(".sxwu") || value.endsWith(".sxw"))) {
                    providerClass = providerClasses.get("workspace");
                } else if (Arrays.stream(paramSplits)
                    .anyMatch(value -> value.endsWith(".udbx") || value.endsWith(".udb") || value.replaceFirst("--", "").startsWith("server"))) {
                    // replaceFirst strips the leading -- that only the first piece keeps, so a
                    // command starting --server=localhost selects sdx. These lookups use fixed
                    // names and yield null if the passed map lacks them.
                    providerClass = providerClasses.get("sdx");
                }
            }

            if (providerClass != null) {
                // Each provider class must declare a constructor taking the command. It receives
                // the trimmed command in its original case, not the lower-cased copy used for
                // matching.
                params = (T) providerClass.getDeclaredConstructor(
                    String.class).newInstance(paramsCommand.trim());
            }
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            // Reflection failures are printed and the method returns null, just as when no class
            // matched.
            e.printStackTrace();
        }
        return params;
    }

}
