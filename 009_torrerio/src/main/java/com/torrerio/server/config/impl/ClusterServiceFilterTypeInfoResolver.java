/*
 * Resolver reading a stream line by line as UTF-8 and building a filter type info from the first
 * usable line.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.services.components.spi.Resolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 读取集群服务过滤器的扩展描述文件：第一个不是注释（#）的非空行即过滤器的类名。
 */
public class ClusterServiceFilterTypeInfoResolver implements Resolver<ClusterServiceFilterTypeInfo> {

    @Override
    public ClusterServiceFilterTypeInfo resolve(InputStream input) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first means an indented "  # note" is still skipped as a comment and "
                // a.b.Filter  " yields the name "a.b.Filter".
                String name = line.trim();
                if (!name.isEmpty() && !name.startsWith("#")) {
                    return new ClusterServiceFilterTypeInfo(name);
                }
            }
        } catch (IOException e) {
            // A read failure and a stream with no usable line both give null.
            return null;
        }
        return null;
    }
}
