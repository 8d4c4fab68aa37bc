package com.torrerio.services.wfs.v_2_0.impl;

/**
 * WFS 2.0 操作的常量。
 */
final class Constants {

    /** DescribeFeatureType 支持的 outputFormat（GML 3.2 的 XML Schema）。 */
    static final String[] DESCRBEFEATURETYPE_OUTPUTFORMAT_VALUES = new String[] { "application/gml+xml; version=3.2",
            "text/xml; subtype=gml/3.2", "application/xml", "text/xml" };

    private Constants() {
    }
}
