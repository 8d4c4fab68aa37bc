/*
 * Layer type names as string constants; the Tianditu names end with an EPSG code suffix.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

final class LayerTypeNames {
    /**
     * These values have the form ViewerMapV1Adapter builds from a layer type and a code. For
     * example, TIANDITU_TER with 3857 gives "TIANDITU_TER_3857", the value of
     * TIANDITU_TERRAIN_3857.
     */
    final static String TIANDITU_TERRAIN_3857 = "TIANDITU_TER_3857";
    final static String TIANDITU_IMG_3857 = "TIANDITU_IMG_3857";
    final static String TIANDITU_VEC_3857 = "TIANDITU_VEC_3857";
    final static String TIANDITU_VEC_4326 = "TIANDITU_VEC_4326";
    final static String TIANDITU_IMG_4326 = "TIANDITU_IMG_4326";
    final static String TIANDITU_TERRAIN_4326 = "TIANDITU_TER_4326";
    final static String MARKER_TYPE = "MARKER";
    final static String VECTOR_TYPE = "VECTOR";
    final static String SYMBOL_TYPE = "SYMBOL";
    final static String HEAT_TYPE = "HEAT";
    public static final String UNIQUE_TYPE = "UNIQUE";
    public static final String RANGE_TYPE = "RANGE";
    public static final String MIGRATION_TYPE = "MIGRATION";

    private LayerTypeNames() {

    }
}
