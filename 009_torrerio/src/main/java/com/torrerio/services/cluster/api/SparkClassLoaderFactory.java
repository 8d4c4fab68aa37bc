package com.torrerio.services.cluster.api;

/**
 * 创建加载 Spark 类的类加载器。
 */
public interface SparkClassLoaderFactory {
    /**
     * @param sparkHome the Spark installation whose jars are loaded
     * @param parentFirst whether classes are looked up in the parent loader first
     */
    ClassLoader newSparkClassLoader(String sparkHome, boolean parentFirst);
}
