/*
 * Gives each licensed product a value and a UGC value that are both its licence feature id.
 * newInstance builds a fresh object for any id, so code is not limited to the named constants.
 * Don't renumber a constant: the feature id is the only thing that links it to a licence.
 */
package com.torrerio;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): a licensed product, identified by its licence feature id (value and
 * UGC value are both that id, as services.providers.LicenseType.fromUGOProductType reads it).
 * Constants: the products the code names; newInstance makes one for any feature id.
 */
public final class ProductType extends Enum {

    private ProductType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static ProductType newInstance(int featureId) {
        return new ProductType(featureId, featureId);
    }

    public static final ProductType ISERVER_STANDARD = new ProductType(31000, 31000);
    public static final ProductType ISERVER_PROFESSIONAL = new ProductType(31001, 31001);
    public static final ProductType ISERVER_ENTERPRISE = new ProductType(31002, 31002);
    public static final ProductType ISERVER_STANDARD_16CORES = new ProductType(31021, 31021);
    public static final ProductType ISERVER_STANDARD_32CORES = new ProductType(31022, 31022);
    public static final ProductType ISERVER_PROFESSIONAL_16CORES = new ProductType(31024, 31024);
    public static final ProductType ISERVER_PROFESSIONAL_32CORES = new ProductType(31025, 31025);
    public static final ProductType ISERVER_ENTERPRISE_16CORES = new ProductType(31027, 31027);
    public static final ProductType ISERVER_ENTERPRISE_32CORES = new ProductType(31028, 31028);
    public static final ProductType IPORTAL = new ProductType(31031, 31031);
    public static final ProductType IPORTAL_USERCOUNTER = new ProductType(31032, 31032);
    public static final ProductType IPORTAL_DataInsights = new ProductType(31033, 31033);
    public static final ProductType IPORTAL_IDESIGNER3D = new ProductType(31034, 31034);
    public static final ProductType IPORTAL_BASIC = new ProductType(31035, 31035);
    public static final ProductType IEXPRESS = new ProductType(31051, 31051);
    public static final ProductType MSERVER_PROFESSIONAL = new ProductType(32701, 32701);
    public static final ProductType MSERVER_ENTERPRISE = new ProductType(32702, 32702);
    public static final ProductType MSERVER_STANDARD = new ProductType(32705, 32705);
    public static final ProductType MSERVER_STANDARD_16CORES = new ProductType(32709, 32709);
    public static final ProductType MSERVER_STANDARD_32CORES = new ProductType(32710, 32710);
    public static final ProductType MSERVER_PROFESSIONAL_16CORES = new ProductType(32712, 32712);
    public static final ProductType MSERVER_PROFESSIONAL_32CORES = new ProductType(32713, 32713);
    public static final ProductType MSERVER_ENTERPRISE_16CORES = new ProductType(32715, 32715);
    public static final ProductType MSERVER_ENTERPRISE_32CORES = new ProductType(32716, 32716);
    public static final ProductType MSERVER_ULTRA_16CORES = new ProductType(32718, 32718);
    public static final ProductType MSERVER_ULTRA_32CORES = new ProductType(32719, 32719);
}
