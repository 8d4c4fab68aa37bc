package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a parameter or result of the spatial analysis.
 */
public class RandomPointsParameter {

    private String globalMinDistance;

    public void setGlobalMinDistance(String globalMinDistance) {
        this.globalMinDistance = globalMinDistance;
    }

    public void setGlobalMinDistance(double globalMinDistance) {
        this.globalMinDistance = String.valueOf(globalMinDistance);
    }

    private String minDistance;

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }

    public void setMinDistance(double minDistance) {
        this.minDistance = String.valueOf(minDistance);
    }

    private String randomNumber;

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public void setRandomNumber(int randomNumber) {
        this.randomNumber = String.valueOf(randomNumber);
    }

    private com.torrerio.data.Rectangle2D rectBounds;

    public void setRectBounds(com.torrerio.data.Rectangle2D rectBounds) {
        this.rectBounds = rectBounds;
    }

    private int retryFactor;

    public void setRetryFactor(int retryFactor) {
        this.retryFactor = retryFactor;
    }
}
