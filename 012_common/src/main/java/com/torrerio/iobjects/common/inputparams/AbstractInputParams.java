package com.torrerio.iobjects.common.inputparams;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractInputParams implements IInputParams {

    final public static String KEY_PROVIDER_TYPE = "providerType";
    final public static String KEY_DATASET = "dataset";

    final public static String PGGIS = "PGGIS";
    final public static String POSTGIS = "POSTGIS";

    final public static String PATH = "path";

    /**
     * Separates long options; the leading space means a "--" inside a value, as in "a--b", does
     * not split it.
     */
    final public static String SEPARATOR = " --";

    private static final String SHORT_OPTION_SEPARATOR = " -";
    final public static String PART_SEPARATOR = "=";

    protected final static String ENCRYPTION_REPLACE_STRING = "******";

    /**
     * Set once resolution has run, so repeated resolveOriginCommand calls do not parse the command
     * again.
     */
    protected boolean isResolved = false;

    protected String paramsCommand;

    // 已解析的参数
    protected Map<String, String> resolvedMap;

    private Map<String, String> inputToExpectedKeyMapCache;
    private Set<String> expectedKeySetCache;

    public AbstractInputParams(String paramsCommand) {
        this.paramsCommand = paramsCommand;
        resolvedMap = new HashMap<>();
    }

    protected abstract Map<String, String> initExpectedParamMap();

    protected abstract Set<String> initExpectedKeySet();

    @Override
    public void resolveOriginCommand() {
        if (isResolved) {
            return;
        }
        List<String> keyValues = new ArrayList<>();
        String[] args = paramsCommand.split(SEPARATOR);
        StringBuilder buffer = new StringBuilder();
        // Walks the pieces from the end, so text without "=" is buffered and appended to the
        // nearest key=value piece before it. "--p=/d/a.csv --gf=x,y -faf=true" yields "faf=true",
        // "gf=x,y" and "--p=/d/a.csv", while "--f=a --raw" gives f the value "a --raw".
        for (int i = args.length - 1; i > -1; i--) {
            String arg = args[i];
            if (!arg.contains(PART_SEPARATOR)) {
                buffer.insert(0, SEPARATOR + arg);
            } else {
                // Splits again on " -" to separate short options that share one long-option piece;
                // pieces without "=" are buffered the same way.
                String[] argTmp = arg.split(SHORT_OPTION_SEPARATOR);
                for (int j = argTmp.length - 1; j > -1; j--) {
                    String part = argTmp[j];
                    if (!part.contains(PART_SEPARATOR)) {
                        buffer.insert(0, SHORT_OPTION_SEPARATOR + part);
                    } else {
                        keyValues.add(part + buffer);
                        buffer = new StringBuilder();
                    }
                }
            }
        }
        Map<String, String> originParamMap = new HashMap<>();
        keyValues.forEach(s -> parseKeyValue(s, originParamMap));
        Map<String, String> normalizeParamMap = normalizeParamKeys(originParamMap);
        resolvedMap.putAll(normalizeParamMap);
        isResolved = true;
    }

    /**
     * Splits at the first "=", so the value may itself contain "="; a piece starting with "=" has
     * an empty key and is dropped. One leading "--" or "-" is stripped from the key. For a
     * repeated key the last value put wins, which is the earliest one in the command because
     * pieces are collected from the end.
     */
    private void parseKeyValue(String arg, Map<String, String> paramMap) {
        int index = arg.indexOf(PART_SEPARATOR);
        if (index > 0) {
            String key = arg.substring(0, index).trim();
            String value = arg.substring(index + 1).trim();
            if (key.startsWith("--")) {
                key = key.substring(2);
            } else if (key.startsWith("-")) {
                key = key.substring(1);
            }
            paramMap.put(key, value);
        }
    }

    /**
     * 将原始输入的参数名转化为期望的参数名包含参数名大小写的转换
     *
     * @param originMap 原始参数名称
     */
    private Map<String, String> normalizeParamKeys(Map<String, String> originMap) {
        // Step one maps aliases case-insensitively with putIfAbsent, so among several aliases of
        // one name the first visited in HashMap order wins. Step two matches the remaining keys
        // case-insensitively against the expected names with put, so an explicit expected name
        // overrides an alias: "P=/a" plus "PATH=/b" gives path=/b. Keys that match neither are
        // kept as typed.
        Map<String, String> validParams = new HashMap<>();
        List<String> removeKeys = new ArrayList<>();
        // 1、按照期望的参数名转化
        Map<String, String> mapping = getInputToExpectedKeyMap();
        originMap.forEach((k, v) -> {
            for (Map.Entry<String, String> entry : mapping.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(k)) {
                    validParams.putIfAbsent(entry.getValue(), v);
                    removeKeys.add(k);
                    return;
                }
            }
        });
        removeKeys.forEach(originMap::remove);
        removeKeys.clear();

        // 2、实际参数名与参数名集合进行对比
        Set<String> keySet = getExpectedKeySet();
        originMap.forEach((k, v) -> {
            for (String key : keySet) {
                if (key.equalsIgnoreCase(k)) {
                    removeKeys.add(k);
                    validParams.put(key, v);
                    break;
                }
            }
        });
        removeKeys.forEach(originMap::remove);
        validParams.putAll(originMap);
        return validParams;
    }

    @Override
    public final String getParamsCommand() {
        return paramsCommand;
    }

    @Override
    public Map<String, String> getInputToExpectedKeyMap() {
        // Built from the subclass on first use and reused afterwards; the expected key set below
        // is cached the same way.
        if (null == this.inputToExpectedKeyMapCache) {
            this.inputToExpectedKeyMapCache = initExpectedParamMap();
        }
        return this.inputToExpectedKeyMapCache;
    }

    @Override
    public Set<String> getExpectedKeySet() {
        if (null == this.expectedKeySetCache) {
            this.expectedKeySetCache = initExpectedKeySet();
        }
        return this.expectedKeySetCache;
    }

    /**
     * 获取满足对应的数据提供者可以使用的参数
     *
     * @return 参数映射集合
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> validMap = new HashMap<>();
        String providerType = getProviderType();
        for (Map.Entry<String, String> entry : resolvedMap.entrySet()) {
            String key = toExpectedKey(entry.getKey());
            String value = entry.getValue();
            if (fileProviderTypes.contains(providerType)
                    && PATH.equalsIgnoreCase(key)
                    && !value.startsWith(FILE_URI_PREFIX)
                    && !value.startsWith(HDFS_URI_PREFIX)
                    && new File(value).exists()) {
                // 只对本地文件加 file:/// 前缀
                value = FILE_URI_PREFIX + value;
            }
            validMap.put(key, value);
        }
        validMap.put(KEY_PROVIDER_TYPE, providerType);
        return validMap;
    }

    /**
     * 转化为期望的可用参数名
     *
     * @return 期望的可用参数名
     */
    private String toExpectedKey(String key) {
        Map<String, String> mapping = getInputToExpectedKeyMap();
        return Optional.ofNullable(mapping).map(map -> map.get(key)).orElse(key);
    }

    @Override
    public Map<String, String> getOriginParams() {
        Map<String, String> originMap = new HashMap<>(resolvedMap);
        String providerType = getProviderType();
        String path = originMap.getOrDefault(PATH, "");
        if (fileProviderTypes.contains(providerType) && path.startsWith(FILE_URI_PREFIX)) {
            originMap.put(PATH, path.substring(FILE_URI_PREFIX.length()));
        }
        originMap.put(KEY_PROVIDER_TYPE, providerType);
        return originMap;
    }

    @Override
    public Map<String, String> encryptPartParams(Function<String, String> encryption) {
        if (null == encryption) {
            encryption = s -> ENCRYPTION_REPLACE_STRING;
        }
        return transformEncryptedParams(encryption);
    }

    /**
     * Hook for subclasses to exclude a non-path key/value from transformation; the default
     * transforms every listed key that is present.
     */
    public boolean specialEncryptParamCheck(String key, String value) {
        return true;
    }

    @Override
    public Map<String, String> decryptPartParams(Function<String, String> decryption) {
        // A null function returns the plain parameters unchanged.
        if (null == decryption) {
            return getParams();
        } else {
            return transformEncryptedParams(decryption);
        }
    }

    private Map<String, String> transformEncryptedParams(Function<String, String> executor) {

        Map<String, String> parameters = getParams();

        try {
            List<String> encryptedKeys = getEncryptionKeyList();
            encryptedKeys.forEach(key -> {
                if (!parameters.containsKey(key)) {
                    return;
                }

                String value = parameters.get(key);
                try {
                    if (StrUtil.equals(PATH, key)) {
                        if (CharSequenceUtil.startWithIgnoreCase(value, HDFS_URI_PREFIX)) {
                            String urlPath = value.substring(HDFS_URI_PREFIX.length());
                            parameters.put(key, HDFS_URI_PREFIX + executor.apply(urlPath));
                        }
                    } else if (specialEncryptParamCheck(key, value)) {
                        Optional.ofNullable(executor.apply(value)).filter(StringUtils::isNotNullOrEmpty)
                                .ifPresent(executeValue -> {
                                    parameters.put(key, executeValue);
                                });
                    }
                } catch (Exception exception) {
                    parameters.put(key, ENCRYPTION_REPLACE_STRING);
                    LoggerUtils.warn(this.getClass(), exception.getMessage());
                }
            });
        } catch (Exception exception) {
            LoggerUtils.warn(this.getClass(), exception.getMessage());
        }

        return parameters;
    }

    /**
     * 参数中的加密信息键值集合
     */
    public List<String> getEncryptionKeyList() {
        // The default list holds only path; subclasses return the keys whose values are to be
        // transformed.
        return ListUtil.toList(PATH);
    }

    /**
     * 本地文件类数据提供者类型集合
     */
    private static final List<String> fileProviderTypes = Stream.of(
                    "csv",
                    "dsf",
                    "gdb",
                    "shape",
                    "simplejson")
            .collect(Collectors.toList());

    /**
     * Both prefixes are compared case-sensitively in getParams and getOriginParams, while the hdfs
     * check in transformEncryptedParams ignores case.
     */
    private static final String FILE_URI_PREFIX = "file:///";
    private static final String HDFS_URI_PREFIX = "hdfs://";
}
