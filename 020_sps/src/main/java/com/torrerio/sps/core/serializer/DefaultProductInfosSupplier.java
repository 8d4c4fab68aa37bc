/*
 * Supplies product information with a fixed product name and one version string. The version is
 * read once at construction from the manifest of the jar holding a known class. The version,
 * objects version and GP version all return that same string.
 */
package com.torrerio.sps.core.serializer;

import cn.hutool.core.text.CharSequenceUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * 默认的 {@link ProductInfosSupplier}
 */
public class DefaultProductInfosSupplier implements ProductInfosSupplier {

    /**
     * 从 com.torrerio.data.Enum 所在 jar 的 Manifest 中解析出的版本号，解析失败时使用默认版本号。
     */
    private final String productVersion;

    public DefaultProductInfosSupplier() {
        this.productVersion = resolveVersion(readJarManifest());
    }

    /**
     * 读取Iobjects的MANIFEST.MF文件
     *
     * @return {@link Manifest}
     */
    private Manifest readJarManifest() {
        // Any Throwable, such as a missing class, a null code source or a location that is not a
        // jar, gives a null manifest, which makes resolveVersion fall back to the default. The jar
        // is closed in finally on every path.
        JarFile jarFile = null;
        try {
            Class<?> cls = Class.forName("com.torrerio.data.Enum");
            URL url = cls.getProtectionDomain().getCodeSource().getLocation();
            if (url == null) {
                return null;
            }
            jarFile = new JarFile(new File(url.toURI()));
            return jarFile.getManifest();
        } catch (Throwable e) {
            return null;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    LoggerUtils.error(DefaultProductInfosSupplier.class, e);
                }
            }
        }
    }

    /**
     * 解析 Manifest 中的版本号
     *
     * @param manifest {@link Manifest}
     * @return 版本号
     */
    private String resolveVersion(Manifest manifest) {
        if (manifest != null) {
            String builtBy = manifest.getMainAttributes().getValue("Built-By");
            String version = null;
            // The version is read only when Built-By equals one specific value, and any other
            // builder leaves it null. The product-specific attribute is preferred, with
            // Manifest-Version used when it is missing or empty.
            if (StringUtils.stringEquals(builtBy, "Example Vendor Group")) {
                version = Optional.ofNullable(manifest.getMainAttributes().getValue("iObjectsJava-Version"))
                        .filter(CharSequenceUtil::isNotEmpty)
                        .orElse(manifest.getMainAttributes().getValue("Manifest-Version"));
            }
            // For example, an attribute of "11.1.0" gives "11.1.0". A missing attribute with
            // Manifest-Version "1.0" is filtered out and gives "12.0.0", and so does any other
            // Built-By value.
            return Optional.ofNullable(version)
                    .filter(CharSequenceUtil::isNotEmpty)
                    // 如果版本为 1.0，也使用默认版本号
                    .filter(it -> !it.equals("1.0"))
                    .orElse("12.0.0");
        }
        return "12.0.0";
    }

    @Override
    public String getProduct() {
        return "sps-core";
    }

    @Override
    public String getVersion() {
        return this.productVersion;
    }

    @Override
    public String getObjectsVersion() {
        return this.productVersion;
    }

    @Override
    public String getGPVersion() {
        return this.productVersion;
    }
}
