package com.torrerio;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): the engine's product sets, each licensed by the products that
 * License.setProductSetLicenses registers for it.
 */
public enum ProductSet {
    CORE, ADDRESS_MATCHING, LAYOUT, REALSPACE, REALSPACE_EFFECT, REALSPACE_BUILDER3D, REALSPACE_SPATIAL_ANALYST,
    REALSPACE_NETWORK_ANALYST, SPATIAL_ANALYST, NETWORK_ANALYST, TRAFFIC_ANALYST, CHART, PLOT2D, PLOT3D,
    SITUATIONEVOLUTION2D, SPARK, GEOBLOCKCHAIN, PYTHON, IMAGEPROCESSING, SDX
}
