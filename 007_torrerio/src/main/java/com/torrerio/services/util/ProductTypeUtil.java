/*
 * Holds the process-wide product type and three flags derived from it; the static initializer sets
 * them from environment variables when the class loads. setProductType is the only method that
 * writes them, so the flags always match the stored type.
 */
package com.torrerio.services.util;

/**
 * 产品类型工具
 */
public final class ProductTypeUtil {

    public static final String TAG_PROPERTY_PRODUCT_TYPE = "supermapserverproducttype";

    /**
     * Starting value only; every branch of the static initializer overwrites it.
     */
    private static volatile ProductType productType = ProductType.iServer;

    static {
        // The environment variables named after the second and then the third enum constants are
        // checked in that order. A value of "true" in any case selects that type, and an unset
        // variable counts as false. The flag fields are declared after this block without
        // initializers, so the values set here stay; adding initializers to them would reset them
        // once this block has run.
        if (Boolean.parseBoolean(System.getenv(ProductType.iEdge.name()))) {
            setProductType(ProductType.iEdge);
        } else if (Boolean.parseBoolean(System.getenv(ProductType.iPortal.name()))) {
            setProductType(ProductType.iPortal);
        } else {
            setProductType(ProductType.iServer);
        }
    }
    /**
     * 是否为Portal模式
     */
    private static boolean portal;
    /**
     * 是否为Server模式
     */
    private static boolean server;
    /**
     * 是否为Express模式
     */
    private static boolean express;

    private ProductTypeUtil() {
    }

    public static ProductType getProductType() {
        return productType;
    }

    /**
     * Stores the type and recomputes all three flags, so exactly one flag is true for any
     * constant.
     */
    public static void setProductType(ProductType value) {
        productType = value;
        portal = productType.equals(ProductType.iPortal);
        server = productType.equals(ProductType.iServer);
        express = productType.equals(ProductType.iEdge);
    }

    public static boolean isPortal() {
        return portal;
    }

    public static boolean isServer() {
        return server;
    }

    /**
     * True only for the enum's second constant.
     */
    public static boolean isExpress() {
        return express;
    }

    public enum ProductType {
        /**
         * iserver
         */
        iServer,
        /**
         * iedge
         */
        iEdge,
        /**
         * iportal
         */
        iPortal
    }
}
