// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.renderer.label;

/**
 * The labels a renderer has placed, so that they do not overlap. The styles of this stand-in have no
 * text symbolizers, so no labels are placed.
 */
public class LabelCacheImpl {
}
