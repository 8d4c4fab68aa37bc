// Stand-in for GeoTools (org.geotools / org.opengis, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.geotools.map;

import java.awt.Rectangle;

import org.geotools.geometry.jts.ReferencedEnvelope;

/** The area of the world shown and the screen area it is shown in. */
public class MapViewport {

    private boolean matchingAspectRatio;

    private Rectangle screenArea = new Rectangle();

    private ReferencedEnvelope bounds = new ReferencedEnvelope();

    public boolean isMatchingAspectRatio() {
        return matchingAspectRatio;
    }

    public void setMatchingAspectRatio(boolean matchingAspectRatio) {
        this.matchingAspectRatio = matchingAspectRatio;
    }

    public Rectangle getScreenArea() {
        return new Rectangle(screenArea);
    }

    public void setScreenArea(Rectangle screenArea) {
        this.screenArea = new Rectangle(screenArea);
    }

    public ReferencedEnvelope getBounds() {
        return bounds;
    }

    /**
     * With matching aspect ratio, the bounds are widened around their centre to the aspect ratio of the
     * screen area, so that a map unit has the same size on both axes.
     */
    public void setBounds(ReferencedEnvelope requested) {
        ReferencedEnvelope result = requested;
        if (matchingAspectRatio && !requested.isNull() && !screenArea.isEmpty()) {
            double scale = Math.max(requested.getWidth() / screenArea.getWidth(),
                    requested.getHeight() / screenArea.getHeight());
            double halfWidth = scale * screenArea.getWidth() / 2;
            double halfHeight = scale * screenArea.getHeight() / 2;
            double centreX = (requested.getMinX() + requested.getMaxX()) / 2;
            double centreY = (requested.getMinY() + requested.getMaxY()) / 2;
            result = new ReferencedEnvelope(centreX - halfWidth, centreX + halfWidth, centreY - halfHeight,
                    centreY + halfHeight, requested.getCoordinateReferenceSystem());
        }
        this.bounds = result;
    }
}
