/*
 * Used as a fastjson auto-type hook, it loads a named class only when the name starts with
 * "com.torrerio." or with a configured prefix, and returns null for any other name.
 */
package com.torrerio.server.config;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

public class ConfigAutoTypeCheckHandler implements ParserConfig.AutoTypeCheckHandler {

    /**
     * static, so setAllowPrefixs on any instance changes the prefixes for every instance.
     */
    private static String[] allowPrefixs = null;

    @Override
    public Class<?> handler(String typeName, Class<?> expectClass, int features) {
        if (typeName.startsWith("com.torrerio.")) {
            return TypeUtils.loadClass(typeName);
        }

        // Stays null until set, and then only the built-in prefix applies. Example: with prefix
        // "org.demo.", "org.demo.Foo" is loaded.
        if (null != allowPrefixs) {
            for (int i = 0; i < allowPrefixs.length; i++) {
                if (typeName.startsWith(allowPrefixs[i])) {
                    return TypeUtils.loadClass(typeName);
                }
            }
        }

        return null;
    }

    public void setAllowPrefixs(String[] allowPrefixsStrs) {
        allowPrefixs = allowPrefixsStrs;
    }
}
